package mod.azure.azurelib.compat.morph;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Everything a {@link AzMorphHandler} knows about one morph shape, maintained by {@link AzMorphCompat} between ticks.
 *
 * <p>{@link #shape()} is the morph copy itself and {@link #player()} is the morphed player. Handlers attach memory
 * with {@link #state} instead of storing it themselves, since one shape type shares a single handler.</p>
 */
public final class AzMorphContext {

    /**
     * Squared threshold, so horizontal speed must exceed 0.01 blocks per tick to count as moving.
     */
    private static final double MOVING_EPSILON_SQUARED = 1.0E-4;

    final LivingEntity shape;
    Player player;
    /**
     * Starts at MIN_VALUE so the first drive always counts as a new tick.
     */
    int lastPlayerTick = Integer.MIN_VALUE;
    int morphTicks;
    double deltaX, deltaY, deltaZ;
    boolean swinging;
    boolean wasSwinging;
    private Map<Object, Object> state;

    AzMorphContext(LivingEntity shape) {
        this.shape = shape;
    }

    /** The morphed player. */
    public Player player() {
        return player;
    }

    /** The morph copy being driven. */
    public LivingEntity shape() {
        return shape;
    }

    /** Player ticks this shape has been driven for. */
    public int morphTicks() {
        return morphTicks;
    }

    /** Player movement since its previous position. */
    public double deltaX() {
        return deltaX;
    }

    public double deltaY() {
        return deltaY;
    }

    public double deltaZ() {
        return deltaZ;
    }

    public boolean isMovingHorizontally() {
        // Vertical movement is ignored; jumping or falling in place does not count as moving.
        return deltaX * deltaX + deltaZ * deltaZ > MOVING_EPSILON_SQUARED;
    }

    public boolean isSprinting() {
        return player.m_20142_();
    }

    public boolean isOnGround() {
        return player.m_20096_();
    }

    /** True for the one handler call on which the player's swing was first observed. */
    public boolean startedSwing() {
        return swinging && !wasSwinging;
    }

    /**
     * Per-shape scratch memory, keyed by identity (use a {@code static final} {@link Object} so keys cannot collide
     * across mods). The value is created by {@code factory} on first access.
     */
    public <S> S state(Object key, Supplier<S> factory) {
        // Allocated lazily, as most shapes never use state; identity keys mean equal but distinct
        // objects do not collide.
        if (state == null) state = new IdentityHashMap<>(2);
        // The factory runs only on the first access for a key, unless it returns null, in which
        // case it runs again next time.
        return (S) state.computeIfAbsent(key, ignored -> factory.get());
    }
}
