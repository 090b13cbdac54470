package mod.azure.azurelib.render.item;

/**
 * The renderer of an animated item, registered for its item with {@link AzItemRendererRegistry}.
 */
public abstract class AzItemRenderer {
}
