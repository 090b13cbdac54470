package mod.azure.azurelib.animation.pose;

import java.util.function.Supplier;

import mod.azure.azurelib.animation.AzAnimationContext;

import org.jetbrains.annotations.Nullable;

/**
 * What a running {@link AzPoseModifier} sees of the current pose pass: the animatable, the frame's timing, whether
 * the pass is discontinuous for this modifier, staged bones and per-modifier state. One context belongs to one
 * {@link AzPoseLayer}, which fills it at the start of each pass and clears it at the end.
 *
 * @param <T> the animatable type
 */
public final class AzPoseContext<T> {
	private final AzPoseLayer<T> layer;
	/**
	 * Held only during a pass, so an animator kept against its animatable does not hold that animatable.
	 */
	@Nullable
	private T animatable;
	private float partialTick;
	private double animTime;
	private double deltaTicks;
	private boolean discontinuous;

	AzPoseContext(AzPoseLayer<T> layer) {
		this.layer = layer;
	}

	/**
	 * Starts a pass.
	 *
	 * @param animatable  the animatable being posed
	 * @param partialTick the partial tick of the render frame
	 * @param animTime    the animation time in ticks
	 * @param deltaTicks  the ticks since the previous pass, 0 when the pass is discontinuous
	 */
	void begin(T animatable, float partialTick, double animTime, double deltaTicks) {
		// The discontinuous flag is left alone here. enter sets it separately before each modifier
		// runs.
		this.animatable = animatable;
		this.partialTick = partialTick;
		this.animTime = animTime;
		this.deltaTicks = deltaTicks;
	}

	/**
	 * Prepares the context for the next modifier of the pass.
	 *
	 * @param discontinuous whether that modifier's run does not follow on from a run in the previous pass
	 */
	void enter(boolean discontinuous) {
		// This is set per modifier, so one modifier can be discontinuous while another in the same
		// pass is not.
		this.discontinuous = discontinuous;
	}

	/**
	 * Ends a pass and lets go of the animatable.
	 */
	void end() {
		// Only the animatable is dropped. The timing fields keep their last values until the next
		// begin.
		this.animatable = null;
	}

	/**
	 * Returns the animatable being posed.
	 *
	 * @return the animatable
	 */
	public T animatable() {
		// Returns null outside a pass, because end clears the field.
		return this.animatable;
	}

	/**
	 * Returns the partial tick of the render frame.
	 *
	 * @return the partial tick
	 */
	public float partialTick() {
		return this.partialTick;
	}

	/**
	 * Returns the animation time of this pass.
	 *
	 * @return the animation time in ticks
	 */
	public double animTime() {
		return this.animTime;
	}

	/**
	 * Returns the ticks since the previous pass.
	 *
	 * @return the elapsed ticks, 0 when the pass is discontinuous
	 */
	public double deltaTicks() {
		return this.deltaTicks;
	}

	/**
	 * Returns whether the running modifier's pass does not follow on from its previous one: the first pass, a
	 * jump in time, or a pass after the modifier was skipped. Stateful modifiers snap instead of easing then.
	 *
	 * @return {@code true} if the pass is discontinuous
	 */
	public boolean isDiscontinuous() {
		return this.discontinuous;
	}

	/**
	 * Returns the staged handle of a bone of the bound model.
	 *
	 * @param name the bone name
	 * @return the staged bone; a missing bone gives a handle that ignores writes
	 */
	public AzPoseBone bone(String name) {
		// Lookup goes through the owning layer, so names resolve against whatever model that layer
		// is bound to.
		return this.layer.bone(name);
	}

	/**
	 * Returns the running modifier's persistent object, creating it with the factory on first use. It lasts
	 * until the modifier's state is reset or the model is swapped.
	 *
	 * @param factory creates the initial object
	 * @param <S>     the state type
	 * @return the modifier's state
	 */
	public <S> S state(Supplier<S> factory) {
		// The layer decides which modifier's state this is. The factory runs only when no state
		// exists yet.
		return this.layer.state(factory);
	}

	/**
	 * Returns the animation context the layer is bound to.
	 *
	 * @return the animation context
	 */
	public AzAnimationContext<T> animationContext() {
		return this.layer.animationContext();
	}

}
