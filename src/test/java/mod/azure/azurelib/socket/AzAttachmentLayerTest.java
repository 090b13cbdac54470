/*
 * Renders an AzAttachmentLayer holding two attachments, an item on the arm bone and a block at a
 * locator on the body bone, into a Buffers source that records each vertex's position and normal
 * per render type. The test shows an attachment is drawn only when its own bone is rendered, at
 * its socket's place and facing, and that the context's vertex consumer and the pose stack are
 * left as the layer found them.
 */
package mod.azure.azurelib.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;
import mod.azure.azurelib.render.AzRendererPipelineContext;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class AzAttachmentLayerTest {
	@Test
	void drawsEachAttachmentAtItsSocketWhenItsBoneIsReached() {
		// The body carries a locator named "muzzle" at offset (2, 0, 1), turned 90 degrees about
		// Y.
		AzBone body = new AzBone(null, "body", 0, 12, 0, 0, 0, 0, new AzBoneLocator("muzzle", 2, 0, 1, 0, 90, 0));
		// The arm is a child of the body with its pivot at (2, 10, 0).
		AzBone arm = new AzBone(body, "arm", 2, 10, 0, 0, 0, 0);
		AzAttachmentLayer<Object, LivingEntity> layer = new AzAttachmentLayer<Object, LivingEntity>()
				.attach(new AzBoneSocket("arm", null, 4, 0, 0, 90, 0, 0, null), AzAttachment.item(entity -> new ItemStack(new Item()), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND))
				.attach(new AzBoneSocket(null, "muzzle", 0, 4, 0, 0, 0, 0, null), AzAttachment.block(entity -> new BlockState()));

		Buffers buffers = new Buffers();
		PoseStack poseStack = new PoseStack();
		RenderType modelType = new RenderType("model", VertexFormat.Mode.QUADS, false);
		LivingEntity entity = new LivingEntity(new EntityType<>(new ResourceLocation("test", "thing"), 8, 1, 1), new Level(true));
		AzRendererPipelineContext<Object, LivingEntity> context = new AzRendererPipelineContext<>();
		context.populate(entity, poseStack, buffers, modelType, 0xF000F0, 0);
		PoseStack.Pose before = poseStack.m_85850_();
		// The matrix is copied, so the final check compares against its values from before
		// rendering.
		Matrix4f beforeMatrix = new Matrix4f(before.m_252922_());

		// Cleared first, so the later assertSame shows the layer left the model type's consumer in
		// the context.
		context.setVertexConsumer(null);
		layer.renderForBone(context, arm);
		// The block's locator sits on the body, so rendering the arm draws nothing for it.
		assertNull(buffers.drawn.get(BlockRenderDispatcher.RENDER_TYPE));
		// Pivot (2, 10, 0) plus the mirrored offset (4, 0, 0), in blocks; the socket's X 90 degrees turns the item face up.
		assertQuad(buffers.drawn.get(ItemRenderer.RENDER_TYPE), new Vector3f(-2 / 16f, 10 / 16f, 0), new Vector3f(0, 1, 0));
		assertSame(buffers.m_6299_(modelType), context.vertexConsumer());

		layer.renderForBone(context, body);
		// Pivot (0, 12, 0) plus the mirrored locator and socket offsets (2, 4, 1); the locator's Y 90 degrees turns it.
		assertQuad(buffers.drawn.get(BlockRenderDispatcher.RENDER_TYPE), new Vector3f(-2 / 16f, 16 / 16f, 1 / 16f), new Vector3f(-1, 0, 0));
		// Still the one item quad drawn for the arm: rendering the body does not draw the arm's
		// item again.
		assertEquals(8, buffers.drawn.get(ItemRenderer.RENDER_TYPE).size());
		// The same pose entry with the same matrix means the layer's changes to the stack are
		// undone once it returns.
		assertSame(before, poseStack.m_85850_());
		assertEquals(beforeMatrix, poseStack.m_85850_().m_252922_());
	}

	/** One quad's four positions and normals: their centroid and normal. */
	private static void assertQuad(List<Vector3f> drawn, Vector3f centroid, Vector3f normal) {
		// Eight entries: four vertices, each recorded as a position followed by its normal.
		assertEquals(8, drawn.size());
		Vector3f sum = new Vector3f();
		// Even indices are positions and odd ones normals, so stepping by 2 visits each vertex
		// once.
		for (int i = 0; i < 8; i += 2) {
			sum.add(drawn.get(i));
			assertEquals(0, drawn.get(i + 1).distance(normal), 1e-5f, () -> "normal " + drawn.get(1));
		}
		assertEquals(0, sum.div(4).distance(centroid), 1e-5f, () -> "centroid " + sum);
	}

	/** Keeps one consumer per render type, recording each vertex's position and normal. */
	private static final class Buffers implements MultiBufferSource {
		/**
		 * Filled by the consumers and read by the test's assertions, one list per render type.
		 */
		final Map<RenderType, List<Vector3f>> drawn = new HashMap<>();
		private final Map<RenderType, VertexConsumer> consumers = new HashMap<>();

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			// computeIfAbsent hands back the same consumer for a type on every call, which the
			// test's assertSame against the context depends on.
			return consumers.computeIfAbsent(type, key -> new VertexConsumer() {
				// The type's list is created together with its consumer, so a type never asked for
				// has no entry and reads as null.
				private final List<Vector3f> out = drawn.computeIfAbsent(key, k -> new ArrayList<>());

				@Override
				public VertexConsumer m_5483_(double x, double y, double z) {
					out.add(new Vector3f((float) x, (float) y, (float) z));
					return this;
				}

				@Override
				public VertexConsumer m_5601_(float x, float y, float z) {
					out.add(new Vector3f(x, y, z));
					return this;
				}

				@Override
				public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
					return this;
				}

				@Override
				public VertexConsumer m_7421_(float u, float v) {
					return this;
				}

				@Override
				public VertexConsumer m_7122_(int u, int v) {
					return this;
				}

				@Override
				public VertexConsumer m_7120_(int u, int v) {
					return this;
				}

				@Override
				public void m_5752_() {}

				@Override
				public void m_7404_(int red, int green, int blue, int alpha) {}

				@Override
				public void m_141991_() {}
			});
		}
	}
}
