package mod.azure.azurelib.socket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.layer.AzRenderLayer;

import org.jetbrains.annotations.Nullable;

/**
 * Renders content attached to bones and locators.
 *
 * <p>The layer hangs off the {@link AzRenderLayer#renderForBone} hook: it runs once per rendered bone
 * while that bone's transforms are on the stack. Sockets bound by locator are only checked on bones
 * that carry locators.</p>
 */
public class AzAttachmentLayer<K, T> implements AzRenderLayer<K, T> {
	/**
	 * Pairs a socket with its content so one socket may carry several attachments.
	 */
	private record Entry<T>(AzBoneSocket socket, AzAttachment<T> attachment) {
	}

	/**
	 * Bone-bound sockets, keyed by bone name.
	 */
	private final Map<String, List<Entry<T>>> byBone = new HashMap<>();

	/**
	 * Locator-bound sockets, keyed by locator name; a socket goes into this map or into byBone,
	 * never into both.
	 */
	private final Map<String, List<Entry<T>>> byLocator = new HashMap<>();

	/** Attach content to a socket. Sockets are drawn in the order they were attached. */
	public AzAttachmentLayer<K, T> attach(AzBoneSocket socket, AzAttachment<T> attachment) {
		Objects.requireNonNull(socket, "socket");
		Objects.requireNonNull(attachment, "attachment");

		final Entry<T> entry = new Entry<>(socket, attachment);
		// A locator takes precedence, so a socket with both a locator and a bone is indexed only
		// by its locator.
		if (socket.locator() != null) {
			this.byLocator.computeIfAbsent(socket.locator(), locator -> new ArrayList<>()).add(entry);
		} else {
			this.byBone.computeIfAbsent(socket.bone(), bone -> new ArrayList<>()).add(entry);
		}

		return this;
	}

	@Override
	public void preRender(AzRendererPipelineContext<K, T> context) {}

	//Attachments are drawn per bone, in renderForBone.
	@Override
	public void render(AzRendererPipelineContext<K, T> context) {}

	@Override
	public void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
		// Records whether any attachment ran, so the vertex consumer is only rebuilt when it may
		// have changed.
		boolean drew = false;
		final List<Entry<T>> byName = this.byBone.get(bone.getName());
		if (byName != null) {
			for (Entry<T> entry : byName) {
				renderAt(context, bone, null, entry);
			}
			// Set even for an empty list, which can only arise if an entry were removed.
			drew = true;
		}

		//Only bones that carry locators are checked against locator-bound sockets.
		if (!this.byLocator.isEmpty() && !bone.getLocators().isEmpty()) {
			for (AzBoneLocator locator : bone.getLocators().values()) {
				final List<Entry<T>> byLocatorName = this.byLocator.get(locator.name());
				if (byLocatorName == null) {
					continue;
				}

				for (Entry<T> entry : byLocatorName) {
					renderAt(context, bone, locator, entry);
				}
				drew = true;
			}
		}

		//An attachment may have switched the vertex consumer; restore the layer's buffer once
		//something was drawn.
		if (drew) {
			context.setVertexConsumer(context.multiBufferSource().m_6299_(context.renderType()));
		}
	}

	/**
	 * Each entry draws under its own pushed pose, so sockets on one bone do not stack their
	 * transforms.
	 */
	private void renderAt(AzRendererPipelineContext<K, T> context, AzBone bone, @Nullable AzBoneLocator locator, Entry<T> entry) {
		final PoseStack poseStack = context.poseStack();
		final AzBoneSocket socket = entry.socket();

		poseStack.m_85836_();
		try {
			//Move to the bone's pivot, converted from model units to blocks.
			poseStack.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);

			if (locator != null) {
				// Locator and socket offsets are summed before the mirror and scaling, and the
				// locator's rotation goes on before the socket's, so the socket is expressed
				// relative to the locator.
				place(poseStack, locator.offsetX() + socket.offsetX(), locator.offsetY() + socket.offsetY(), locator.offsetZ() + socket.offsetZ());
				rotate(poseStack, locator.rotationX(), locator.rotationY(), locator.rotationZ());
			} else {
				place(poseStack, socket.offsetX(), socket.offsetY(), socket.offsetZ());
			}
			rotate(poseStack, socket.rotationX(), socket.rotationY(), socket.rotationZ());

			entry.attachment().render(context, bone);
		} finally {
			poseStack.m_85849_();
		}
	}

	//Offsets are in model units (1 unit = 1/16 block); X is mirrored.
	private static void place(PoseStack poseStack, float x, float y, float z) {
		// A zero offset skips the translate call completely.
		if (x != 0 || y != 0 || z != 0) {
			poseStack.m_252880_(-x / 16f, y / 16f, z / 16f);
		}
	}

	//Rotations in degrees, applied Z, then Y, then X; Y and X are negated.
	private static void rotate(PoseStack poseStack, float x, float y, float z) {
		if (z != 0) {
			poseStack.m_252781_(Axis.f_252403_.m_252977_(z));
		}
		if (y != 0) {
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-y));
		}
		if (x != 0) {
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-x));
		}
	}
}
