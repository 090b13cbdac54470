package mod.azure.azurelib.core.molang.runtime;

/**
 * A string constant, the value a quoted {@code 'text'} argument takes. Its number is 0.
 *
 * @param text the string it writes
 */
public record AzMolangString(String text) implements MolangObjectValue {

    /**
     * @return 0, since a string has no number
     */
    @Override
    public double get() {
        // A string read as a number yields 0, so a string passed where a number is expected
        // behaves as 0.
        return 0;
    }

    /**
     * Writes the string into {@code out}.
     *
     * @param out the slot that receives the string
     */
    @Override
    public void evaluate(MolangSlot out) {
        // The slot's number is reset to 0 by setObject.
        out.setObject(text);
    }
}
