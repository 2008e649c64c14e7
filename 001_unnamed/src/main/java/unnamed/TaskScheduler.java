package unnamed;

import java.util.ArrayList;

/** Holds tasks that are ticked together. */
public final class TaskScheduler {
	ArrayList tasks = new ArrayList();
	
	public TaskScheduler(World world) {
		// Creating a scheduler makes it the world's scheduler.
		world.scheduler = this;
	}

	public final void addTask(ScheduledTask task) {
		this.tasks.add(task);
	}
	
	public final void tickAll() {
		// Size is re-read each pass. A task removing itself shifts the next one into its slot, so
		// that one is not ticked this round.
		for (int i = 0; i < this.tasks.size(); ++i) {
			((ScheduledTask) this.tasks.get(i)).tick();
		}
	}
}
