/*
 * Drives the console as an operator would, through press and toggle, and checks the Cpu state, the
 * store and the lamps. Normal mode runs go on the Runner thread. Each test therefore waits until
 * the Cpu is in step-by-step state and the thread has ended before it reads any result. The
 * program from addProgram sums 7 and 8 into word 202.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * The operator's console, the run thread and the trace.
 */
public class ConsoleTest extends MachineCase {

	// add the words 200 and 201 into 202, then halt
	void addProgram()
	{
		store(100, word(030, 200, 0, 004, 201), word(020, 202, 0, 077, 0));
		store(200, 7, 8);
	}

	boolean lit(char lamp)
	{
		// A lamp is lit when its Label's background is yellow. Its index is the letter's place in
		// Cpu.stateCode.
		return machine.keyboard.lamps[Cpu.stateCode.indexOf(lamp)].getBackground().equals(Color.yellow);
	}

	@Test
	public void switchesNeedTheBatteryAndKeysSetTheWordGenerator()
	{
		// Without the battery, Computer On leaves the computer bit clear.
		press("Computer On");
		assertFalse(cpu.TestState(Cpu.Computer_on_state));
		press("Battery On");
		press("Computer On");
		press("Battery Off");
		assertTrue(cpu.TestState(Cpu.Computer_on_state | Cpu.Battery_on_state));
		// The keys are named by their bit, so toggling "38" and "0" sets WG bits 38 and 0. A
		// second toggle of a key clears its bit again.
		toggle("38");
		toggle("0");
		assertEquals((1L << 38) | 1, cpu.WG);
		toggle("0");
		assertEquals(1L << 38, cpu.WG);
	}

	@Test
	public void normalModeRunsToItsHalt() throws Exception
	{
		addProgram();
		runFrom(100);
		waitForStop();
		// 7 + 8 = 15. The halt then leaves Obey mode set, Normal mode clear, and lamp S lit until
		// Reset.
		assertEquals(15, cpu.getMem(202));
		assertTrue(cpu.TestState(Cpu.Obey_mode_state));
		assertFalse(cpu.TestState(Cpu.Normal_mode_state));
		assertTrue(lit('S'));
		press("Reset");
		assertFalse(lit('S'));
		press("Operate");				// no mode is set after Reset, so nothing is obeyed
		assertEquals(204, cpu.SCR);
	}

	@Test
	public void obeyModeObeysOneInstruction()
	{
		addProgram();
		readFrom(100);
		press("Obey");
		press("Operate");				// the jump read from the word generator
		press("Operate");
		// Each Operate obeys one instruction, so only the first one, which takes word 200, has
		// run.
		assertEquals(7, cpu.ACC);
		assertEquals(201, cpu.SCR);
	}

	@Test
	public void selectedStopStopsAtTheWordAndGoesOn() throws Exception
	{
		addProgram();
		toggle("Selected Stop");
		// The keys hold 101, so with Selected Stop on, the run stops on reaching word 101. By then
		// the add has given 15 in ACC, but the store into 202 has not happened yet.
		cpu.setKeys(101);
		runFrom(100);
		waitForStop();
		assertEquals(202, cpu.SCR);
		assertEquals(15, cpu.ACC);
		assertEquals(0, cpu.getMem(202));
		// With the switch off, Operate goes on from the stop through the store and the halt.
		toggle("Selected Stop");
		press("Operate");
		waitForStop();
		assertEquals(15, cpu.getMem(202));
		assertTrue(cpu.TestState(Cpu.Obey_mode_state));
	}

	@Test
	public void manualDataStopsBeforeEachWordGeneratorRead() throws Exception
	{
		// With Manual Data on, the run stops before each 070 with WG busy. The keys set while it
		// waits, here 1234, reach word 200 through the store that follows.
		store(100, word(070, 0, 0, 020, 200), word(070, 0, 0, 077, 0));
		toggle("Manual Data");
		runFrom(100);
		waitForStop();
		assertTrue(cpu.TestState(Cpu.WG_busy_state));
		assertEquals(200, cpu.SCR);
		cpu.setKeys(1234);
		press("Operate");
		waitForStop();
		assertEquals(1234, cpu.getMem(200));
		assertEquals(202, cpu.SCR);
		press("Operate");
		waitForStop();
		assertTrue(cpu.TestState(Cpu.Obey_mode_state));
	}

	@Test
	public void traceGivesALinePerInstruction() throws Exception
	{
		addProgram();
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		cpu.setTrace(2, new PrintStream(trace, true));
		runFrom(100);
		waitForStop();
		String[] lines = trace.toString().split("\n");
		assertEquals(5, lines.length);	// the jump from the word generator, then four
		// The third trace line is the add in the second half of word 100. It shows 7, 8 and the
		// sum 15, each as 13 octal digits, which is 39 bits.
		assertTrue(lines[2], lines[2].matches(" *100\\+ +04 +201 - 0000000000007 0000000000010 0000000000017"));
	}

	@Test
	public void debugMessagesUpToTheLevelGoToStandardError()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setErr(new PrintStream(shown, true));
		try {
			// At level 7 the battery message and its OK are shown, but the level 8 message from a
			// key is not. System.err is restored in finally so that no later output is captured.
			machine.log.debugLevel = 7;
			press("Battery On");		// level 7
			toggle("3");				// level 8
		} finally {
			System.setErr(err);
		}
		assertEquals("Try to switch Battery on\n - OK\n", shown.toString());
	}
}
