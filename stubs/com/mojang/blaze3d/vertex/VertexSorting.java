// Stand-in for Minecraft's VertexSorting (host type, not available here): orders primitives back to front by a depth key.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.ToDoubleFunction;

import org.joml.Vector3f;

/**
 * Gives the draw order of primitives from their centroids. A lambda makes a custom sorting.
 */
@FunctionalInterface
public interface VertexSorting {
    /** Farthest from the origin first. */
    VertexSorting f_276450_ = byDepth(v -> v.lengthSquared());

    /** Orthographic: the most negative Z (farthest from a camera looking down -Z) first. */
    VertexSorting f_276633_ = byDepth(v -> -v.z);

    /**
     * The draw order: a permutation of indices into {@code centroids}, farthest first.
     */
    int[] m_277065_(Vector3f[] centroids);

    /**
     * A sorting by a depth key, larger keys first; ties keep their input order.
     */
    static VertexSorting byDepth(ToDoubleFunction<Vector3f> depth) {
        return centroids -> {
            double[] keys = new double[centroids.length];
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < centroids.length; i++) {
                keys[i] = depth.applyAsDouble(centroids[i]);
                order[i] = i;
            }
            Arrays.sort(order, Comparator.comparingDouble((Integer i) -> keys[i]).reversed());
            return Arrays.stream(order).mapToInt(Integer::intValue).toArray();
        };
    }
}
