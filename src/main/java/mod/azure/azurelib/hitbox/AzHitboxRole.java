package mod.azure.azurelib.hitbox;

/**
 * What a hitbox is for. The role decides which hit tests see the box: player picking
 * ({@link #isPickable()}) and projectile collision ({@link #blocksProjectiles()}).
 */
public enum AzHitboxRole {

    /** Takes hits: picked by players and stops projectiles. */
    COMBAT(true, true),
    /** Receives interactions: picked by players, but projectiles pass through it. */
    INTERACT(true, false),
    /**
     * Pure geometry: neither picked nor hit by projectiles, but still counted for render culling and
     * usable as a socket's server hitbox.
     */
    MARKER(false, false);

    /**
     * The two flags are independent. In the three roles, though, a box that blocks projectiles is
     * always pickable.
     */
    private final boolean pickable;
    private final boolean blocksProjectiles;

    AzHitboxRole(boolean pickable, boolean blocksProjectiles) {
        this.pickable = pickable;
        this.blocksProjectiles = blocksProjectiles;
    }

    /** Whether player picking (attacks and interactions) can hit boxes of this role. */
    public boolean isPickable() {
        return pickable;
    }

    /** Whether projectiles collide with boxes of this role. */
    public boolean blocksProjectiles() {
        return blocksProjectiles;
    }
}
