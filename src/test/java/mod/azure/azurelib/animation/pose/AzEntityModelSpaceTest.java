/*
 * Checks that AzEntityModelSpace's modelToWorld and worldToModel undo each other for an entity
 * that is moved, scaled and turned. A model point goes to world space at partial tick 0, is
 * checked for height, then comes back to model space within a small tolerance.
 */
package mod.azure.azurelib.animation.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class AzEntityModelSpaceTest {
	private final LivingEntity entity = new LivingEntity(
			new EntityType<>(new ResourceLocation("test", "mob"), 8, 1f, 2f), new Level(true));

	@Test
	void modelToWorldAndWorldToModelUndoEachOther() {
		// The entity stands at (3, 64, -2) with scale 2.
		entity.m_20343_(3d, 64d, -2d);
		entity.f_19854_ = 3d;
		entity.f_19855_ = 64d;
		entity.f_19856_ = -2d;
		entity.scale = 2f;
		entity.f_20884_ = entity.f_20883_ = 30f;
		AzEntityModelSpace space = AzEntityModelSpace.scaled(1.5f, 0.5f);
		Vector3fc point = new Vector3f(4f, 10f, -6f);

		Vec3 world = space.modelToWorld(entity, 0f, point);
		// Model Y 10 is expected to land exactly 10 blocks above the entity's Y of 64.
		assertEquals(64d + 10d, world.f_82480_, 1e-5d);
		Vector3f back = space.worldToModel(entity, 0f, world.f_82479_, world.f_82480_, world.f_82481_,
				new Vector3f());
		// The 1e-4 tolerance allows for float rounding across both transforms.
		assertTrue(back.equals(point, 1e-4f), "round trip gave " + back);
	}
}
