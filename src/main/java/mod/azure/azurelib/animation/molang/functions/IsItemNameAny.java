package mod.azure.azurelib.animation.molang.functions;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.is_item_name_any(slot, ..., "minecraft:x", ...)} - returns 1 only if the equipped
 * item's id matches one of the ids listed from the third argument on. The second argument is not
 * used for matching.
 */
public class IsItemNameAny extends AzQueryFunction {

	public IsItemNameAny(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		// Three arguments ensure at least one id follows the slot and the unused second argument.
		return 3;
	}

	@Override
	protected double evaluate(AzMolangQueryContext context) {
		ItemStack stack = itemIn(context, slotArg(0, null));
		if (stack.m_41619_())
			return 0;

		// Ids start at argument 2, so argument 1 is never compared.
		for (int i = 2; i < args.length; i++) {
			if (isItemNamed(stack, stringArg(i)))
				return 1;
		}

		return 0;
	}

}
