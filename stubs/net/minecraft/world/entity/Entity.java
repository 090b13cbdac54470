// Stand-in for Minecraft's Entity (host type, not available here): plain public state plus the derived queries the mod
// calls. It extends the mod's EntityMixin because Mixin cannot run here; in the game the mixin is merged into Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import mod.azure.azurelib.mixins.EntityMixin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A world object with a position, rotation and size. */
public class Entity extends EntityMixin {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Position. */
    public double x, y, z;
    /** Position of the previous tick. */
    public double f_19854_, f_19855_, f_19856_;
    /** Yaw and pitch in degrees (yaw 0 looks +Z, yaw 90 looks -X, positive pitch looks down). */
    public float yaw, pitch;
    /** Yaw of the previous tick. */
    public float f_19859_;
    /** Pitch of the previous tick. */
    public float f_19860_;
    /** Ticks lived. */
    public int f_19797_;
    /** Size of the bounding box; taken from the type, free to change. */
    public float width, height;
    /** The level the entity is in. */
    public Level level;
    /** Numeric id, unique per created entity. */
    public int id = NEXT_ID.incrementAndGet();
    /** Persistent UUID. */
    public UUID uuid = UUID.randomUUID();
    /** The entity's type. */
    public EntityType<?> type;
    /** Display name; defaults to the type id's path. */
    public String name;
    /** Flags. */
    public boolean removed, spectator, onGround, sprinting, sneaking;
    /** Motion per tick. */
    public Vec3 motion = new Vec3(0, 0, 0);

    /** An entity of {@code type} in {@code level} at the origin, sized by its type. */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type.width;
        this.height = type.height;
        this.name = type.id.m_135815_();
    }

    /** X position. */
    public double m_20185_() {
        return x;
    }

    /** Y position. */
    public double m_20186_() {
        return y;
    }

    /** Z position. */
    public double m_20189_() {
        return z;
    }

    /** Yaw in degrees. */
    public float m_146908_() {
        return yaw;
    }

    /** Pitch in degrees. */
    public float m_146909_() {
        return pitch;
    }

    /** Bounding box: {@code width} wide around the position on X and Z, {@code height} tall from the feet. */
    public AABB m_20191_() {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    /** Width. */
    public float m_20205_() {
        return width;
    }

    /** Height. */
    public float m_20206_() {
        return height;
    }

    /** The level. */
    public Level m_9236_() {
        return level;
    }

    /** Numeric id. */
    public int m_19879_() {
        return id;
    }

    /** UUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** The type. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** Display name. */
    public Component m_7755_() {
        // Gives a literal of the name field, which defaults to the type id's path; the game gives
        // the custom name or the type's translated name.
        return Component.m_237113_(name);
    }

    /** Position interpolated from the previous tick by {@code partialTick}. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(lerp(partialTick, f_19854_, x), lerp(partialTick, f_19855_, y), lerp(partialTick, f_19856_, z));
    }

    /** Eye height; this stand-in uses 0.85 of the height for every entity. */
    private double eyeHeight() {
        return 0.85 * height;
    }

    /** Eye position. */
    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    /** Eye position interpolated by {@code partialTick}. */
    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0, eyeHeight(), 0);
    }

    /** Unit look vector from pitch and yaw, both interpolated from the previous tick by {@code partialTick}. */
    public Vec3 m_20252_(float partialTick) {
        var pitchRad = Math.toRadians(lerp(partialTick, f_19860_, pitch));
        var yawRad = Math.toRadians(lerp(partialTick, f_19859_, yaw));
        var horizontal = Math.cos(pitchRad);
        return new Vec3(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    /** Squared distance between the positions. */
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether removed from the world. */
    public boolean m_213877_() {
        return removed;
    }

    /** Whether a spectator. */
    public boolean m_5833_() {
        return spectator;
    }

    /** Whether on the ground. */
    public boolean m_20096_() {
        return onGround;
    }

    /** Sets on ground. */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** Sets the position. */
    public void m_20343_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets the motion. */
    public void m_20334_(double x, double y, double z) {
        this.motion = new Vec3(x, y, z);
    }

    /** Whether sprinting. */
    public boolean m_20142_() {
        return sprinting;
    }

    /** Sets sprinting. */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Whether sneaking. */
    public boolean m_6144_() {
        return sneaking;
    }

    /** Sets sneaking. */
    public void m_20260_(boolean sneaking) {
        this.sneaking = sneaking;
    }

    private static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }
}
