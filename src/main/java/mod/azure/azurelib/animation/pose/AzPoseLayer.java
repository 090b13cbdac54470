package mod.azure.azurelib.animation.pose;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;
import java.util.function.Supplier;

import mod.azure.azurelib.animation.AzAnimationContext;
import mod.azure.azurelib.animation.controller.AzWeightFade;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Bone-staging layer that applies a registry of pose modifiers after animation.
 *
 * <p>One layer binds to one {@link AzAnimationContext}. Per animated frame:</p>
 * <ol>
 *   <li>{@link #restore} reverts last frame's committed bones (only for the still-bound model) and clears the
 *       touched list — cost scales with bones actually touched, never with the skeleton size.</li>
 *   <li>Each modifier with a positive weight runs in the registry's sorted order against the shared
 *       {@link AzPoseContext}; zero-weight modifiers are skipped outright.</li>
 *   <li>Only touched bones are written to the underlying bone instances.</li>
 * </ol>
 *
 * <p>{@link #setWeight} snaps (and cancels any fade), {@link #fadeWeight} fades over a tick duration. Weight
 * state is keyed by modifier id and survives registry rebuilds. The bound model is checked every frame, so stale
 * instances are never mutated after a model swap.</p>
 */
public final class AzPoseLayer<T> {
	private static final ModifierState[] NO_STATES = new ModifierState[0];
	private final AzAnimationContext<T> animationContext;
	private final AzPoseContext<T> poseContext;
	private final Map<String, AzPoseBone> bonesByName = new Object2ObjectOpenHashMap<>();
	private final ObjectArrayList<AzPoseBone> touched = new ObjectArrayList<>();
	/**
	 * This is keyed by id, not by entry, so weights, fades and user state survive registry
	 * rebuilds and re-sorting.
	 */
	private final Map<String, ModifierState> statesById = new Object2ObjectOpenHashMap<>();
	@Nullable
	private AzBakedModel boundModel;
	@Nullable
	private AzPoseModifierRegistry<T> boundRegistry;
	private int boundRegistryVersion = -1;
	private ModifierState[] alignedStates = NO_STATES;
	private long frame;
	/**
	 * NaN makes the first gap NaN, so the first pass is always discontinuous.
	 */
	private double lastAnimTime = Double.NaN;
	private boolean committed;
	@Nullable
	private AzPoseModifierEntry<T> currentEntry;
	@Nullable
	private ModifierState currentState;
	private float currentWeight;

	/**
	 * Creates a pose layer inside the controller's animation context.
	 *
	 * @param animationContext the timebase and bone-cache binding
	 */
	public AzPoseLayer(AzAnimationContext<T> animationContext) {
		this.animationContext = animationContext;
		this.poseContext = new AzPoseContext<>(this);
	}

	/**
	 * Sets a modifier's blend weight immediately, cancelling any active fade.
	 *
	 * @param modifierId the modifier id
	 * @param weight     the weight, clamped to the unit range
	 */
	public void setWeight(String modifierId, double weight) {
		ModifierState state = stateFor(modifierId);
		state.fade.cancel();
		state.weight = Mth.m_14008_(weight, 0d, 1d);
		state.weightInitialized = true;
	}

	/**
	 * Fades a modifier's blend weight toward a target.
	 *
	 * @param modifierId  the modifier id
	 * @param target      the weight to fade toward, clamped to the unit range
	 * @param lengthTicks the fade length in ticks — non-positive snaps immediately
	 */
	public void fadeWeight(String modifierId, double target, double lengthTicks) {
		if (lengthTicks <= 0) {
			setWeight(modifierId, target);
			return;
		}
		ModifierState state = stateFor(modifierId);
		// The fade starts from the live weight, or from the registration default if none was set,
		// so the first fade does not jump from 0.
		double from = state.weightInitialized ? state.weight : defaultWeightOf(modifierId);
		state.weight = from;
		state.weightInitialized = true;
		state.fade.start(from, Mth.m_14008_(target, 0d, 1d), lengthTicks);
	}

	/**
	 * Returns a modifier's current blend weight, or its registration default if untouched.
	 *
	 * @param modifierId the modifier id
	 * @return the current weight
	 */
	public double getWeight(String modifierId) {
		ModifierState state = statesById.get(modifierId);
		// This does not create a state, so reading a weight has no side effects.
		return state == null || !state.weightInitialized ? defaultWeightOf(modifierId) : state.weight;
	}

	/**
	 * Resets one modifier's persistent state (its {@code state()} object and run continuity).
	 *
	 * @param modifierId the modifier id
	 */
	public void resetState(String modifierId) {
		ModifierState state = statesById.get(modifierId);
		if (state != null) {
			state.userState = null;
			// Long.MIN_VALUE never equals frame - 1, so the next run of this modifier is
			// discontinuous.
			state.lastRunFrame = Long.MIN_VALUE;
		}
	}

	/**
	 * Resets every modifier's persistent state.
	 */
	public void resetAllState() {
		for (ModifierState state : statesById.values()) {
			state.userState = null;
			state.lastRunFrame = Long.MIN_VALUE;
		}
	}

	public AzAnimationContext<T> animationContext() {
		return animationContext;
	}

	/**
	 * Reverts last frame's touched bones back to their animated pose and empties the touched list.
	 * Only bones still holding their committed values are reverted, and nothing is reverted once the model
	 * has been swapped.
	 */
	public void restore() {
		if (!committed) {
			return;
		}
		committed = false;
		// The model is compared by reference. After a swap, the touched proxies belong to the old
		// model and its bones are not reverted.
		if (boundModel == animationContext.boneCache().getBakedModel()) {
			for (int i = 0, n = touched.size(); i < n; i++) {
				touched.get(i).restore();
			}
		}
		touched.clear();
	}

	/**
	 * Applies the registry's modifiers, in order, onto the current bone pose.
	 *
	 * @param registry    the modifier registry
	 * @param animatable  the animatable the pose pass is running for
	 * @param partialTick fractional tick progress for render-frame timing inside modifiers
	 */
	public void apply(AzPoseModifierRegistry<T> registry, T animatable, float partialTick) {
		// Restore runs before any sync, so each bone's animated layer is re-read from pure
		// animation output and not from last pass's result.
		restore();
		// If a modifier threw during the last apply, commit never ran and committed stayed false,
		// so restore left touched alone; this drops those bones.
		touched.clear();
		// Binding comes after restore, so restore still checks against the previously bound model
		// and skips stale bones after a swap.
		bindModel();

		AzPoseModifierEntry<T>[] entries = registry.sorted();
		// This returns before frame and lastAnimTime advance. When modifiers come back after a
		// long empty stretch, the gap check then marks that pass discontinuous.
		if (entries.length == 0) {
			return;
		}
		alignStates(registry, entries);

		double animTime = animationContext.timer().getAnimTime();
		double gap = animTime - lastAnimTime;
		// A NaN gap (first pass), a negative gap (time went back) or a gap over 10 ticks is
		// discontinuous, and the delta becomes 0. Going from 100 to 100.5 gives delta 0.5; going
		// from 100 to 120 counts as discontinuous.
		boolean layerDiscontinuous = Double.isNaN(gap) || gap < 0d || gap > 10d;
		lastAnimTime = animTime;
		frame++;

		poseContext.begin(animatable, partialTick, animTime, layerDiscontinuous ? 0d : gap);
		try {
			for (int i = 0; i < entries.length; i++) {
				AzPoseModifierEntry<T> entry = entries[i];
				ModifierState state = alignedStates[i];

				// This also advances any active fade to animTime, so a fade progresses only on
				// frames that reach this loop.
				float weight = (float) state.weight(animTime, entry);
				if (weight <= 0f) {
					continue; // zero-weight modifiers are skipped entirely
				}

				currentEntry = entry;
				currentState = state;
				// Cap at 1 so staged writes never overshoot their targets.
				currentWeight = Math.min(weight, 1f);
				// A modifier is continuous only if it also ran in the previous frame. One that was
				// skipped at zero weight restarts discontinuous.
				poseContext.enter(layerDiscontinuous || state.lastRunFrame != frame - 1);
				state.lastRunFrame = frame;
				entry.modifier().apply(poseContext);
			}
		} finally {
			// These are cleared even if a modifier throws, so canWrite rejects writes and state()
			// throws outside a pass.
			currentEntry = null;
			currentState = null;
			poseContext.end();
		}

		// Commit runs after every modifier has run, so each bone is written once with its final
		// value.
		for (int i = 0, n = touched.size(); i < n; i++) {
			touched.get(i).commit();
		}
		// When nothing was written this stays false, and the next restore does nothing.
		committed = !touched.isEmpty();
	}

	long frame() {
		return frame;
	}

	float weight() {
		return currentWeight;
	}

	AzPoseModifierEntry<T> currentEntry() {
		if (currentEntry == null) {
			throw new IllegalStateException("No pose modifier is running");
		}
		return currentEntry;
	}

	boolean canWrite(AzBone bone) {
		return currentEntry != null && currentEntry.mask().includes(bone);
	}

	void markTouched(AzPoseBone poseBone) {
		touched.add(poseBone);
	}

	/**
	 * Cached staged handle for a bone of the bound model.
	 *
	 * @param name the bone name
	 * @return the staged handle, or {@link AzPoseBone#MISSING} if the model has no such bone
	 */
	AzPoseBone bone(String name) {
		// Absent names are cached as MISSING too, so each name is looked up in the model once per
		// bound model.
		AzPoseBone poseBone = bonesByName.get(name);
		if (poseBone == null) {
			AzBone bone = boundModel == null ? null : boundModel.getBoneOrNull(name);
			poseBone = bone == null ? AzPoseBone.MISSING : new AzPoseBone(this, bone);
			bonesByName.put(name, poseBone);
		}
		return poseBone;
	}

	/**
	 * Cross-frame scratch storage for the running modifier, persisting until reset by {@link #resetState},
	 * {@link #resetAllState} or a model swap.
	 *
	 * @param factory creates the initial object
	 * @return the modifier's persistent object of type {@code S}
	 */
	<S> S state(Supplier<S> factory) {
		ModifierState state = currentState;
		if (state == null) {
			throw new IllegalStateException("No pose modifier is running");
		}
		if (state.userState == null) {
			state.userState = factory.get();
		}
		// The first factory fixes the stored type. The same modifier must always request the same
		// type.
		return (S) state.userState;
	}

	/**
	 * Re-binds to the baked model currently held by the bone cache. On a change, cached bone handles and all
	 * persistent state reset.
	 */
	private void bindModel() {
		AzBakedModel model = animationContext.boneCache().getBakedModel();
		if (model != boundModel) {
			boundModel = model;
			bonesByName.clear();
			// Touched proxies belong to the old model, so they are dropped and never restored onto
			// the new one.
			touched.clear();
			resetAllState();
		}
	}

	private void alignStates(AzPoseModifierRegistry<T> registry, AzPoseModifierEntry<T>[] entries) {
		int version = registry.version();
		// Rebuild when the registry instance, its version or its length changes; otherwise indices
		// still line up with entries.
		if (registry != boundRegistry || version != boundRegistryVersion
				|| alignedStates.length != entries.length) {
			ModifierState[] states = new ModifierState[entries.length];
			for (int i = 0; i < entries.length; i++) {
				// stateFor reuses any existing state for an id, so weights carry over into the new
				// array.
				states[i] = stateFor(entries[i].id());
			}
			alignedStates = states;
			boundRegistry = registry;
			boundRegistryVersion = version;
		}
	}

	private ModifierState stateFor(String modifierId) {
		return statesById.computeIfAbsent(modifierId, ignored -> new ModifierState());
	}

	private double defaultWeightOf(String modifierId) {
		AzPoseModifierEntry<T> entry = boundRegistry == null ? null : boundRegistry.get(modifierId);
		// Without a bound registry or a matching entry the default is 1.
		return entry == null ? 1d : entry.defaultWeight();
	}

	private static final class ModifierState {
		private final AzWeightFade fade = new AzWeightFade();
		private double weight;
		private boolean weightInitialized;
		private long lastRunFrame = Long.MIN_VALUE;
		@Nullable
		private Object userState;

		double weight(double animTime, AzPoseModifierEntry<?> entry) {
			// The entry default is copied only once. Later changes to it do not affect a state
			// that is already initialized.
			if (!weightInitialized) {
				weight = entry.defaultWeight();
				weightInitialized = true;
			}
			if (fade.isActive()) {
				weight = fade.update(animTime);
			}
			return weight;
		}
	}

}
