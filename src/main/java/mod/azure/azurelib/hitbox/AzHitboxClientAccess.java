package mod.azure.azurelib.hitbox;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.ApiStatus;

/**
 * Client-side access into an entity's {@link AzHitboxState}, used by
 * rendering code to write fitted boxes and publish the pose.
 */
@ApiStatus.Internal
public final class AzHitboxClientAccess {

    private AzHitboxClientAccess() {
        throw new UnsupportedOperationException();
    }

    /** The reusable per-box fit buffer, reallocated when missing or when the model changes. */
    public static float[][] fitCache(AzHitboxState state, UUID modelUUID) {
        // A new model UUID drops the old buffer, so fitted data from a different model is never
        // reused.
        if (state.fitCache == null || !Objects.equals(state.fitModel, modelUUID)) {
            // Rows start as null; the buffer is sized from the state at allocation time and not
            // resized later.
            state.fitCache = new float[state.size()][];
            state.fitModel = modelUUID;
        }
        return state.fitCache;
    }

    /** Writes box {@code index}: center, half-extents, rotation quaternion. */
    public static void setBox(
            AzHitboxState state,
            int index,
            float cx,
            float cy,
            float cz,
            float hx,
            float hy,
            float hz,
            float qx,
            float qy,
            float qz,
            float qw) {
        state.setBox(index, cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
    }

    /** Marks box {@code index} inactive. */
    public static void setInactive(AzHitboxState state, int index) {
        state.setInactive(index);
    }

    /** Publishes the fitted boxes for {@code entity}. */
    public static void commit(AzHitboxState state, Entity entity, long gameTime, float referenceYaw) {
        state.commit(entity, gameTime, referenceYaw);
    }

    /** Records one render capture of {@code state} at {@code gameTime}. */
    public static void markRendered(AzHitboxState state, long gameTime) {
        state.lastRenderCaptureTime = gameTime;
    }

    /** Whether a render capture landed at or after {@code gameTime}. */
    public static boolean wasRenderedSince(AzHitboxState state, long gameTime) {
        // Long.MIN_VALUE marks a state that was never captured, so even a query with
        // Long.MIN_VALUE returns false.
        return state.lastRenderCaptureTime != Long.MIN_VALUE && state.lastRenderCaptureTime >= gameTime;
    }

    /** Component {@code component} of the local data stored for box {@code index}. */
    public static float localData(AzHitboxState state, int index, int component) {
        return state.localData(index, component);
    }
}
