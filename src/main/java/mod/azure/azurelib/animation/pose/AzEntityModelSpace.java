package mod.azure.azurelib.animation.pose;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Converts between the entity's model pixel space and world/entity-local space, applying the entity's render yaw
 * and scale.
 */
public final class AzEntityModelSpace {

	/**
	 * The default unit-scale model space.
	 */
	public static final AzEntityModelSpace DEFAULT = new AzEntityModelSpace(1f, 1f);

	private final float widthScale;
	private final float heightScale;

	private AzEntityModelSpace(float widthScale, float heightScale) {
		this.widthScale = widthScale;
		this.heightScale = heightScale;
	}

	/**
	 * Returns a model space with the given width/height scales. Returns {@link #DEFAULT} when both are identity.
	 *
	 * @param widthScale  the horizontal model scale
	 * @param heightScale the vertical model scale
	 */
	public static AzEntityModelSpace scaled(float widthScale, float heightScale) {
		// This is an exact float comparison, so a scale like 0.9999f still allocates a new
		// instance.
		return widthScale == 1f && heightScale == 1f ? DEFAULT : new AzEntityModelSpace(widthScale, heightScale);
	}

	/**
	 * Returns the interpolated render yaw: the body yaw for living entities, otherwise the entity yaw.
	 *
	 * @param entity      the entity
	 * @param partialTick the partial tick
	 * @return the render yaw
	 */
	public static float renderYaw(Entity entity, float partialTick) {
		return entity instanceof LivingEntity living
				? Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_)
				: Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
	}

	/**
	 * Converts a model-pixel vector into the entity's local coordinate space.
	 *
	 * @param entity      the entity whose render scale and yaw are applied
	 * @param partialTick the partial tick used to sample the render yaw
	 * @param point       the vector to convert in place
	 * @return {@code point}, converted in place
	 */
	public Vector3f modelToEntity(Entity entity, float partialTick, Vector3f point) {
		float baseScale = entity instanceof LivingEntity living ? living.m_6134_() : 1f;
		// Model space faces the opposite way to entity space, hence 180 minus the yaw;
		// 0.017453292F turns degrees into radians. At yaw 0 the angle is pi, so c = -1, s = 0 and
		// both x and z flip sign.
		float rad = (180f - renderYaw(entity, partialTick)) * 0.017453292F;
		float c = (float) Math.cos(rad);
		float s = (float) Math.sin(rad);
		// This is a rotation about Y. Y itself is only scaled, never rotated.
		float x = c * point.x + s * point.z;
		float z = -s * point.x + c * point.z;

		// Scaling comes after rotation. The width scale covers both horizontal axes and the height
		// scale covers Y.
		return point.set(
				x * baseScale * this.widthScale,
				point.y * baseScale * this.heightScale,
				z * baseScale * this.widthScale);
	}

	/**
	 * Converts an entity-local vector into the entity's model-pixel space.
	 *
	 * @param entity      the entity whose render scale and yaw are applied
	 * @param partialTick the partial tick used to sample the render yaw
	 * @param offset      the vector to convert in place
	 * @return {@code offset}, converted in place
	 */
	public Vector3f entityToModel(Entity entity, float partialTick, Vector3f offset) {
		float baseScale = entity instanceof LivingEntity living ? living.m_6134_() : 1f;
		float sw = baseScale * this.widthScale;
		float sh = baseScale * this.heightScale;
		// A zero scale would divide by zero, so that axis collapses to 0 instead; a round trip
		// through modelToEntity then does not give back the input.
		float x = sw == 0f ? 0f : offset.x / sw;
		float y = sh == 0f ? 0f : offset.y / sh;
		float z = sw == 0f ? 0f : offset.z / sw;

		// This is the inverse of modelToEntity: the angle is negated and applied after unscaling,
		// which reverses that method's scale-after-rotate order.
		float rad = -(180f - renderYaw(entity, partialTick)) * 0.017453292F;
		float c = (float) Math.cos(rad);
		float s = (float) Math.sin(rad);
		return offset.set(c * x + s * z, y, -s * x + c * z);
	}

	/**
	 * Converts a world position into a model-space vector stored in {@code dest}.
	 */
	public Vector3f worldToModel(Entity entity, float partialTick, double x, double y, double z, Vector3f dest) {
		// The origin is sampled at the same partial tick as the yaw, so position and rotation come
		// from the same render frame.
		Vec3 origin = entity.m_20318_(partialTick);
		dest.set((float) (x - origin.f_82479_), (float) (y - origin.f_82480_), (float) (z - origin.f_82481_));
		return entityToModel(entity, partialTick, dest);
	}

	/**
	 * Converts a model-space point into a world position relative to the entity's interpolated position.
	 */
	public Vec3 modelToWorld(Entity entity, float partialTick, Vector3fc point) {
		// The copy leaves the caller's point unchanged, because modelToEntity works in place.
		Vector3f local = modelToEntity(entity, partialTick, new Vector3f(point));
		Vec3 origin = entity.m_20318_(partialTick);
		return origin.m_82520_(local.x, local.y, local.z);
	}
}
