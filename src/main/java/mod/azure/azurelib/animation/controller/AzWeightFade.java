package mod.azure.azurelib.animation.controller;

/**
 * A linear fade of a blend weight over a length in ticks. The fade's clock starts at the first {@link #update}
 * after {@link #start}; once the length has passed, the fade gives its target and turns inactive.
 */
public final class AzWeightFade {
	private double from;
	private double to;
	private double lengthTicks;
	/**
	 * NaN until the first update after start, which fixes the fade's start time.
	 */
	private double startTime = Double.NaN;
	private boolean active;

	/**
	 * Starts a fade, replacing any running one.
	 *
	 * @param from        the weight at the start of the fade
	 * @param to          the weight at the end of the fade
	 * @param lengthTicks the fade length in ticks
	 */
	public void start(double from, double to, double lengthTicks) {
		this.from = from;
		this.to = to;
		this.lengthTicks = lengthTicks;
		// Cleared so the clock restarts at the next update, rather than keeping the previous
		// fade's start time.
		this.startTime = Double.NaN;
		this.active = true;
	}

	/**
	 * Stops the fade where it is.
	 */
	public void cancel() {
		this.active = false;
	}

	/**
	 * Returns whether a fade is running.
	 *
	 * @return {@code true} until the fade has finished or been cancelled
	 */
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Advances the fade to the given animation time and returns the weight there.
	 *
	 * @param animTime the animation time in ticks
	 * @return the faded weight; the target once the length has passed
	 */
	public double update(double animTime) {
		if (!this.active) {
			// Once inactive, whether finished, cancelled or never started, the target is returned.
			return this.to;
		}
		if (Double.isNaN(this.startTime)) {
			this.startTime = animTime;
		}
		// Time going back before the start holds the fade at its start value.
		double progress = Math.max(0d, (animTime - this.startTime) / this.lengthTicks);
		if (progress >= 1d) {
			this.active = false;
			return this.to;
		}
		// Example: fading 0 to 1 over 10 ticks, first updated at 100. At 104 this gives 0.4; at
		// 110 it gives 1 and the fade turns inactive.
		return this.from + (this.to - this.from) * progress;
	}

}
