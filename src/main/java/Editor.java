import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Editor - a teleprinter window of its own whose paper shows what the user types
 */
class Editor extends ConsolePrinter {
	static final long serialVersionUID = 987654344L;

	Editor(Machine machine)
	{
		super(machine, "Editor");
		// This is its own Printer, so typing never reaches the machine's printer paper.
		printer = new Printer(machine, this);
		canvas.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) { printer.type(e.getKeyChar()); }
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose(); }
		});
		setVisible(true);
		// Key events reach the canvas only while it has the focus.
		canvas.requestFocus();
	}
}
