package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

import net.minecraft.util.Mth;

/**
 * {@code loop(count, expression)}: re-evaluates {@code expression} {@code count}
 * times, capped at {@value MolangLoop#MAX_ITERATIONS} so a runaway loop
 * cannot hang the game. {@code break} / {@code continue} are signals carried
 * by the shared {@link MolangFrame}.
 */
public final class MolangLoop implements IValue {

    /** Upper bound on the number of iterations of a single loop. */
    public static final int MAX_ITERATIONS = 1024;

    /**
     * Read on every evaluation, so a non-constant count is re-evaluated each time the loop runs.
     */
    private IValue count;

    private IValue body;
    private final MolangFrame frame;

    public MolangLoop(IValue count, IValue body, MolangFrame frame) {
        this.count = count;
        this.body = body;
        this.frame = frame;
    }

    @Override
    public double get() {
        double raw = count.get();
        // NaN maps to zero iterations; otherwise the count is floored and clamped, so -3 gives 0
        // and 5000 gives 1024.
        int iterations = Double.isNaN(raw)
                ? 0
                : (int) Mth.m_14008_(Math.floor(raw), 0, MAX_ITERATIONS);
        // The signal is checked after each body evaluation, so the iteration that raises break or
        // continue always runs to its end.
        for (int i = 0; i < iterations; i++) {
            body.get();
            // "break" stops the loop entirely
            if (frame.signal == 2) {
                frame.signal = 0;
                break;
            }
            // "continue" just skips to the next iteration
            if (frame.signal == 3) {
                frame.signal = 0;
                continue;
            }
            // A "return" unwinds the loop without consuming the signal.
            if (frame.signal == 1) {
                // The signal stays set, so an enclosing loop or function sees the return as well.
                return 0;
            }
        }
        return 0;
    }

    @Override
    public IValue simplify() {
        // The frame is not simplified; count and body still share it after simplification.
        this.count = this.count.simplify();
        this.body = this.body.simplify();
        return this;
    }

    @Override
    public String toString() {
        return "loop(" + count + ", " + body + ")";
    }
}
