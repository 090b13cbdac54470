package mod.azure.azurelib.hitbox;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A hitbox holder as a mod writes one (0.6 x 2 blocks, facing +Z): a COMBAT "head" taking double damage held out in
 * front at (0, 1.5, 2), and an INTERACT "saddle" between it and the body at (0, 1.5, 0.8).
 */
public class AzTestGolem extends LivingEntity implements AzHitboxHolder {

    /**
     * 0.6 by 2 blocks. The reach checks in the sync tests depend on the height of 2.
     */
    static final EntityType<AzTestGolem> TYPE = new EntityType<>(new ResourceLocation("test", "golem"), 5, 0.6f, 2f);
    static final EntityType<Player> PLAYER = new EntityType<>(new ResourceLocation("minecraft", "player"), 32, 0.6f, 1.8f);
    static final EntityType<Entity> ARROW = new EntityType<>(new ResourceLocation("minecraft", "arrow"), 4, 0.5f, 0.5f);

    private final AzHitboxSet set;
    /** The last hit handed to {@link #onHitboxInteract}. */
    public AzHitboxHit interacted;

    public AzTestGolem(Level level, boolean keepEntityBox) {
        super(TYPE, level);
        // The order of add fixes the box indices that publishPose writes: head 0, saddle 1.
        set = AzHitboxSet.builder()
            .add("head", box -> box.damageMultiplier(2))
            .add("saddle", "body", box -> box.role(AzHitboxRole.INTERACT))
            .keepEntityBox(keepEntityBox)
            .build();
    }

    @Override
    public AzHitboxSet getHitboxSet() {
        return set;
    }

    @Override
    public InteractionResult onHitboxInteract(AzHitboxHit hit, Player player, InteractionHand hand) {
        // The hit is kept so tests can see which box the interaction reached. SUCCESS reports it
        // as handled.
        interacted = hit;
        return InteractionResult.SUCCESS;
    }

    /** Fits and publishes the pose as the renderer does, at the level's current game time. */
    public AzHitboxState publishPose() {
        var state = AzHitboxes.getOrCreateState(this);
        // Index, center, half extents, then rotation (0, 0, 0, 1), which leaves the box unturned.
        AzHitboxClientAccess.setBox(state, 0, 0, 1.5f, 2, 0.4f, 0.4f, 0.4f, 0, 0, 0, 1);
        // The saddle has center (0, 1.5, 0.8) and half extents 0.5, 0.3, 0.4, so its faces lie at
        // z 0.4 and 1.2.
        AzHitboxClientAccess.setBox(state, 1, 0, 1.5f, 0.8f, 0.5f, 0.3f, 0.4f, 0, 0, 0, 1);
        // The pose is stamped with the game time, and the timeout in the hitbox tests counts from
        // it.
        AzHitboxClientAccess.commit(state, this, level.m_46467_(), f_20883_);
        return state;
    }

    /** A server player at (0, 0, z) looking along {@code yaw}. */
    public static ServerPlayer player(Level level, double z, float yaw) {
        var player = new ServerPlayer(PLAYER, level);
        player.m_20343_(0, 0, z);
        // Both fields get the same yaw.
        player.yaw = player.f_19859_ = yaw;
        return player;
    }

    /** An arrow or bullet. */
    public static Entity projectile(Level level) {
        return new Entity(ARROW, level);
    }

    /** Asserts that {@code actual} is (x, y, z) up to rounding. */
    public static void assertVec(double x, double y, double z, Vec3 actual) {
        assertTrue(actual.m_82557_(new Vec3(x, y, z)) < 1e-9, () -> "expected (" + x + ", " + y + ", " + z + ") but was " + actual);
    }
}
