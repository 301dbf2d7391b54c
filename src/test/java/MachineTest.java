/*
 * Exercises the main window through the listeners that Machine puts on the monitor, so keys and
 * clicks take the same route as real input. The tests read the monitor's view address, its marks
 * and its store map from its fields. A paint into an image checks the highlight on the current
 * word.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * The start, the main window and the store monitor.
 */
public class MachineTest extends MachineCase {

	void key(int code)
	{
		// Calls each listener directly, so Machine's adapter passes the key code to
		// monitor.keyDown without any window needing focus.
		for (KeyListener l : machine.monitor.getKeyListeners())
			l.keyPressed(new KeyEvent(machine.monitor, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	void click(int x, int y)
	{
		// Goes through dispatchEvent to the mouse adapter, which takes focus and calls mouseDown
		// with a click count of one.
		machine.monitor.dispatchEvent(new MouseEvent(machine.monitor, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	@Test
	public void monitorShowsTheInitialInstructions()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown));
		try {
			// Shift makes the monitor print its 30 rows to System.out, which is captured here and
			// restored in finally. The view starts at word 0, so rows 0 to 3 show words 0 to 3.
			key(KeyEvent.VK_SHIFT);
		} finally {
			System.setOut(out);
		}
		String[] rows = shown.toString().split("\n");
		assertEquals(30, rows.length);
		assertTrue(rows[0], rows[0].contains("26    4 : 06    0"));
		assertTrue(rows[1], rows[1].contains("22    4 / 16    3"));
		assertTrue(rows[2], rows[2].contains("55    5 : 71    0"));
		assertTrue(rows[3], rows[3].contains("43    1 : 40    2"));
	}

	@Test
	public void keysAndClicksMoveTheView()
	{
		Monitor monitor = machine.monitor;
		key(KeyEvent.VK_DOWN);
		assertEquals(1, monitor.address);
		key(KeyEvent.VK_PAGE_DOWN);
		// PageDown moves by the 30 rows of the view. Up from 0 wraps to 8191.
		assertEquals(31, monitor.address);
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_PAGE_UP);
		assertEquals(0, monitor.address);
		key(KeyEvent.VK_UP);
		assertEquals(8191, monitor.address);
		BufferedImage screen = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		monitor.paint(screen.getGraphics());
		// With the view at 8191, row r at y = 50 + 18r holds word (8191 + r) mod 8192. So y 70
		// falls in row 1, which is word 0.
		assertEquals(Color.yellow.getRGB(), screen.getRGB(5, 70));	// the current word 0 wraps to the second row
		// Row 29 is word 28. Dragging to row 5 then moves the one mark to word 4.
		click(100, 50 + 29 * 18);		// the last row: word 28
		assertEquals(1, monitor.mark[28]);
		monitor.dispatchEvent(new MouseEvent(monitor, MouseEvent.MOUSE_DRAGGED, 0, 0, 100, 50 + 5 * 18, 0, false));
		assertEquals(0, monitor.mark[28]);
		assertEquals(1, monitor.mark[4]);
		// The map has 64 words to a row, so its third row starts at word 128.
		click(710, 53);					// the map's third row
		assertEquals(128, monitor.address);
		key(KeyEvent.VK_SPACE);			// passed on to the console: Operate, with the computer off
		assertEquals(0, cpu.SCR);
	}

	@Test
	public void storeWritesShowOnTheMap()
	{
		int white = Color.white.getRGB();
		// 130 = 2 * 64 + 2.
		cpu.setMem(130, 5);				// column 2, row 2
		assertNotEquals(white, machine.monitor.map.getRGB(2, 2));
		// Delete clears the map back to white.
		key(KeyEvent.VK_DELETE);
		assertEquals(white, machine.monitor.map.getRGB(2, 2));
	}
}
