package mod.azure.azurelib.core.math;

/**
 * A value in a Molang expression: a number that is computed each time it is read.
 */
public interface IValue {

    /**
     * Computes this value.
     *
     * @return the value's number
     */
    double get();

    /**
     * Gives an equivalent value that is cheaper to compute. By default the value is already as
     * simple as it gets and returns itself.
     *
     * @return the simplified value (this one by default)
     */
    default IValue simplify() {
        // Callers use the returned value in place of this one. Returning this is always a valid
        // result.
        return this;
    }
}
