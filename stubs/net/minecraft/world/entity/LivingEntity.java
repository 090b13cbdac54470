// Stand-in for Minecraft's LivingEntity (host type, not available here): body/head yaw, hurt and swing state, scale,
// equipment and invulnerability as plain state.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with a body, a head and equipment. */
public class LivingEntity extends Entity {

    /** Body yaw. */
    public float f_20883_;
    /** Body yaw of the previous tick. */
    public float f_20884_;
    /** Head yaw. */
    public float f_20885_;
    /** Head yaw of the previous tick. */
    public float f_20886_;
    /** Ticks of the hurt animation left. */
    public int f_20916_;
    /** Whether swinging an arm. */
    public boolean f_20911_;
    /** Render/size scale, 1 by default. */
    public float scale = 1.0F;
    /** Whether immune to every damage source. */
    public boolean invulnerable;

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /** A living entity of {@code type} in {@code level}. */
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Scale. */
    public float m_6134_() {
        return scale;
    }

    /** The stack in {@code slot}, or the empty stack. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** Puts {@code stack} into {@code slot}. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** Whether {@code source} cannot hurt this entity. */
    public boolean m_6673_(DamageSource source) {
        // Ignores source and returns the flag alone; the game also weighs the source, such as fire
        // immunity and damage that bypasses invulnerability.
        return invulnerable;
    }
}
