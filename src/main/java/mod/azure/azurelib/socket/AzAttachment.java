package mod.azure.azurelib.socket;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;
import java.util.function.Function;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The content a socket carries.
 *
 * <p>An attachment is drawn from inside the render pipeline. The context at that point carries the
 * socket's transform, so an attachment draws at the origin and lets the socket place it.</p>
 *
 * <p>Two samples cover the common cases; anything else can be written directly against
 * {@link #render}.</p>
 */
@FunctionalInterface
public interface AzAttachment<T> {
	/**
	 * Draw the attachment. The context's pose stack is already positioned at the socket.
	 */
	void render(AzRendererPipelineContext<?, T> context, AzBone bone);

	/** An item drawn the way a held item is. */
	static <T> AzAttachment<T> item(Function<T, ItemStack> stack, ItemDisplayContext displayContext) {
		// Both arguments are checked when the attachment is built, so a null shows up at
		// registration rather than on the first frame.
		Objects.requireNonNull(stack, "stack");
		Objects.requireNonNull(displayContext, "displayContext");
		return (context, bone) -> {
			final T animatable = context.animatable();
			final ItemStack item = stack.apply(animatable);
			// A null or empty stack draws nothing, so the function may return null while there is
			// nothing to show.
			if (item == null || item.m_41619_()) {
				return;
			}

			final ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
			// Living entities go through the entity-aware overload, which passes the entity's own
			// level and id as the seed.
			if (animatable instanceof LivingEntity living) {
				itemRenderer.m_269491_(living, item, displayContext, false, context.poseStack(), context.multiBufferSource(), living.m_9236_(), context.packedLight(), context.packedOverlay(), living.m_19879_());
			} else {
				// Other animatables use the client level and their hash code as the seed, so the
				// same object always gets the same seed.
				itemRenderer.m_269128_(item, displayContext, context.packedLight(), context.packedOverlay(), context.poseStack(), context.multiBufferSource(), Minecraft.m_91087_().f_91073_, animatable.hashCode());
			}
		};
	}

	/** A block drawn at the socket, centred on it. */
	static <T> AzAttachment<T> block(Function<T, BlockState> state) {
		Objects.requireNonNull(state, "state");
		return (context, bone) -> {
			final BlockState blockState = state.apply(context.animatable());
			// A null state skips the draw, letting the function switch the block off per frame.
			if (blockState == null) {
				return;
			}

			final PoseStack poseStack = context.poseStack();

			// Push and pop pair up so the shift and scale do not leak into later attachments on
			// the same socket.
			poseStack.m_85836_();
			// The shift comes before the half scale, so in the block's scaled space it is half a
			// block, which centres the unit block on the socket origin.
			poseStack.m_252880_(-0.25f, -0.25f, -0.25f);
			poseStack.m_85841_(0.5f, 0.5f, 0.5f);

			Minecraft.m_91087_().m_91289_().m_110912_(blockState, poseStack, context.multiBufferSource(), context.packedLight(), OverlayTexture.f_118083_);
			poseStack.m_85849_();
		};
	}
}
