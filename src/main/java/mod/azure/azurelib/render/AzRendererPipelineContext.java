package mod.azure.azurelib.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * One frame's render state, shared by the render pass with its {@link mod.azure.azurelib.render.layer.AzRenderLayer
 * layers}. The render pass fills it with {@link #populate} at the start of each frame, so one context serves every
 * frame of a renderer.
 *
 * @param <K> the animator's key type
 * @param <T> the animatable being rendered
 */
public class AzRendererPipelineContext<K, T> {

    /**
     * Every field stays null or zero until populate is first called.
     */
    private T animatable;

    private PoseStack poseStack;

    private MultiBufferSource multiBufferSource;

    private RenderType renderType;

    private VertexConsumer vertexConsumer;

    private int packedLight;

    private int packedOverlay;

    /**
     * Fills the context for one frame. The vertex consumer starts as the buffer's consumer for {@code renderType}.
     *
     * @param animatable        the animatable being rendered
     * @param poseStack         the pose stack the frame draws with
     * @param multiBufferSource the buffers the frame draws into
     * @param renderType        the render type of the animatable's model
     * @param packedLight       the packed light
     * @param packedOverlay     the packed overlay
     */
    public void populate(T animatable, PoseStack poseStack, MultiBufferSource multiBufferSource, RenderType renderType, int packedLight, int packedOverlay) {
        this.animatable = animatable;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.renderType = renderType;
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
        // Fetched after the other fields are set. It also discards any consumer a layer swapped in
        // during the previous frame.
        this.vertexConsumer = multiBufferSource.m_6299_(renderType);
    }

    /**
     * Returns the animatable being rendered.
     *
     * @return the animatable being rendered
     */
    public T animatable() {
        return animatable;
    }

    /**
     * Returns the pose stack, positioned wherever the render pass currently is.
     *
     * @return the pose stack
     */
    public PoseStack poseStack() {
        // This is the same stack the render pass draws with, not a copy, so pushes and pops on it
        // move the pass as well.
        return poseStack;
    }

    /**
     * Returns the buffers the frame draws into.
     *
     * @return the buffers the frame draws into
     */
    public MultiBufferSource multiBufferSource() {
        return multiBufferSource;
    }

    /**
     * Returns the render type of the animatable's model.
     *
     * @return the render type of the animatable's model
     */
    public RenderType renderType() {
        return renderType;
    }

    /**
     * Returns the vertex consumer the model is drawn with.
     *
     * @return the vertex consumer the model is drawn with
     */
    public VertexConsumer vertexConsumer() {
        return vertexConsumer;
    }

    /**
     * Replaces the vertex consumer the model is drawn with, for example after a layer drew into another buffer.
     *
     * @param vertexConsumer the new vertex consumer
     */
    public void setVertexConsumer(VertexConsumer vertexConsumer) {
        // The replacement lasts until the next populate.
        this.vertexConsumer = vertexConsumer;
    }

    /**
     * Returns the packed light.
     *
     * @return the packed light
     */
    public int packedLight() {
        return packedLight;
    }

    /**
     * Returns the packed overlay.
     *
     * @return the packed overlay
     */
    public int packedOverlay() {
        return packedOverlay;
    }
}
