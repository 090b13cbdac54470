package mod.azure.azurelib.compat.morph;

/**
 * Implemented by a shape that drives its own animations while a player is morphed into it. A handler registered with
 * {@link AzMorphCompat} for the shape's type or namespace takes precedence.
 */
public interface AzMorphable {

    /**
     * Drives this shape's animations for one player tick.
     *
     * @param context the morph state of this shape
     */
    void onMorphTick(AzMorphContext context);
}
