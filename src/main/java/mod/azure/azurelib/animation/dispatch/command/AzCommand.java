package mod.azure.azurelib.animation.dispatch.command;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * An animation command: tells one named controller of an animator to play an animation.
 *
 * <pre>{@code
 * AzCommand.create("base", "attack").sendForItem(player, stack);
 * }</pre>
 */
public final class AzCommand {

    private final String controller;

    private final String animation;

    /**
     * Private; commands are made with create.
     */
    private AzCommand(String controller, String animation) {
        this.controller = controller;
        this.animation = animation;
    }

    /**
     * Creates a command that has {@code controller} play {@code animation}.
     *
     * @param controller the controller name
     * @param animation  the animation name
     * @return the command
     */
    public static AzCommand create(String controller, String animation) {
        return new AzCommand(controller, animation);
    }

    /**
     * Sends the command to the animator of an item stack, found by the stack's {@code az_id}. A stack without an
     * animator is left alone.
     *
     * @param entity the entity holding the stack
     * @param stack  the stack whose animator plays the animation
     */
    public void sendForItem(Entity entity, ItemStack stack) {
        // A stack with no az_id is looked up by identity, so only that exact stack object's
        // animator is found.
        AzAnimator<Object, ItemStack> animator = AzAnimatorAccessor.getOrNull(stack);
        if (animator != null) {
            // Replaces whatever this controller was last told to play.
            animator.play(controller, animation);
        }
    }
}
