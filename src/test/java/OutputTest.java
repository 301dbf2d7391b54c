/*
 * Checks the output devices by running small programs in Normal mode and then reading what each
 * device kept. For the console printer that is its text and line count; for the plotter, its
 * buffered steps and its drawing. The Editor test types into the Editor's own window and checks
 * that the console's paper stays empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.Test;

/**
 * The teleprinter, the Editor and the plotter.
 */
public class OutputTest extends MachineCase {

	@Test
	public void printerCodesReachThePaperInTheirShift() throws Exception
	{
		// letter shift, H, I, figure shift, 1, 3 (*), CR, LF
		store(100, word(074, 4127, 0, 074, 4104), word(074, 4105, 0, 074, 4123),
			word(074, 4097, 0, 074, 4099), word(074, 4125, 0, 074, 4126), word(077, 0, 0, 0, 0));
		runFrom(100);
		waitForStop();
		Printer paper = machine.printer.printer;
		// The shift codes put nothing on the paper. Figure shift makes code 3 print as *, and CR
		// LF end the one line counted.
		assertEquals("HI1*\r\n", new String(paper.text, 0, paper.textlen));
		assertEquals(1, paper.lines);
	}

	@Test
	public void editorTypesOnItsPaper()
	{
		Editor editor = new Editor(machine);
		try {
			for (char c : "A\nB".toCharArray())
				for (KeyListener l : editor.canvas.getKeyListeners())
					l.keyTyped(new KeyEvent(editor.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			// A typed newline is kept as CR LF on the Editor's own Printer, while the console's
			// Printer stays empty.
			assertEquals("A\r\nB", new String(editor.printer.text, 0, editor.printer.textlen));
			assertEquals(0, machine.printer.printer.textlen);
		} finally {
			editor.dispose();
		}
	}

	@Test
	public void plotterStepsArriveInOrder() throws Exception
	{
		// a step right, pen down, then steps right and up
		store(100, word(072, 7169, 0, 072, 7200), word(072, 7169, 0, 072, 7172), word(077, 0, 0, 0, 0));
		runFrom(100);
		waitForStop();
		Plotter plotter = machine.plotter;
		// buff keeps each step in the order obeyed. The expected codes are the N values less 7168.
		assertArrayEquals(new byte[] {1, 32, 1, 4}, Arrays.copyOf(plotter.buff, plotter.buffct));
		for (KeyListener l : plotter.getKeyListeners())
			l.keyPressed(new KeyEvent(plotter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		// The Up key shifts the plotter's origin row.
		assertEquals(480, plotter.yorg);
		BufferedImage paper = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics g = paper.getGraphics();
		// paint runs on the event thread, and runs twice, because the second call must redraw a
		// picture whose last step left the pen down.
		EventQueue.invokeAndWait(() -> { plotter.paint(g); plotter.paint(g); });	// again, after a drawing that ended pen down
		// On the origin row, x 0 was passed before the pen went down and stays white, while x 2
		// lies on the drawn line.
		assertEquals(Color.white.getRGB(), paper.getRGB(0, 480));
		assertEquals(Color.black.getRGB(), paper.getRGB(2, 480));
	}
}
