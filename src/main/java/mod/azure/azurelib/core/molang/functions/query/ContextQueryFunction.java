package mod.azure.azurelib.core.molang.functions.query;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.jetbrains.annotations.Nullable;

/**
 * A query function evaluated against the {@link MolangQueryContext} of the evaluation running on
 * the current thread.
 */
public abstract class ContextQueryFunction implements IValue {

    /** The function's arguments, in call order. */
    protected final IValue[] args;

    /**
     * @param values       the arguments
     * @param functionName the name the function was called by, used in the error message
     * @throws Exception when there are fewer arguments than {@link #getRequiredArguments()}
     */
    protected ContextQueryFunction(IValue[] values, String functionName) throws Exception {
        // This constructor calls getRequiredArguments, so an override must not read the subclass's
        // own fields, which are not assigned yet. More arguments than the minimum are accepted.
        if (values.length < getRequiredArguments()) {
            throw new Exception("Function " + functionName + " needs at least " + getRequiredArguments()
                    + " arguments, got " + values.length);
        }
        // The array is stored as given, not copied.
        this.args = values;
    }

    /**
     * @return the least number of arguments the function takes (0 unless overridden)
     */
    public int getRequiredArguments() {
        return 0;
    }

    /**
     * Evaluates the function against the current thread's context.
     *
     * @return the function's result
     */
    @Override
    public double get() {
        // The context is read at evaluation time, not captured at construction. One instance
        // therefore serves every evaluation, and a call outside run() passes null.
        return evaluate(MolangQueryContext.current());
    }

    /**
     * Computes the function's result.
     *
     * @param context the context of the running evaluation, or {@code null} outside one
     * @return the result
     */
    protected abstract double evaluate(@Nullable MolangQueryContext context);

    /**
     * Evaluates argument {@code index} into {@code slot}: an object value writes its object, any
     * other value its number.
     */
    protected void argInto(int index, MolangSlot slot) {
        // There is no bounds check. An index is guaranteed present only below
        // getRequiredArguments.
        IValue arg = args[index];
        if (arg instanceof MolangObjectValue object) {
            object.evaluate(slot);
        } else {
            slot.setNumber(arg.get());
        }
    }

    /**
     * @return the string argument {@code index} evaluates to, or {@code null} when it holds no string
     */
    @Nullable
    protected String stringArg(int index) {
        // A plain numeric argument gives null here. A new slot per call means no earlier value can
        // leak into the result.
        if (!(args[index] instanceof MolangObjectValue object)) {
            return null;
        }
        MolangSlot slot = new MolangSlot();
        object.evaluate(slot);
        return slot.string();
    }

    /**
     * @return argument {@code index}'s number as a hand (0 main, 1 off), or {@code fallback} when
     *         the argument is absent
     */
    protected int handArg(int index, int fallback) {
        // The cast truncates toward zero, so 1.9 becomes 1. Only an absent argument falls back.
        // Any number that is present passes through unchecked.
        return index < args.length ? (int) args[index].get() : fallback;
    }
}
