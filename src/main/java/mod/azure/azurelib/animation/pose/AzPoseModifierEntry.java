package mod.azure.azurelib.animation.pose;

import java.util.Objects;

import mod.azure.azurelib.animation.controller.AzBoneMask;

import net.minecraft.util.Mth;

/**
 * A registered pose modifier plus its per-registration settings: id, modifier body, priority, the bone mask
 * that filters its writes, and a default blend weight. Setters return this entry so settings can be chained;
 * changing the priority marks the owning registry dirty.
 */
public final class AzPoseModifierEntry<T> {
	private final AzPoseModifierRegistry<T> registry;
	private final String id;
	private final AzPoseModifier<T> modifier;
	/**
	 * The order is fixed at creation, unlike the priority, which can change.
	 */
	private final int order;
	private int priority;
	/**
	 * With the defaults, writes reach every bone at full weight.
	 */
	private AzBoneMask mask = AzBoneMask.ALL;
	private double defaultWeight = 1d;

	AzPoseModifierEntry(AzPoseModifierRegistry<T> registry, String id, AzPoseModifier<T> modifier, int order) {
		this.registry = registry;
		this.id = Objects.requireNonNull(id, "id");
		this.modifier = Objects.requireNonNull(modifier, "modifier");
		this.order = order;
	}

	/**
	 * Sets this modifier's priority and marks the registry dirty.
	 *
	 * @param priority the priority
	 * @return this entry
	 */
	public AzPoseModifierEntry<T> priority(int priority) {
		this.priority = priority;
		// Only priority affects sort order, so only this setter marks the registry dirty; mask and
		// default weight changes take effect on the next pass without re-sorting.
		registry.markDirty();
		return this;
	}

	/**
	 * Sets the bone mask that filters staged writes for this modifier.
	 *
	 * @param mask the mask of writable bones
	 * @return this entry
	 */
	public AzPoseModifierEntry<T> mask(AzBoneMask mask) {
		this.mask = Objects.requireNonNull(mask, "mask");
		return this;
	}

	/**
	 * Sets the modifier's default blend weight, used until a weight is set at runtime.
	 *
	 * @param weight the default weight, clamped to the unit range
	 * @return this entry
	 */
	public AzPoseModifierEntry<T> defaultWeight(double weight) {
		// A layer copies this default into its state only once, so changing it later has no effect
		// on modifiers that layer has already run or weighted.
		this.defaultWeight = Mth.m_14008_(weight, 0d, 1d);
		return this;
	}

	/**
	 * Returns the modifier id.
	 *
	 * @return the id this entry was registered under
	 */
	public String id() {
		return id;
	}

	/**
	 * Returns the modifier implementation.
	 *
	 * @return the pose modifier
	 */
	public AzPoseModifier<T> modifier() {
		return modifier;
	}

	/**
	 * Returns the modifier priority.
	 *
	 * @return the priority
	 */
	public int priority() {
		return priority;
	}

	/**
	 * Returns the current write mask.
	 *
	 * @return the bone mask
	 */
	public AzBoneMask mask() {
		return mask;
	}

	/**
	 * Returns the modifier's default blend weight.
	 *
	 * @return the default weight
	 */
	public double defaultWeight() {
		return defaultWeight;
	}

	int order() {
		return order;
	}

}
