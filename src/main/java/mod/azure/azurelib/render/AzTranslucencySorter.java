package mod.azure.azurelib.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Captures the translucent {@link VertexConsumer} streams a renderer writes during a render pass,
 * then re-emits them merged and depth-sorted so the back-most quads are drawn first and the front-most
 * quads last. This is painter's-algorithm ordering within and across RenderTypes -- the order alpha
 * blending needs to composite translucent layers correctly.
 * <p>
 * Quads written while an explicit {@link #pushUnsorted()}/{@link #popUnsorted()} scope is open are
 * captured into a per-RenderType unsorted capture and re-emitted in capture order, after all sorted
 * quads, with no depth sort. Every other quad is captured into that RenderType's sorted capture and
 * depth-sorted across the whole pass (not per RenderType).
 * </p>
 */
public final class AzTranslucencySorter implements MultiBufferSource {

    /**
     * Default capture filter: RenderTypes that sort on upload and draw quads.
     */
    public static final Predicate<RenderType> DEFAULT_FILTER = renderType -> renderType.f_110393_ && renderType.m_173186_() == VertexFormat.Mode.QUADS;

    /**
     * One vertex in the exact layout the captured RenderTypes emit: POSITION, COLOR, UV0, UV1 (packed),
     * UV2 (packed) and NORMAL.
     */
    private static final int INTS_PER_VERTEX = 3 + 1 + 2 + 1 + 1 + 3;

    /**
     * One quad: four {@link #INTS_PER_VERTEX} slots.
     */
    private static final int INTS_PER_QUAD = INTS_PER_VERTEX * 4;

    /**
     * Sort quads by distance from the origin.
     */
    private static final int SORT_DISTANCE = 0;

    /**
     * Sort quads by view-space depth, matching a camera on the positive Z axis.
     */
    private static final int SORT_ORTHOGRAPHIC = 1;

    /**
     * Sort quads by a caller-supplied view-space centroid permutation.
     */
    private static final int SORT_CUSTOM = 2;

    /**
     * Downstream consumer the merged, sorted quads are re-emitted into.
     */
    private MultiBufferSource delegate;

    /**
     * RenderTypes this pass captures for sorting; everything else passes straight to the delegate.
     */
    private Predicate<RenderType> filter = DEFAULT_FILTER;

    /**
     * True between {@link #begin} and {@link #end}; outside it {@link #m_6299_} forwards untouched.
     */
    private boolean active;

    /**
     * Depth of nested unsorted scopes. Positive means every quad is captured verbatim, in capture
     * order, into the unsorted group.
     */
    private int unsortedDepth;

    /**
     * How the pending quads are sorted, derived from the active vertex sorting.
     */
    private int sortMode;

    /**
     * Custom permutation used when {@link #sortMode} is {@link #SORT_CUSTOM}.
     */
    private VertexSorting customSorting;

    /**
     * Reusable per-RenderType {@link Capture}s. The first {@link #captureCount} entries are live for
     * the current pass; any beyond it keep their allocated staging arrays for the next one.
     */
    private final List<Capture> capturePool = new ArrayList<>();

    /**
     * Number of pool entries live this pass; also the index the next obtained Capture is given.
     */
    private int captureCount;

    /**
     * Captures awaiting their sorted pass, keyed by RenderType. Cleared (not freed) on {@link #reset},
     * so a steady-state pass never allocates.
     */
    private final IdentityHashMap<RenderType, Capture> sortedCaptures = new IdentityHashMap<>();

    /**
     * Captures awaiting their unsorted replay, keyed by RenderType.
     */
    private final IdentityHashMap<RenderType, Capture> unsortedCaptures = new IdentityHashMap<>();

    /**
     * Flattened quad vertices for the shared arena. Quad {@code q} occupies
     * {@code [q * INTS_PER_QUAD, (q + 1) * INTS_PER_QUAD)}. Every quad is added to this one arena,
     * regardless of RenderType, so a single depth sort orders the whole frame -- one layer's back quads
     * can correctly re-order in front of another's near ones rather than being pinned per RenderType.
     */
    private int[] vertices = new int[64 * INTS_PER_QUAD];

    /**
     * Owning RenderType capture index, sorted flag, depth key and precomputed view-space centroid for
     * each quad in {@link #vertices}. Centroids are kept (3 floats per quad) so a {@link #SORT_CUSTOM}
     * permutation can be fed {@code Vector3f[]} at flush rather than recomputing it.
     */
    private int[] quadCapture = new int[64];
    /**
     * Parallel arrays indexed by quad; addQuad grows all of them together, so their lengths must
     * stay in step with vertices.
     */
    private boolean[] quadSorted = new boolean[64];
    private float[] quadKeys = new float[64];
    private float[] quadCentroids = new float[64 * 3];

    /**
     * Quads captured this pass, across all capture groups.
     */
    private int quadCount;

    /**
     * Emit order: the sorted quads (descending depth) followed by the unsorted quads in capture order.
     */
    private int[] order = new int[64];

    /**
     * Scratch buffer for sorting. Kept the same length as {@link #order}.
     */
    private int[] scratch = new int[64];

    /**
     * Targets rendering at {@code delegate} for one pass, filtering quads through {@code filter}.
     *
     * @param delegate downstream consumer the sorted quads are re-emitted into
     * @param filter   which RenderTypes to capture for sorting; others pass straight through
     */
    public void begin(MultiBufferSource delegate, Predicate<RenderType> filter) {
        // A second begin would overwrite the delegate and drop the quads captured so far, so
        // nesting is rejected.
        if (active) {
            throw new IllegalStateException("Translucency sorter is already capturing");
        }
        this.delegate = delegate;
        this.filter = filter;
        active = true;
        unsortedDepth = 0;
        // The sort mode is fixed once per pass, and addQuad computes each depth key from it, so
        // the vertex sorting must not change between begin and end.
        VertexSorting vertexSorting = RenderSystem.getVertexSorting();
        if (vertexSorting == VertexSorting.f_276450_) {
            sortMode = SORT_DISTANCE;
        } else if (vertexSorting == VertexSorting.f_276633_) {
            sortMode = SORT_ORTHOGRAPHIC;
        } else {
            // Any sorting that is neither of the two known instances is kept and applied at flush
            // from the stored centroids.
            sortMode = SORT_CUSTOM;
            customSorting = vertexSorting;
        }
    }

    /**
     * Merges every captured quad into the delegate in back-to-front order and ends the pass.
     */
    public void end() {
        // reset runs even if flush throws, so a failed pass never leaves the sorter active with
        // stale captures.
        try {
            if (active) {
                flush();
            }
        } finally {
            reset();
        }
    }

    /**
     * Ends the pass without writing anything, leaving the captured geometry undrawn.
     */
    public void abort() {
        reset();
    }

    /**
     * Whether this pass is currently capturing.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Enters an unsorted scope. While active, every captured quad is marked unsorted and emitted after
     * the sorted quads, in capture order. The caller owns the pairing with {@link #popUnsorted()}.
     */
    public void pushUnsorted() {
        unsortedDepth++;
    }

    /**
     * Leaves an unsorted scope opened by {@link #pushUnsorted()}.
     */
    public void popUnsorted() {
        // An unmatched pop is ignored rather than letting the depth go negative, which would
        // otherwise leave quads sorted while the count stays below zero.
        if (unsortedDepth > 0) {
            unsortedDepth--;
        }
    }

    /**
     * The wrapped delegate, for renderers that reach for the underlying {@link MultiBufferSource}
     * directly rather than through {@link #m_6299_}.
     */
    public MultiBufferSource delegate() {
        return delegate;
    }

    @Override
    @NotNull
    public VertexConsumer m_6299_(@NotNull RenderType renderType) {
        // Outside a pass, or for RenderTypes the filter rejects, the delegate's own consumer is
        // returned and nothing is buffered.
        if (!active || !filter.test(renderType)) {
            return delegate.m_6299_(renderType);
        }
        // The sorted or unsorted group is chosen when a RenderType's capture is first requested; a
        // caller that keeps the returned consumer across a push or pop keeps writing into its
        // original group.
        boolean sort = unsortedDepth == 0;
        IdentityHashMap<RenderType, Capture> captures = sort ? sortedCaptures : unsortedCaptures;
        Capture capture = captures.get(renderType);
        if (capture == null) {
            capture = obtainCapture(renderType, sort);
            captures.put(renderType, capture);
        }
        return capture;
    }

    /**
     * Takes a {@link Capture} from the pool (growing it on first use), bound to {@code renderType}.
     */
    private Capture obtainCapture(RenderType renderType, boolean sorted) {
        Capture capture;
        if (captureCount < capturePool.size()) {
            capture = capturePool.get(captureCount);
        } else {
            capture = new Capture();
            capturePool.add(capture);
        }
        // The capture's index is its pool slot, which emit uses through quadCapture to recover the
        // RenderType of each quad.
        capture.reset(renderType, sorted, captureCount);
        captureCount++;
        return capture;
    }

    /**
     * Re-emits the captured quads: the sorted quads depth-sorted across the whole pass, followed by the
     * unsorted quads in capture order.
     */
    private void flush() {
        // Close any vertex still in flight (a quad begun with fewer than four vertices), then hand
        // every completed quad to the shared arena.
        for (int i = 0; i < captureCount; i++) {
            // Commit only adds quads holding exactly four vertices; a quad that was never finished
            // is dropped here.
            capturePool.get(i).commit();
        }
        if (quadCount == 0) {
            return;
        }
        // Sort one global permutation over the sorted quads so painter's ordering can rearrange
        // across RenderTypes, then append the unsorted quads in capture order.
        ensureOrderCapacity(quadCount);
        int sortedCount = 0;
        for (int q = 0; q < quadCount; q++) {
            if (quadSorted[q]) {
                order[sortedCount++] = q;
            }
        }
        // Custom sorting works only on the sorted prefix of order; the unsorted quads are appended
        // after it either way.
        if (sortMode == SORT_CUSTOM) {
            sortCustom(sortedCount);
        } else {
            AzQuadOrdering.sortDescendingStable(order, quadKeys, sortedCount, scratch);
        }
        int total = sortedCount;
        for (int q = 0; q < quadCount; q++) {
            if (!quadSorted[q]) {
                order[total++] = q;
            }
        }
        emit(total);
    }

    /**
     * Sorts {@code [0, sortedCount)} by the custom permutation, applying the returned permutation over
     * the same sorted-quad order buffer.
     */
    private void sortCustom(int sortedCount) {
        // Allocates one Vector3f per sorted quad each pass, because the vertex-sorting call takes
        // an array of vectors.
        Vector3f[] centroids = new Vector3f[sortedCount];
        for (int i = 0; i < sortedCount; i++) {
            int base = order[i] * 3;
            centroids[i] = new Vector3f(
                    quadCentroids[base],
                    quadCentroids[base + 1],
                    quadCentroids[base + 2]
            );
        }
        int[] permutation = customSorting.m_277065_(centroids);
        System.arraycopy(order, 0, scratch, 0, sortedCount);
        for (int i = 0; i < sortedCount; i++) {
            // Entry i of the permutation indexes the centroid array, which was built in the same
            // sequence as order, so scratch holds the pre-sort order to map back through.
            order[i] = scratch[permutation[i]];
        }
    }

    /**
     * Writes the first {@code count} quads of the shared arena -- in their already-sorted order --
     * to the delegate, fetching a consumer from the delegate whenever the RenderType changes.
     */
    private void emit(int count) {
        RenderType currentType = null;
        VertexConsumer consumer = null;
        for (int i = 0; i < count; i++) {
            int q = order[i];
            RenderType renderType = capturePool.get(quadCapture[q]).renderType;
            // A consumer is fetched again only when consecutive quads change RenderType;
            // interleaved types after sorting cause repeated fetches.
            if (renderType != currentType) {
                consumer = delegate.m_6299_(renderType);
                currentType = renderType;
            }
            int base = q * INTS_PER_QUAD;
            for (int v = 0; v < 4; v++) {
                int o = base + v * INTS_PER_VERTEX;
                // Color is packed as ARGB; for example 0x80FF0000 unpacks to red 255, green 0,
                // blue 0, alpha 128.
                int color = vertices[o + 3];
                int uv1 = vertices[o + 6];
                int uv2 = vertices[o + 7];
                consumer
                        .m_5483_(
                                Float.intBitsToFloat(vertices[o]),
                                Float.intBitsToFloat(vertices[o + 1]),
                                Float.intBitsToFloat(vertices[o + 2])
                        )
                        .m_6122_(
                                (color >>> 16) & 0xFF,
                                (color >>> 8) & 0xFF,
                                color & 0xFF,
                                color >>> 24
                        )
                        .m_7421_(
                                Float.intBitsToFloat(vertices[o + 4]),
                                Float.intBitsToFloat(vertices[o + 5])
                        )
                        .m_7122_(uv1 & 0xFFFF, uv1 >>> 16)
                        .m_7120_(uv2 & 0xFFFF, uv2 >>> 16)
                        .m_5601_(
                                Float.intBitsToFloat(vertices[o + 8]),
                                Float.intBitsToFloat(vertices[o + 9]),
                                Float.intBitsToFloat(vertices[o + 10])
                        )
                        .m_5752_();
            }
        }
    }

    /**
     * Appends {@code capture}'s staged four-vertex quad to the shared arena, recording its centroid
     * and depth key from the raw position ints.
     */
    private void addQuad(Capture capture) {
        if (quadCount == quadCapture.length) {
            // Doubling from the initial 64 quads gives 128, then 256; vertices and centroids scale
            // by their per-quad widths.
            int grownQuads = quadCount * 2;
            vertices = Arrays.copyOf(vertices, grownQuads * INTS_PER_QUAD);
            quadCapture = Arrays.copyOf(quadCapture, grownQuads);
            quadSorted = Arrays.copyOf(quadSorted, grownQuads);
            quadKeys = Arrays.copyOf(quadKeys, grownQuads);
            quadCentroids = Arrays.copyOf(quadCentroids, grownQuads * 3);
        }
        int[] staging = capture.staging;
        System.arraycopy(staging, 0, vertices, quadCount * INTS_PER_QUAD, INTS_PER_QUAD);

        // Centroid of the four corners, from the position ints.
        float cx = 0.0F;
        float cy = 0.0F;
        float cz = 0.0F;
        for (int v = 0; v < 4; v++) {
            int o = v * INTS_PER_VERTEX;
            cx += Float.intBitsToFloat(staging[o]);
            cy += Float.intBitsToFloat(staging[o + 1]);
            cz += Float.intBitsToFloat(staging[o + 2]);
        }
        // The centroid is the average of the four corners; corners at z = 0, 0, 2, 2 give cz = 1.
        cx *= 0.25F;
        cy *= 0.25F;
        cz *= 0.25F;
        int centroidBase = quadCount * 3;
        quadCentroids[centroidBase] = cx;
        quadCentroids[centroidBase + 1] = cy;
        quadCentroids[centroidBase + 2] = cz;

        // Depth key: larger = farther.
        //  - SORT_ORTHOGRAPHIC:  negated Z.
        //  - otherwise:          squared distance from the origin.
        quadKeys[quadCount] = sortMode == SORT_ORTHOGRAPHIC ? -cz : cx * cx + cy * cy + cz * cz;
        quadCapture[quadCount] = capture.index;
        quadSorted[quadCount] = capture.sorted;
        quadCount++;
    }

    /**
     * Ensures the order and scratch arrays can index {@code size} quads.
     */
    private void ensureOrderCapacity(int size) {
        // scratch is reallocated along with order so it always has the same length as order.
        if (order.length < size) {
            order = new int[Math.max(size, order.length * 2)];
            scratch = new int[order.length];
        }
    }

    /**
     * Releases every capture back toward the pool and clears all state for the next pass, without
     * freeing any storage.
     */
    private void reset() {
        for (int i = 0; i < captureCount; i++) {
            capturePool.get(i).clear();
        }
        sortedCaptures.clear();
        unsortedCaptures.clear();
        captureCount = 0;
        quadCount = 0;
        unsortedDepth = 0;
        customSorting = null;
        active = false;
    }

    /**
     * A vanilla-compatible {@link VertexConsumer} that buffers a {@link RenderType}'s quads as raw
     * ints, one quad at a time, for {@link AzTranslucencySorter} to sort and re-emit. Each quad is
     * completed internally (after its fourth vertex) and committed to the owner's shared arena,
     * so capture never needs to pre-group or pre-index a RenderType's geometry. Reusable via
     * {@link #reset}/{@link #clear}.
     */
    private final class Capture implements VertexConsumer {

        /**
         * Packed default color applied to vertices written without an explicit {@link #m_6122_}.
         */
        private int defaultColor = -1;
        private boolean hasDefaultColor;

        /**
         * Current quad being staged: four vertices in the emitted layout, committed (to the owner's
         * shared arena) after its fourth vertex. Allocated once per {@link Capture} so the pool reuses
         * the storage across passes.
         */
        private final int[] staging = new int[INTS_PER_QUAD];

        /**
         * The RenderType this capture buffers and re-emits.
         */
        private RenderType renderType;

        /**
         * Whether this capture keeps its quads in the sorted group.
         */
        private boolean sorted;

        /**
         * Stable insertion index inside the owner's pool.
         */
        private int index;

        /**
         * Quad vertices staged in {@link #staging} (0-4) since the last commit.
         */
        private int staged;

        /**
         * Rebinds this capture to {@code renderType}/{@code sorted} at pool slot {@code index} for a fresh
         * pass.
         */
        void reset(RenderType renderType, boolean sorted, int index) {
            this.renderType = renderType;
            this.sorted = sorted;
            this.index = index;
            this.staged = 0;
        }

        /**
         * Drops this capture's claim on a RenderType and its default color for the next pass, keeping
         * its allocated storage.
         */
        void clear() {
            this.renderType = null;
            this.staged = 0;
            this.hasDefaultColor = false;
        }

        /**
         * Finalizes any in-flight quad -- handing it to the owner's shared arena if complete (four
         * vertices), discarding a partial one -- and clears the staging state for the next quad.
         */
        void commit() {
            if (staged == 4) {
                addQuad(this);
            }
            staged = 0;
        }

        /**
         * Slot offset of the vertex currently being staged.
         */
        private int current() {
            return staged * INTS_PER_VERTEX;
        }

        @Override
        @NotNull
        public VertexConsumer m_5483_(double x, double y, double z) {
            // A fifth vertex arriving before endVertex committed the fourth closes the full quad
            // first.
            if (staged == 4) {
                commit();
            }
            int o = staged * INTS_PER_VERTEX;
            staging[o] = Float.floatToRawIntBits((float) x);
            staging[o + 1] = Float.floatToRawIntBits((float) y);
            staging[o + 2] = Float.floatToRawIntBits((float) z);
            // Every attribute is preset so a vertex that omits one still emits a defined value;
            // the normal defaults to (0, 1, 0) and the color to the default color or -1.
            staging[o + 3] = hasDefaultColor ? defaultColor : -1;
            staging[o + 4] = 0;
            staging[o + 5] = 0;
            staging[o + 6] = 0;
            staging[o + 7] = 0;
            staging[o + 8] = 0;
            staging[o + 9] = Float.floatToRawIntBits(1.0F);
            staging[o + 10] = 0;
            return this;
        }

        @Override
        @NotNull
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            // An explicit color is refused while a default color is set, because the default
            // already fills each vertex's color slot.
            if (hasDefaultColor) {
                throw new IllegalStateException("Cannot specify color when default color is set");
            }
            staging[current() + 3] =
                    ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
            return this;
        }

        @Override
        @NotNull
        public VertexConsumer m_7421_(float u, float v) {
            int o = current();
            staging[o + 4] = Float.floatToRawIntBits(u);
            staging[o + 5] = Float.floatToRawIntBits(v);
            return this;
        }

        @Override
        @NotNull
        public VertexConsumer m_7122_(int u, int v) {
            staging[current() + 6] = (u & 0xFFFF) | ((v & 0xFFFF) << 16);
            return this;
        }

        @Override
        @NotNull
        public VertexConsumer m_7120_(int u, int v) {
            staging[current() + 7] = (u & 0xFFFF) | ((v & 0xFFFF) << 16);
            return this;
        }

        @Override
        @NotNull
        public VertexConsumer m_5601_(float x, float y, float z) {
            int o = current();
            staging[o + 8] = Float.floatToRawIntBits(x);
            staging[o + 9] = Float.floatToRawIntBits(y);
            staging[o + 10] = Float.floatToRawIntBits(z);
            return this;
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            defaultColor = ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
            hasDefaultColor = true;
        }

        @Override
        public void m_141991_() {
            hasDefaultColor = false;
            defaultColor = -1;
        }

        @Override
        public void m_5752_() {
            // The fourth endVertex commits the quad at once, so staging always restarts at the
            // first vertex.
            staged++;
            if (staged == 4) {
                commit();
            }
        }
    }
}
