package mod.azure.azurelib.core.molang;

import org.jetbrains.annotations.Nullable;

/**
 * The context query functions read while a Molang expression is evaluated. The context is per
 * thread: {@link #run(Runnable)} makes it current for the duration of one evaluation, and
 * {@link #current()} gives it to the functions evaluated there.
 */
public class MolangQueryContext {

    /**
     * A ThreadLocal keeps evaluations on different threads from seeing each other's context.
     */
    private static final ThreadLocal<MolangQueryContext> CURRENT = new ThreadLocal<>();

    /**
     * @return the context of the evaluation running on this thread, or {@code null} outside one
     */
    @Nullable
    public static MolangQueryContext current() {
        return CURRENT.get();
    }

    /**
     * Runs {@code evaluation} with this context as the current one, then puts back whatever context
     * was current before (also when the evaluation throws), so evaluations may nest.
     *
     * @param evaluation the evaluation to run
     */
    public void run(Runnable evaluation) {
        // The previous context is saved so that a nested run restores the outer context instead of
        // clearing it.
        MolangQueryContext previous = CURRENT.get();
        CURRENT.set(this);
        try {
            evaluation.run();
        } finally {
            if (previous == null) {
                // remove is used rather than set(null), so the thread holds no entry once the
                // outermost evaluation ends.
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }
}
