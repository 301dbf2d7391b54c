/**
 * Runner - the run thread of Normal mode: it obeys instructions until the Cpu stops
 */
class Runner implements Runnable {
	Cpu cpu;
	Thread thread;		// the thread of the run, null while none runs
	boolean running;

	Runner(Cpu cpu)
	{
		this.cpu = cpu;
	}

	// start() - begin a run, or go on from the stop that ended the last one
	synchronized void start()
	{
		cpu.SetState(0, Cpu.Step_by_step_state);
		running = true;
		// going() clears thread under this lock, so start either finds the old thread, which then
		// sees running and goes on, or starts a new one; never two.
		if (thread == null) {
			thread = new Thread(this, "Runner");
			thread.start();
		}
	}

	synchronized void stop()
	{
		running = false;
	}

	// going() - whether the run goes on; the run ends here, under the lock that start takes
	synchronized boolean going()
	{
		if (running && cpu.TestState(Cpu.Normal_mode_state) && !cpu.TestState(Cpu.Step_by_step_state))
			return true;
		thread = null;
		return false;
	}

	public void run()
	{
		while (going()) {
			cpu.Emulate(0);
			if (cpu.TestState(Cpu.Busy_state))
				cpu.machine.pause(1);		// a device is busy: wait a moment and try again
		}
		// The lamps are set once, after the run has ended.
		cpu.kbstate = cpu.state & Cpu.Lamp_states;
		cpu.machine.keyboard.setLamps(cpu.kbstate);
		cpu.machine.repaint();
	}
}
