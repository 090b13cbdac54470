package mod.azure.azurelib.core.molang.runtime;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the value of one argument: either a number or an object (such as a string). Setting one
 * kind replaces the other.
 */
public final class MolangSlot {

    /**
     * A new slot starts empty: number 0 and no object.
     */
    private double number;

    @Nullable
    private Object object;

    /**
     * @return the held number; 0 when the slot holds an object or nothing
     */
    public double number() {
        return number;
    }

    /**
     * @return the held string, or {@code null} when the slot holds no string
     */
    @Nullable
    public String string() {
        // A held object that is not a String also gives null, the same as an empty slot.
        return object instanceof String text ? text : null;
    }

    /**
     * Makes the slot hold {@code value}, dropping any number.
     *
     * @param value the object to hold
     */
    public void setObject(@Nullable Object value) {
        this.object = value;
        // The number is reset so that number() reads 0 while an object is held.
        this.number = 0;
    }

    /**
     * Makes the slot hold {@code value}, dropping any object.
     *
     * @param value the number to hold
     */
    public void setNumber(double value) {
        this.number = value;
        // The object is dropped so that string() reads null while a number is held.
        this.object = null;
    }

    /**
     * Empties the slot: no object and the number 0.
     */
    public void clear() {
        this.number = 0;
        this.object = null;
    }
}
