/*
 * Builds binary tapes in the reader's format, loads them and runs the initial instructions from
 * word 0, then checks where the words landed. The punch test obeys 074 instructions and saves what
 * the punch kept. It then reads the file back through the reader, so both ends use one row per
 * byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Paper tape in through the initial instructions, and out through the punch.
 */
public class TapeTest extends MachineCase {

	// a binary tape: blank rows, then eight rows a word, the first 16 plus the top four bits
	static byte[] tape(long... words)
	{
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		rows.write(0);
		rows.write(0);
		for (long w : words) {
			// Each row carries five bits. A word's first row holds bits 38-35 plus 16, and seven
			// more rows carry the other 35 bits, so 96 gives 16, 0, 0, 0, 0, 0, 3, 0.
			rows.write(16 + (int)(w >> 35));
			for (int shift = 30; shift >= 0; shift -= 5)
				rows.write((int)(w >> shift) & 0x1F);
		}
		return rows.toByteArray();
	}

	@Test
	public void initialInstructionsReadATape() throws Exception
	{
		// The last word has all 39 bits set, so every one of its rows is 31.
		long[] program = {word(030, 200, 0, 004, 201), word(020, 202, 1, 077, 0), 0x7FFFFFFFFFL};
		File file = File.createTempFile("tape", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), tape(96, program[0], program[1], program[2]));
		machine.reader.load(file);
		runFrom(0);
		// Once the tape is used up the reader is not ready, so the run sits in the busy state
		// instead of stopping.
		waitFor(() -> cpu.TestState(Cpu.Busy_state) && !machine.reader.tapeReady());
		for (int i = 0; i < program.length; i++)
			assertEquals(program[i], cpu.CORE_STORE[100 + i]);
		assertEquals(99, cpu.getMem(4));
		waitFor(() -> machine.keyboard.lamps[2].getBackground().equals(java.awt.Color.yellow));
		assertTrue(cpu.TestState(Cpu.Normal_mode_state));
	}

	@Test
	public void punchedRowsAreSavedAndReadBack() throws Exception
	{
		store(100, word(074, 1, 0, 074, 2), word(074, 3, 0, 074, 4), word(074, 5, 0, 077, 0));
		runFrom(100);
		waitForStop();
		File file = File.createTempFile("punched", ".bin");
		file.deleteOnExit();
		machine.punch.save(file);
		// The punch keeps each row as one byte, in the order punched.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(file.toPath()));
		machine.reader.load(file);
		// tapeRead gives back each code in turn, and tapeReady turns false after the last row.
		for (int code = 1; code <= 5; code++)
			assertEquals(code, machine.reader.tapeRead());
		assertFalse(machine.reader.tapeReady());
	}
}
