package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.model.AzBone;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Staging proxy for one bone during one pose pass. Obtained from {@link AzPoseContext#bone(String)}; writes are
 * ignored for missing bones and bones outside the running modifier's mask.
 *
 * <p>The staged pose uses three layers: {@link #bindPosition() bind} (rest), {@link #animatedPosition()
 * animated} (raw animation output) and {@link #currentPosition() current} (after this pass's
 * modifiers). Writes operate only on {@code current}, scaled by the layer weight — a zero-weight
 * modifier is skipped entirely. Accessors return live views; treat them as read-only.</p>
 */
public final class AzPoseBone {

	/**
	 * The shared empty sentinel returned for bones absent from the active model.
	 */
	static final AzPoseBone MISSING = new AzPoseBone(null, null);
	/**
	 * This is null only for MISSING. With no layer, sync, writes and isWritable all short-circuit,
	 * so one shared MISSING instance serves every absent bone.
	 */
	@Nullable
	private final AzPoseLayer<?> layer;
	@Nullable
	private final AzBone bone;
	/**
	 * bind is captured once in the constructor; animated and current are refilled by sync each
	 * pass; committed holds what commit last wrote.
	 */
	final AzBoneTransform bind = new AzBoneTransform();
	final AzBoneTransform animated = new AzBoneTransform();
	final AzBoneTransform current = new AzBoneTransform();
	final AzBoneTransform committed = new AzBoneTransform();
	/**
	 * Long.MIN_VALUE differs from every frame the layer reaches counting up from 0. A fresh proxy
	 * therefore always syncs and marks itself touched on first use.
	 */
	private long syncFrame = Long.MIN_VALUE;
	private long touchFrame = Long.MIN_VALUE;

	AzPoseBone(@Nullable AzPoseLayer<?> layer, @Nullable AzBone bone) {
		this.layer = layer;
		this.bone = bone;
		if (bone != null) {
			this.bind.setFromBind(bone);
		}
	}

	/**
	 * Returns whether this proxy is backed by a bone in the active model.
	 *
	 * @return {@code true} if the bone exists
	 */
	public boolean exists() {
		return this.bone != null;
	}

	/**
	 * Returns the underlying runtime bone, or {@code null} if absent.
	 *
	 * @return the runtime bone
	 */
	@Nullable
	public AzBone bone() {
		return this.bone;
	}

	/**
	 * Returns whether the running modifier may currently write this bone.
	 *
	 * @return {@code true} when the modifier's bone mask includes this existing bone
	 */
	public boolean isWritable() {
		// The mask belongs to the running modifier, so the answer can change between modifiers
		// within one pass.
		return this.bone != null && this.layer != null && this.layer.canWrite(this.bone);
	}

	/**
	 * Returns the bind position.
	 *
	 * @return the bind position
	 */
	public Vector3fc bindPosition() {
		return this.bind.position();
	}

	/**
	 * Returns the bind rotation in radians.
	 *
	 * @return the bind rotation
	 */
	public Vector3fc bindRotation() {
		return this.bind.rotation();
	}

	/**
	 * Returns the bind scale.
	 *
	 * @return the bind scale
	 */
	public Vector3fc bindScale() {
		return this.bind.scale();
	}

	/**
	 * Returns the raw animation position before modifiers.
	 *
	 * @return the animation-sampled position
	 */
	public Vector3fc animatedPosition() {
		// Syncing first means the first access in a new pass sees this frame's animation output.
		sync();
		return this.animated.position();
	}

	/**
	 * Returns the raw animation rotation before modifiers.
	 *
	 * @return the animation-sampled rotation, radians
	 */
	public Vector3fc animatedRotation() {
		sync();
		return this.animated.rotation();
	}

	/**
	 * Returns the raw animation scale before modifiers.
	 *
	 * @return the animation-sampled scale
	 */
	public Vector3fc animatedScale() {
		sync();
		return this.animated.scale();
	}

	/**
	 * Returns the current staged position.
	 *
	 * @return the modifier-adjusted position
	 */
	public Vector3fc currentPosition() {
		sync();
		return this.current.position();
	}

	/**
	 * Returns the current staged rotation in radians.
	 *
	 * @return the modifier-adjusted rotation
	 */
	public Vector3fc currentRotation() {
		sync();
		return this.current.rotation();
	}

	/**
	 * Returns the current staged scale.
	 *
	 * @return the modifier-adjusted scale
	 */
	public Vector3fc currentScale() {
		sync();
		return this.current.scale();
	}

	/**
	 * Adds a weighted rotation offset in radians on the current pass.
	 *
	 * @param x the X-axis rotation delta, radians
	 * @param y the Y-axis rotation delta, radians
	 * @param z the Z-axis rotation delta, radians
	 * @return this proxy
	 */
	public AzPoseBone rotate(float x, float y, float z) {
		if (beginWrite()) {
			// The weight belongs to the running modifier and is in (0, 1]. For example, rotate(1,
			// 0, 0) at weight 0.5 adds 0.5 radians.
			float w = this.layer.weight();
			this.current.rotation().add(x * w, y * w, z * w);
		}
		return this;
	}

	/**
	 * Adds a weighted rotation offset in degrees on the current pass.
	 *
	 * @param x the X-axis rotation delta, degrees
	 * @param y the Y-axis rotation delta, degrees
	 * @param z the Z-axis rotation delta, degrees
	 * @return this proxy
	 */
	public AzPoseBone rotateDegrees(float x, float y, float z) {
		return rotate(x * 0.017453292F, y * 0.017453292F, z * 0.017453292F);
	}

	/**
	 * Adds a weighted position offset on the current pass.
	 *
	 * @param x the X-axis offset
	 * @param y the Y-axis offset
	 * @param z the Z-axis offset
	 * @return this proxy
	 */
	public AzPoseBone translate(float x, float y, float z) {
		if (beginWrite()) {
			float w = this.layer.weight();
			this.current.position().add(x * w, y * w, z * w);
		}
		return this;
	}

	/**
	 * Multiplies the current scale by the given per-axis factors, each blended from 1 by the layer weight.
	 *
	 * @param x the X-axis scale
	 * @param y the Y-axis scale
	 * @param z the Z-axis scale
	 * @return this proxy
	 */
	public AzPoseBone scale(float x, float y, float z) {
		if (beginWrite()) {
			float w = this.layer.weight();
			// Each factor is blended from 1 rather than from the current scale, so a weight of 0
			// would leave the scale untouched.
			this.current.scale()
					.mul(AzTransformMath.blend(1f, x, w), AzTransformMath.blend(1f, y, w), AzTransformMath.blend(1f, z, w));
		}
		return this;
	}

	/**
	 * Multiplies all scale axes by the given factor, blended from 1 by the layer weight.
	 *
	 * @param factor the uniform scale factor
	 * @return this proxy
	 */
	public AzPoseBone scale(float factor) {
		return scale(factor, factor, factor);
	}

	/**
	 * Blends the current rotation toward an absolute target by the layer weight.
	 *
	 * @param x the target X-axis rotation, radians
	 * @param y the target Y-axis rotation, radians
	 * @param z the target Z-axis rotation, radians
	 * @return this proxy
	 */
	public AzPoseBone setRotation(float x, float y, float z) {
		if (beginWrite()) {
			blendTowards(this.current.rotation(), x, y, z, this.layer.weight());
		}
		return this;
	}

	/**
	 * Blends the current position toward an absolute target by the layer weight.
	 *
	 * @param x the target X-axis position
	 * @param y the target Y-axis position
	 * @param z the target Z-axis position
	 * @return this proxy
	 */
	public AzPoseBone setPosition(float x, float y, float z) {
		if (beginWrite()) {
			blendTowards(this.current.position(), x, y, z, this.layer.weight());
		}
		return this;
	}

	/**
	 * Blends the current scale toward an absolute target by the layer weight.
	 *
	 * @param x the target X-axis scale
	 * @param y the target Y-axis scale
	 * @param z the target Z-axis scale
	 * @return this proxy
	 */
	public AzPoseBone setScale(float x, float y, float z) {
		if (beginWrite()) {
			blendTowards(this.current.scale(), x, y, z, this.layer.weight());
		}
		return this;
	}

	/**
	 * Blends the whole current value toward an absolute target by the layer weight.
	 *
	 * @param target the target transform
	 * @return this proxy
	 */
	public AzPoseBone set(AzBoneTransform target) {
		if (beginWrite()) {
			this.current.blendTowards(target, this.layer.weight());
		}
		return this;
	}

	/**
	 * Adds the given pose's offset from the bind pose onto the current value, scaled by the layer weight.
	 *
	 * @param pose the pose whose offset from bind is added
	 * @return this proxy
	 */
	public AzPoseBone add(AzBoneTransform pose) {
		if (beginWrite()) {
			this.current.addOffset(pose, this.bind, this.layer.weight());
		}
		return this;
	}

	/**
	 * Blends the current value toward the bind pose by the layer weight.
	 *
	 * @return this proxy
	 */
	public AzPoseBone resetToBind() {
		// This goes through set, so it is masked and weighted like any absolute write; below
		// weight 1 it only moves partway to bind.
		return set(this.bind);
	}

	/**
	 * Blends the current value toward the animated pose by the layer weight.
	 *
	 * @return this proxy
	 */
	public AzPoseBone resetToAnimated() {
		if (beginWrite()) {
			this.current.blendTowards(this.animated, this.layer.weight());
		}
		return this;
	}

	/**
	 * Re-reads the animated output into the read views at most once per pass.
	 */
	private void sync() {
		if (this.bone == null || this.layer == null) {
			return;
		}
		long frame = this.layer.frame();
		// This runs once per frame. Later reads and writes in the same pass see current with
		// earlier modifiers' writes, and are not reset to animated again.
		if (this.syncFrame != frame) {
			this.syncFrame = frame;
			// The animated layer is read back from the bone, so the layer must have restored last
			// pass's write before this. Otherwise modifier output would compound frame after
			// frame.
			this.animated.setFromBone(this.bone);
			this.current.set(this.animated);
		}
	}

	/**
	 * Begins one active write, returning {@code false} when this bone is filtered out by the bone mask.
	 *
	 * @return {@code true} if the write is permitted
	 */
	private boolean beginWrite() {
		if (this.bone == null || this.layer == null || !this.layer.canWrite(this.bone)) {
			return false;
		}
		// Sync before modifying current, so a bone first written (not read) in a pass does not add
		// onto last pass's staged values.
		sync();
		long frame = this.layer.frame();
		// The bone joins the layer's touched list at most once per frame, so commit and restore
		// run once per bone.
		if (this.touchFrame != frame) {
			this.touchFrame = frame;
			this.layer.markTouched(this);
		}
		return true;
	}

	/**
	 * Pass flush: snapshots {@code current} into {@code committed} and writes the pose channels to the bone.
	 */
	void commit() {
		// The snapshot lets restore tell whether something else has overwritten the bone since
		// this commit.
		this.committed.set(this.current); // capture the exact applied values
		// commit is only reached through the touched list, which holds proxies with a non-null
		// bone.
		this.current.applyToUnmarked(this.bone);
	}

	/**
	 * Pass revert: if the bone still holds the committed values, writes the animated pose back to it.
	 */
	void restore() {
		// If the bone no longer matches, another writer changed it after the commit, and that
		// change is left in place.
		if (this.bone != null && this.committed.matches(this.bone)) {
			this.animated.applyToUnmarked(this.bone);
		}
	}

	/**
	 * Blends each component of {@code v} toward the target by {@code w}, in place.
	 *
	 * @param v the vector to blend, in place
	 * @param x the target X component
	 * @param y the target Y component
	 * @param z the target Z component
	 * @param w the blend weight toward the target
	 */
	private static void blendTowards(Vector3f v, float x, float y, float z, float w) {
		v.set(AzTransformMath.blend(v.x, x, w), AzTransformMath.blend(v.y, y, w), AzTransformMath.blend(v.z, z, w));
	}

}
