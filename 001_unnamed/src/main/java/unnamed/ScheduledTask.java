package unnamed;

public abstract class ScheduledTask {
	private TaskScheduler scheduler;
	
	/**
	 * The constructor does not add the task. It must be added with addTask on this same scheduler,
	 * or remove() has no effect.
	 */
	public ScheduledTask(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	/** Called each time the scheduler runs its tasks. */
	public abstract void tick();
	
	public final void remove() {
		scheduler.tasks.remove(this);
	}
}
