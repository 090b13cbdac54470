package mod.azure.azurelib.render.layer;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;

/**
 * A layer of a renderer: extra drawing hooked into the render pass.
 *
 * @param <K> the animator's key type
 * @param <T> the animatable being rendered
 */
public interface AzRenderLayer<K, T> {

    /**
     * Called before the model is drawn.
     *
     * @param context this frame's render state
     */
    void preRender(AzRendererPipelineContext<K, T> context);

    /**
     * Called after the model is drawn.
     *
     * @param context this frame's render state
     */
    void render(AzRendererPipelineContext<K, T> context);

    /**
     * Called for each drawn bone while that bone's transforms are on the pose stack.
     *
     * @param context this frame's render state
     * @param bone    the bone being drawn
     */
    void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone);
}
