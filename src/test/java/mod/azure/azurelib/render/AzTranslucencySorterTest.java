/*
 * Feeds quads through AzTranslucencySorter into a Recorder that writes each vertex as one line of
 * text, and compares the result with a Recorder given the expected order directly. Quads of
 * translucent render types wait until end, where they are merged across types and ordered by the
 * global RenderSystem vertex sorting. Solid quads go out as soon as they are written, and quads
 * written between pushUnsorted and popUnsorted come after the sorted ones in their written order.
 * Each quad's light value tags it, so a difference in order shows up as a difference in the lines.
 */
package mod.azure.azurelib.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.AzQuadDrawing;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;

class AzTranslucencySorterTest {
    /**
     * The third argument is true for the two types the sorter holds back and false for SOLID,
     * which passes straight through.
     */
    private static final RenderType GLASS = new RenderType("glass", VertexFormat.Mode.QUADS, true);
    private static final RenderType WATER = new RenderType("water", VertexFormat.Mode.QUADS, true);
    private static final RenderType SOLID = new RenderType("solid", VertexFormat.Mode.QUADS, false);

    @Test
    void mergesTranslucentTypesFarthestFirstThenUnsortedInWrittenOrder() {
        // Sets the global sorting the sorter reads at end; the other test puts back this same
        // value in its finally.
        RenderSystem.setVertexSorting(VertexSorting.f_276450_);
        Recorder out = new Recorder();
        AzTranslucencySorter sorter = new AzTranslucencySorter();
        sorter.begin(out, AzTranslucencySorter.DEFAULT_FILTER);
        quad(sorter, GLASS, 0, 2, 10);
        // As far as the quad before it: equal depths keep the order written.
        quad(sorter, WATER, 0, -2, 15);
        // The quads' depths are 2, -2, 5, 1 and 3, and only the solid one at 1 bypasses the
        // sorting.
        quad(sorter, WATER, 0, 5, 20);
        quad(sorter, SOLID, 0, 1, 30);
        quad(sorter, GLASS, 0, 3, 40);
        sorter.pushUnsorted();
        // At z = 9 this is the farthest quad, yet inside the unsorted section it keeps its place
        // after the sorted ones.
        quad(sorter, WATER, 0, 9, 50);
        quad(sorter, GLASS, 0, 1, 60);
        sorter.popUnsorted();
        // Two vertices of a quad that is never finished.
        VertexConsumer glass = sorter.m_6299_(GLASS);
        glass.m_5483_(0, 0, 7).m_5752_();
        glass.m_5483_(1, 0, 7).m_5752_();
        // The solid quad went straight through while the translucent ones wait for the end.
        assertEquals(4, out.vertices.size());
        sorter.end();

        Recorder expected = new Recorder();
        quad(expected, SOLID, 0, 1, 30);
        // Distances 5, 3, 2 and 2 after the solid quad, the tie kept in written order, then the
        // unsorted pair as written.
        quad(expected, WATER, 0, 5, 20);
        quad(expected, GLASS, 0, 3, 40);
        quad(expected, GLASS, 0, 2, 10);
        quad(expected, WATER, 0, -2, 15);
        quad(expected, WATER, 0, 9, 50);
        quad(expected, GLASS, 0, 1, 60);
        assertEquals(expected.vertices, out.vertices);
    }

    @Test
    void customVertexSortingGivesItsOwnOrder() {
        // Nearest to -X first: the reverse of what distance sorting would give.
        RenderSystem.setVertexSorting(VertexSorting.byDepth(v -> -v.x));
        try {
            Recorder out = new Recorder();
            AzTranslucencySorter sorter = new AzTranslucencySorter();
            sorter.begin(out, AzTranslucencySorter.DEFAULT_FILTER);
            // The x positions go in as 3, 1, 2 and come out as 1, 2, 3.
            quad(sorter, GLASS, 3, 0, 1);
            quad(sorter, WATER, 1, 0, 2);
            quad(sorter, GLASS, 2, 0, 3);
            sorter.end();

            Recorder expected = new Recorder();
            quad(expected, WATER, 1, 0, 2);
            quad(expected, GLASS, 2, 0, 3);
            quad(expected, GLASS, 3, 0, 1);
            assertEquals(expected.vertices, out.vertices);
        } finally {
            RenderSystem.setVertexSorting(VertexSorting.f_276450_);
        }
    }

    /** A unit quad centred on (x, 0, z), told apart by its light. */
    private static void quad(MultiBufferSource buffers, RenderType type, float x, float z, int light) {
        // The pose stack moves the quad along X; z is passed to the quad drawer directly.
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_(x, 0, 0);
        AzQuadDrawing.quad(poseStack, buffers.m_6299_(type), -0.5f, -0.5f, 0.5f, 0.5f, z, 10, 20, 30, 128, light, 0);
    }

    /** Writes each vertex, with the render type it arrived under, as one line. */
    private static final class Recorder implements MultiBufferSource {
        final List<String> vertices = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new VertexConsumer() {
                // Each consumer builds one line at a time, and the render type it was obtained for
                // starts every line.
                private final StringBuilder line = new StringBuilder();

                private VertexConsumer add(Object... values) {
                    for (Object value : values) {
                        line.append(value).append(' ');
                    }
                    return this;
                }

                @Override
                public VertexConsumer m_5483_(double x, double y, double z) {
                    // The line is cleared when the position is written, so leftovers from an
                    // unfinished vertex never leak into the next one.
                    line.setLength(0);
                    return add(type, (float) x, (float) y, (float) z);
                }

                @Override
                public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                    return add(red, green, blue, alpha);
                }

                @Override
                public VertexConsumer m_7421_(float u, float v) {
                    return add(u, v);
                }

                @Override
                public VertexConsumer m_7122_(int u, int v) {
                    return add(u, v);
                }

                @Override
                public VertexConsumer m_7120_(int u, int v) {
                    return add(u, v);
                }

                @Override
                public VertexConsumer m_5601_(float x, float y, float z) {
                    return add(x, y, z);
                }

                @Override
                public void m_5752_() {
                    // Only this call moves the line into the shared list, so the list holds just
                    // what this call completes, in the order it is called across all render types.
                    vertices.add(line.toString());
                }

                @Override
                public void m_7404_(int red, int green, int blue, int alpha) {}

                @Override
                public void m_141991_() {}
            };
        }
    }
}
