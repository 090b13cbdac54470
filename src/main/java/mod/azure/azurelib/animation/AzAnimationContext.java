package mod.azure.azurelib.animation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

import mod.azure.azurelib.model.AzBakedModel;

import org.jetbrains.annotations.Nullable;

/**
 * An animator's per-frame state that the pose layer and its modifiers read: the bone cache holding the model in
 * use, the timer holding this frame's animation time, and attachments that modifiers key by object.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationContext<T> {
	private final BoneCache boneCache = new BoneCache();
	private final Timer timer = new Timer();
	/**
	 * Modifiers choose their own keys. Two modifiers using equal keys share, and overwrite, one
	 * entry.
	 */
	private final Map<Object, Object> attachments = new Object2ObjectOpenHashMap<>();

	/**
	 * Package-private, so every context is created by an animator.
	 */
	AzAnimationContext() {}

	/**
	 * Returns the bone cache, which holds the baked model in use.
	 *
	 * @return the bone cache
	 */
	public BoneCache boneCache() {
		return this.boneCache;
	}

	/**
	 * Returns the timer, which holds this frame's animation time.
	 *
	 * @return the timer
	 */
	public Timer timer() {
		return this.timer;
	}

	/**
	 * Returns the map where modifiers keep their own data for this context, keyed by an object of their own.
	 *
	 * @return the live attachments
	 */
	public Map<Object, Object> attachments() {
		return this.attachments;
	}

	/**
	 * Holds the baked model the animator animates.
	 */
	public static final class BoneCache {
		@Nullable
		private AzBakedModel bakedModel;

		private BoneCache() {}

		/**
		 * Returns the baked model in use.
		 *
		 * @return the model, or {@code null} before the first animated frame
		 */
		@Nullable
		public AzBakedModel getBakedModel() {
			return this.bakedModel;
		}

		/**
		 * Package-private; only the animator binds a model, once per frame.
		 */
		void setBakedModel(AzBakedModel bakedModel) {
			this.bakedModel = bakedModel;
		}
	}

	/**
	 * Holds the animation time of the current frame.
	 */
	public static final class Timer {
		private double animTime;

		private Timer() {}

		/**
		 * Returns the animation time of the current frame.
		 *
		 * @return the animation time in ticks
		 */
		public double getAnimTime() {
			return this.animTime;
		}

		/**
		 * Set by the animator before the pose layer runs, so modifiers read this frame's time.
		 */
		void setAnimTime(double animTime) {
			this.animTime = animTime;
		}
	}

}
