package mod.azure.azurelib.render;

/**
 * Orders quads for painter's-algorithm drawing.
 */
public final class AzQuadOrdering {

    private AzQuadOrdering() {}

    /**
     * Sorts the first {@code count} entries of {@code order} by {@code keys[order[i]]}, largest key first. Entries
     * with equal keys keep their relative order. The sort is a bottom-up merge sort that allocates nothing.
     *
     * @param order   quad indices; the first {@code count} are sorted in place
     * @param keys    the sort key of each quad index
     * @param count   how many leading entries of {@code order} to sort
     * @param scratch working room, at least {@code count} long
     */
    public static void sortDescendingStable(int[] order, float[] keys, int count, int[] scratch) {
        int[] source = order;
        int[] target = scratch;
        // Each pass merges neighbouring sorted runs of length width into runs of 2 * width. With
        // count 5, widths 1, 2 and 4 give three passes. A count of 0 or 1 runs no pass and copies
        // nothing.
        for (int width = 1; width < count; width *= 2) {
            for (int start = 0; start < count; start += 2 * width) {
                // Clamped to count, so the last run may be short or have no right half at all.
                int middle = Math.min(start + width, count);
                int end = Math.min(start + 2 * width, count);
                int left = start;
                int right = middle;
                for (int i = start; i < end; i++) {
                    // The left run wins ties, which keeps equal keys in their original order.
                    if (left < middle && (right >= end || keys[source[left]] >= keys[source[right]])) {
                        target[i] = source[left++];
                    } else {
                        target[i] = source[right++];
                    }
                }
            }
            // The output of this pass becomes the input of the next.
            int[] swap = source;
            source = target;
            target = swap;
        }
        // After an odd number of passes the sorted run sits in scratch.
        if (source != order) {
            System.arraycopy(source, 0, order, 0, count);
        }
    }
}
