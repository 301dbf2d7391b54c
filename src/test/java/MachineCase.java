import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;

/**
 * A started Machine for each test, driven from its console.
 */
abstract class MachineCase {
	Machine machine;
	Cpu cpu;

	@Before
	public void start()
	{
		machine = new Machine();
		cpu = machine.cpu;
	}

	@After
	public void close()
	{
		cpu.setObey();
		machine.printer.dispose();
		machine.plotter.dispose();
		machine.dispose();
	}

	// an instruction pair as the monitor shows it
	static long word(int f1, int n1, int b, int f2, int n2)
	{
		// F1 takes bits 38-33, N1 32-20, B 19, F2 18-13 and N2 12-0, the console's groups; the int
		// shifts for b and f2 stay below bit 31.
		return ((long)f1 << 33) | ((long)n1 << 20) | (b << 19) | (f2 << 13) | n2;
	}

	void press(String button)
	{
		// The handler runs on the test thread, not through the event queue.
		machine.keyboard.actionPerformed(new ActionEvent(machine.keyboard, 0, button));
	}

	// toggle(label) - click the console's check box with that label or, for a key, that bit
	void toggle(String name)
	{
		for (Component row : machine.keyboard.getComponents())
			for (Component c : ((Container)row).getComponents())
				if (c instanceof Checkbox && (name.equals(((Checkbox)c).getLabel()) || name.equals(c.getName()))) {
					Checkbox box = (Checkbox)c;
					box.setState(!box.getState());
					// setState sends no ItemEvent, so the handler is called by hand.
					machine.keyboard.itemStateChanged(new ItemEvent(box, 0, box, 0));
				}
	}

	void store(int address, long... words)
	{
		for (long w : words)
			cpu.setMem(address++, w);
	}

	// readFrom(address) - switch on and Read "40 address" from the word generator's F1 N1
	void readFrom(int address)
	{
		press("Battery On");
		press("Computer On");
		press("Read");
		// The low 20 bits, B, F2 and N2, keep what the keys held.
		cpu.setKeys(word(040, address, 0, 0, 0) | (cpu.WG & 0xFFFFF));
		press("Operate");
	}

	void runFrom(int address)
	{
		readFrom(address);
		press("Normal");
		press("Operate");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int ms = 0; !condition.getAsBoolean(); ms += 10) {
			// The condition is polled every 10 ms, and the test fails after ten seconds.
			assertTrue("timed out", ms < 10000);
			Thread.sleep(10);
		}
	}

	void waitForStop() throws InterruptedException
	{
		// Runner.going clears thread, so the run thread has also left its loop.
		waitFor(() -> cpu.TestState(Cpu.Step_by_step_state) && cpu.runthd.thread == null);
	}

	// obey(acc, op, n) - obey op with its operand n in word 100 and give ACC
	long obey(long acc, int op, long n)
	{
		cpu.ACC = acc;
		cpu.setMem(100, n);
		cpu.INSTREG = (op << 13) | 100;
		cpu.Emulate(1);
		return cpu.ACC;
	}
}
