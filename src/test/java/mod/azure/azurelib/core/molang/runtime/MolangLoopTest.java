/*
 * Checks MolangLoop against a stub body that counts its runs and, from a chosen run on, writes a
 * signal into the frame all the tests share. Each case reads back both how many runs happened and
 * the signal left in the frame.
 */
package mod.azure.azurelib.core.molang.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mod.azure.azurelib.core.math.IValue;

import org.junit.jupiter.api.Test;

class MolangLoopTest {

    private final MolangFrame frame = new MolangFrame();
    /**
     * Reset by each call to loop and raised by the body, so it holds the run count of the latest
     * loop only.
     */
    private int runs;

    /** Runs a loop of {@code count} whose body counts its runs and raises {@code signal} on run {@code at}. */
    private int loop(double count, int signal, int at) {
        runs = 0;
        IValue body = () -> {
            // With at = 1 the signal is written on every run; a signal of 0 leaves the frame as
            // the loop would see it with no signal.
            if (++runs >= at) {
                frame.signal = signal;
            }
            return 0;
        };
        new MolangLoop(() -> count, body, frame).get();
        return runs;
    }

    @Test
    void runsTheFlooredCappedCount() {
        assertEquals(3, loop(3.7, 0, 1));
        // 5000 requested runs come out as exactly MAX_ITERATIONS, so the loop caps the count at
        // that constant.
        assertEquals(MolangLoop.MAX_ITERATIONS, loop(5000, 0, 1));
        assertEquals(0, loop(-2, 0, 1));
    }

    @Test
    void breakStopsAndContinueGoesOn() {
        // Signal 2 raised on run 2 stops the loop after 2 of 5 runs, and the loop clears it from
        // the frame.
        assertEquals(2, loop(5, 2, 2));
        assertEquals(0, frame.signal);
        // Signal 3 raised from run 1 on still lets all 5 runs happen, and it is cleared as well.
        assertEquals(5, loop(5, 3, 1));
        assertEquals(0, frame.signal);
    }

    @Test
    void returnLeavesTheSignalSet() {
        // Signal 1 stops after run 2 like signal 2, but unlike it stays in the frame for the
        // caller to see.
        assertEquals(2, loop(5, 1, 2));
        assertEquals(1, frame.signal);
    }
}
