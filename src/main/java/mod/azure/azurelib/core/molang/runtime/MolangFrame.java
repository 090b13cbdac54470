package mod.azure.azurelib.core.molang.runtime;

/**
 * State shared by the values of one Molang expression while it runs: the control-flow signal that
 * {@code return}, {@code break} and {@code continue} raise and that {@link MolangLoop} reads and
 * clears.
 */
public final class MolangFrame {

    /**
     * The pending control-flow signal: 0 none, 1 return, 2 break, 3 continue.
     */
    public int signal;
}
