/*
 * Checks that the item in the first argument's slot carries every tag listed after it, stopping at
 * the first missing tag.
 */
package mod.azure.azurelib.animation.molang.functions;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.equipped_item_all_tags(slot, tag...)} - returns 1 if the equipped stack carries every
 * listed tag, else 0.
 */
public class EquippedItemAllTags extends AzQueryFunction {

	public EquippedItemAllTags(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 2;
	}

	@Override
	protected double evaluate(AzMolangQueryContext context) {
		// An unrecognised slot name resolves to null, so itemIn returns its empty stack and the
		// query yields 0.
		ItemStack stack = itemIn(context, slotArg(0, null));
		if (stack.m_41619_())
			return 0;

		for (int i = 1; i < args.length; i++) {
			if (!hasItemTag(stack, stringArg(i)))
				return 0;
		}

		return 1;
	}

}
