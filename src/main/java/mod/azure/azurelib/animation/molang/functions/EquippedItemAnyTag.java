/*
 * Checks whether the item in the first argument's slot carries at least one tag listed after it,
 * returning on the first match.
 */
package mod.azure.azurelib.animation.molang.functions;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.equipped_item_any_tag(slot, tag...)} - returns 1 if the equipped stack carries any
 * of the listed tags, else 0.
 */
public class EquippedItemAnyTag extends AzQueryFunction {

	public EquippedItemAnyTag(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 2;
	}

	@Override
	protected double evaluate(AzMolangQueryContext context) {
		ItemStack stack = itemIn(context, slotArg(0, null));
		if (stack.m_41619_())
			return 0;

		// With an item tagged only #b, arguments (slot, "#a", "#b") miss at index 1 and return 1
		// at index 2.
		for (int i = 1; i < args.length; i++) {
			if (hasItemTag(stack, stringArg(i)))
				return 1;
		}

		return 0;
	}

}
