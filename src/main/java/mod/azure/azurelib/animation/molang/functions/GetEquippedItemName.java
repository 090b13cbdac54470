/*
 * Supplies its result as a string object written into a MolangSlot, while the numeric evaluate
 * always returns 0.
 */
package mod.azure.azurelib.animation.molang.functions;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Writes the path of the item held in the given hand, or an empty string if there is none. */
public class GetEquippedItemName extends AzQueryFunction implements MolangObjectValue {

	public GetEquippedItemName(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	protected double evaluate(AzMolangQueryContext context) {
		return 0;
	}

	@Override
	public void evaluate(MolangSlot out) {
		// The context comes from MolangQueryContext.current() rather than a parameter, and any
		// other context type writes an empty string.
		if (MolangQueryContext.current() instanceof AzMolangQueryContext context) {
			int hand = handArg(0, 0);
			// Unlike slotArg, only 0 and 1 are accepted: hand 2 gives a null slot, so itemIn
			// returns its empty stack and an empty string is written.
			EquipmentSlot slot = hand == 1 ? EquipmentSlot.OFFHAND : (hand == 0 ? EquipmentSlot.MAINHAND : null);
			ItemStack stack = itemIn(context, slot);

			out.setObject(stack.m_41619_() ? "" : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_());
		} else {
			out.setObject("");
		}
	}

}
