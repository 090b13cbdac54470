package mod.azure.azurelib.animation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

import mod.azure.azurelib.animation.pose.AzPoseLayer;
import mod.azure.azurelib.animation.pose.AzPoseModifierRegistry;
import mod.azure.azurelib.model.AzBakedModel;

import org.jetbrains.annotations.Nullable;

/**
 * Animates one animatable's model, one frame at a time: each frame binds the model, sets the frame's animation
 * time and runs the pose layer with this animator's modifier registry. It also remembers, per controller name,
 * the animation it was last told to play.
 *
 * @param <K> the animatable's key type
 * @param <T> the animatable type
 */
public class AzAnimator<K, T> {
	private final AzAnimationContext<T> context = new AzAnimationContext<>();
	/**
	 * Built on this animator's own context, so the pose layer sees the model and time that animate
	 * sets.
	 */
	private final AzPoseLayer<T> poseLayer = new AzPoseLayer<>(context);
	private final AzPoseModifierRegistry<T> poseModifiers = new AzPoseModifierRegistry<>();
	private final Map<String, String> animationsByController = new Object2ObjectOpenHashMap<>();

	/**
	 * Returns the animation context.
	 *
	 * @return the context, or {@code null} until the animator has animated a model
	 */
	@Nullable
	public AzAnimationContext<T> context() {
		// The bone cache holds a model from the first animated frame on.
		return this.context.boneCache().getBakedModel() == null ? null : this.context;
	}

	/**
	 * Runs one animation frame: binds the model (a different model replaces the bound one), sets the frame's
	 * animation time and applies the pose modifiers.
	 *
	 * @param animatable  the animatable being animated
	 * @param model       the baked model to animate
	 * @param animTime    the animation time in ticks
	 * @param partialTick the partial tick of the render frame
	 */
	public void animate(T animatable, AzBakedModel model, double animTime, float partialTick) {
		// Model and time are set before the pose layer runs. If the order were swapped, modifiers
		// would read the previous frame's model and time.
		this.context.boneCache().setBakedModel(model);
		this.context.timer().setAnimTime(animTime);
		// Every frame runs this animator's own registry; modifiers registered elsewhere never run
		// here.
		this.poseLayer.apply(this.poseModifiers, animatable, partialTick);
	}

	/**
	 * Returns the registry of pose modifiers this animator runs.
	 *
	 * @return the modifier registry
	 */
	public AzPoseModifierRegistry<T> poseModifiers() {
		return this.poseModifiers;
	}

	/**
	 * Returns the pose layer, which holds the modifiers' weights and state.
	 *
	 * @return the pose layer
	 */
	public AzPoseLayer<T> poseLayer() {
		return this.poseLayer;
	}

	/**
	 * Tells a controller to play an animation.
	 *
	 * @param controllerName the controller name
	 * @param animationName  the animation name
	 */
	public void play(String controllerName, String animationName) {
		// Only the name is remembered; nothing here starts or times the animation. A later call
		// for the same controller replaces the earlier name.
		this.animationsByController.put(controllerName, animationName);
	}

	/**
	 * Returns the animation a controller was last told to play.
	 *
	 * @param controllerName the controller name
	 * @return the animation name, or {@code null} if the controller was never told to play one
	 */
	@Nullable
	public String currentAnimation(String controllerName) {
		return this.animationsByController.get(controllerName);
	}

}
