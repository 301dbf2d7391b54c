import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/**
 * Machine - the start of the emulator: the main window holds the store monitor and the operator's
 * console, and the printer and plotter have windows of their own
 */
class Machine extends Frame {
	static final long serialVersionUID = 987654321L;

	Cpu cpu;
	Monitor monitor;
	Keyboard keyboard;
	Reader reader;
	Punch punch;
	ConsolePrinter printer;
	Plotter plotter;
	Log log;

	public static void main(String[] args)
	{
		new Machine();
	}

	Machine()
	{
		super("Computer");
		// The Cpu comes first: Log takes it, and the console's handlers read machine.cpu.
		cpu = new Cpu(this);
		log = new Log(cpu);
		reader = new Reader();
		punch = new Punch();
		monitor = new Monitor(this);
		monitor.setPreferredSize(new Dimension(800, 600));
		keyboard = new Keyboard(this);
		plotter = new Plotter(this);
		plotter.setTitle("Plotter");
		add(monitor, BorderLayout.CENTER);
		add(keyboard, BorderLayout.SOUTH);

		MenuBar bar = new MenuBar();
		Menu menu = new Menu("File");
		addItem(menu, "Load tape...", e -> tapeFile("Load tape", FileDialog.LOAD));
		addItem(menu, "Save punched tape...", e -> tapeFile("Save punched tape", FileDialog.SAVE));
		addItem(menu, "Editor", e -> new Editor(this));
		bar.add(menu);
		setMenuBar(bar);

		// The monitor's handlers take key codes and mouse positions.
		monitor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { monitor.keyDown(e.getKeyCode()); }
			public void keyReleased(KeyEvent e) { monitor.keyUp(e.getKeyCode()); }
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				// A press gives the monitor the focus, so keys typed after a click reach it.
				monitor.requestFocus();
				monitor.mouseDown(e.getX(), e.getY(), e.getClickCount());
			}
			public void mouseReleased(MouseEvent e) { monitor.mouseUp(e.getX(), e.getY()); }
			public void mouseDragged(MouseEvent e) { monitor.mouseDrag(e.getX(), e.getY()); }
		};
		monitor.addMouseListener(mouse);
		// The same adapter is the motion listener too, for mouseDragged.
		monitor.addMouseMotionListener(mouse);
		addWindowListener(new WindowAdapter() {
			// Closing the main window ends the program, and the other windows with it.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		// After pack the width is known, so the printer window sits to the right and the plotter
		// below the printer.
		pack();
		setVisible(true);
		printer = new ConsolePrinter(this);
		printer.setLocation(getWidth(), 0);
		plotter.setLocation(getWidth(), printer.getHeight());
		plotter.setVisible(true);
		// Showing the other windows may take the focus; the monitor gets it back.
		monitor.requestFocus();
	}

	void addItem(Menu menu, String label, ActionListener action)
	{
		MenuItem item = new MenuItem(label);
		item.addActionListener(action);
		menu.add(item);
	}

	// tapeFile(title, mode) - ask for a file, then load it into the reader or save the punch to it
	void tapeFile(String title, int mode)
	{
		FileDialog dialog = new FileDialog(this, title, mode);
		dialog.setVisible(true);
		// getFile is null when the dialog is cancelled.
		if (dialog.getFile() == null)
			return;
		File file = new File(dialog.getDirectory(), dialog.getFile());
		try {
			if (mode == FileDialog.LOAD)
				reader.load(file);
			else
				punch.save(file);
		} catch (IOException e) {
			// A failed load is only reported; the reader keeps its tape, since readAllBytes throws
			// before the assignment.
			System.err.println(e);
		}
	}

	/**
	 * repaint() - show a store write on the monitor and a step on the plotter; a Frame's own
	 * repaint reaches neither
	 */
	public void repaint()
	{
		monitor.repaint();
		plotter.repaint();
	}

	Image getImage(String name)
	{
		try {
			return ImageIO.read(Machine.class.getResource(name));
		} catch (IOException e) {
			// It is made unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	void pause(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
