package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

/**
 * A value whose result is an object (such as a string) rather than a number. Readers that want
 * the object call {@link #evaluate(MolangSlot)}; {@link #get()} still gives a number.
 */
public interface MolangObjectValue extends IValue {

    /**
     * Computes this value and writes the resulting object into {@code out}.
     *
     * @param out the slot that receives the object
     */
    void evaluate(MolangSlot out);
}
