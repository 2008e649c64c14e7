/*
 * Task that removes itself from its scheduler on its fifteenth tick, counting ticksLeft down from
 * 15.
 */
package unnamed;

public final class CountdownTask extends ScheduledTask {
	private int ticksLeft = 15;
	
	public CountdownTask(TaskScheduler scheduler) {
		super(scheduler);
	}

	@Override public final void tick() {
		--this.ticksLeft;
		if (ticksLeft <= 0) {
			this.remove();
		}
	}
}
