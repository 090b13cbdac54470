package mod.azure.azurelib.model;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A bone of a baked model.
 *
 * <p>The pivot is in render units: model pixels with X already mirrored. The bind (rest) position, rotation
 * (radians) and scale are taken when the bone is made; the current values start there and are what animation and
 * the pose layer write. While {@link #isTrackingMatrices() tracking} is on, the render pass keeps the bone's
 * local-space matrix (its transform relative to the entity) up to date.</p>
 */
public class AzBone {
	@Nullable
	private final AzBone parent;
	private final String name;
	private final List<AzBone> children = new ObjectArrayList<>();
	private final Map<String, AzBoneLocator> locators = new Object2ObjectOpenHashMap<>();
	private final float pivotX;
	private final float pivotY;
	private final float pivotZ;
	private final Vector3f bindPosition = new Vector3f();
	private final Vector3f bindRotation;
	private final Vector3f bindScale = new Vector3f(1f);
	private final Vector3f position = new Vector3f();
	private final Vector3f rotation;
	private final Vector3f scale = new Vector3f(1f);
	private final Matrix4f localSpaceMatrix = new Matrix4f();
	/**
	 * Starts false, so no bone's matrix is kept until something turns tracking on.
	 */
	private boolean trackingMatrices;

	/**
	 * Creates a bone and adds it to its parent's children. Its rest pose is the given rotation, no offset and
	 * unit scale.
	 *
	 * @param parent    the parent bone, or {@code null} for a top-level bone
	 * @param name      the bone name
	 * @param pivotX    the pivot X, render units (X mirrored)
	 * @param pivotY    the pivot Y, render units
	 * @param pivotZ    the pivot Z, render units
	 * @param rotationX the rest X rotation, radians
	 * @param rotationY the rest Y rotation, radians
	 * @param rotationZ the rest Z rotation, radians
	 * @param locators  the bone's locators
	 */
	public AzBone(@Nullable AzBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotationX,
			float rotationY, float rotationZ, AzBoneLocator... locators) {
		this.parent = parent;
		this.name = name;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.bindRotation = new Vector3f(rotationX, rotationY, rotationZ);
		// The current rotation is a separate vector from the bind rotation, so animation writes
		// never change the rest pose.
		this.rotation = new Vector3f(this.bindRotation);
		for (AzBoneLocator locator : locators) {
			// If two locators share a name, the later one replaces the earlier.
			this.locators.put(locator.name(), locator);
		}
		if (parent != null) {
			// Each bone registers itself with its parent here, so a parent's child list is
			// complete once all bones are built. AzBakedModel indexes nested bones by walking that
			// list.
			parent.children.add(this);
		}
	}

	/**
	 * Returns the bone name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the parent bone.
	 *
	 * @return the parent, or {@code null} for a top-level bone
	 */
	@Nullable
	public AzBone getParent() {
		return parent;
	}

	/**
	 * Returns the direct children of this bone.
	 *
	 * @return the child bones
	 */
	public List<AzBone> getChildBones() {
		// This is the live list, not a copy; bones made later with this parent show up in it.
		return children;
	}

	/**
	 * Returns the bone's locators by name.
	 *
	 * @return the locators
	 */
	public Map<String, AzBoneLocator> getLocators() {
		return locators;
	}

	/**
	 * Returns the pivot X in render units (X mirrored).
	 *
	 * @return the pivot X
	 */
	public float getPivotX() {
		return pivotX;
	}

	/**
	 * Returns the pivot Y in render units.
	 *
	 * @return the pivot Y
	 */
	public float getPivotY() {
		return pivotY;
	}

	/**
	 * Returns the pivot Z in render units.
	 *
	 * @return the pivot Z
	 */
	public float getPivotZ() {
		return pivotZ;
	}

	/**
	 * Returns the rest position offset.
	 *
	 * @return the bind position
	 */
	public Vector3fc getBindPosition() {
		// This is a read-only view of the internal vector, not a snapshot.
		return bindPosition;
	}

	/**
	 * Returns the rest rotation in radians.
	 *
	 * @return the bind rotation
	 */
	public Vector3fc getBindRotation() {
		return bindRotation;
	}

	/**
	 * Returns the rest scale.
	 *
	 * @return the bind scale
	 */
	public Vector3fc getBindScale() {
		return bindScale;
	}

	/**
	 * Returns the current position offset.
	 *
	 * @return the position
	 */
	public Vector3fc getPosition() {
		// This is a read-only view; it shows any later setPosition.
		return position;
	}

	/**
	 * Sets the current position offset.
	 *
	 * @param x the X offset
	 * @param y the Y offset
	 * @param z the Z offset
	 */
	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	/**
	 * Returns the current rotation in radians.
	 *
	 * @return the rotation
	 */
	public Vector3fc getRotation() {
		return rotation;
	}

	/**
	 * Sets the current rotation in radians.
	 *
	 * @param x the X rotation
	 * @param y the Y rotation
	 * @param z the Z rotation
	 */
	public void setRotation(float x, float y, float z) {
		rotation.set(x, y, z);
	}

	/**
	 * Returns the current scale.
	 *
	 * @return the scale
	 */
	public Vector3fc getScale() {
		return scale;
	}

	/**
	 * Sets the current scale.
	 *
	 * @param x the X scale
	 * @param y the Y scale
	 * @param z the Z scale
	 */
	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);
	}

	/**
	 * Returns whether the render pass keeps this bone's matrices.
	 *
	 * @return {@code true} while tracking
	 */
	public boolean isTrackingMatrices() {
		return trackingMatrices;
	}

	/**
	 * Turns matrix tracking on or off.
	 *
	 * @param trackingMatrices whether the render pass keeps this bone's matrices
	 */
	public void setTrackingMatrices(boolean trackingMatrices) {
		this.trackingMatrices = trackingMatrices;
	}

	/**
	 * Returns the bone's transform relative to the entity, as last set by the render pass.
	 *
	 * @return the live local-space matrix
	 */
	public Matrix4f getLocalSpaceMatrix() {
		// This is the stored matrix itself, so writing to it changes the bone's state until the
		// render pass sets it again.
		return localSpaceMatrix;
	}

	/**
	 * Stores the bone's transform relative to the entity; the render pass calls this while tracking is on.
	 *
	 * @param matrix the local-space matrix, copied
	 */
	public void setLocalSpaceMatrix(Matrix4f matrix) {
		// Copies the values, so the caller may reuse its own matrix afterwards.
		localSpaceMatrix.set(matrix);
	}
}
