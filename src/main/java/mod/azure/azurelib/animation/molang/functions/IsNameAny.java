/*
 * Compares the entity's name text with each argument and answers 1 on the first exact match.
 */
package mod.azure.azurelib.animation.molang.functions;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.entity.Entity;

/** {@code query.is_name_any(...)} - returns 1 if the entity's name matches one of the given candidates. */
public class IsNameAny extends AzQueryFunction {

	public IsNameAny(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 1;
	}

	@Override
	protected double evaluate(AzMolangQueryContext context) {
		Entity entity = context.entity();
		if (entity == null)
			return 0;

		String name = entity.m_7755_().getString();

		// Every argument from index 0 is a candidate, since no slot argument precedes them;
		// String.equals is case-sensitive and never matches a null argument.
		for (int i = 0; i < args.length; i++) {
			if (name.equals(stringArg(i)))
				return 1;
		}

		return 0;
	}

}
