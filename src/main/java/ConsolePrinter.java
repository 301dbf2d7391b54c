import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * ConsolePrinter - the computer's teleprinter: a window whose canvas shows its Printer's paper
 */
class ConsolePrinter extends Frame {
	static final long serialVersionUID = 987654342L;

	Machine machine;
	Printer printer;
	Canvas canvas;

	ConsolePrinter(Machine machine)
	{
		this(machine, "Printer");
		// The canvas's paint and mouse handlers call printer, so it is made here, before
		// setVisible can bring the first paint.
		printer = new Printer(machine, this);
		setVisible(true);
	}

	// ConsolePrinter(machine, title) - the window and its canvas; the caller makes the Printer
	ConsolePrinter(Machine machine, String title)
	{
		super(title);
		this.machine = machine;
		canvas = new Canvas() {
			static final long serialVersionUID = 987654343L;

			public void paint(Graphics g) { printer.paint(g); }

			// Printer.update draws on the Graphics it keeps, so it gets this one
			public void update(Graphics g)
			{
				printer.G = g;
				printer.update(g);
			}
		};
		// The pack at the end of this constructor sizes the window to fit this canvas.
		canvas.setPreferredSize(new Dimension(700, 280));
		canvas.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { printer.mouseDown(e.getX(), e.getY()); }
		});
		add(canvas);
		pack();
	}

	void repaintx()
	{
		canvas.repaint();
	}

	boolean printerReady()
	{
		// Output is never held back: every character is taken at once.
		return true;
	}

	void printChar(int code)
	{
		printer.add(code);
	}
}
