import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

/**
 * Keyboard - the operator's console: the word generator keys, the switches and buttons, and the
 * lamps for the low six state bits
 */
class Keyboard extends Panel implements ActionListener, ItemListener {
	static final long serialVersionUID = 987654324L;

	/**
	 * The word generator's groups and the top bit of each; B starts the second row.
	 */
	static final String[] groups = {"F1", "N1", "B", "F2", "N2"};
	static final int[] groupTop = {38, 32, 19, 18, 12};
	static final String[] buttons = {"Battery On", "Battery Off", "Computer On", "Computer Off",
		"Reset", "Read", "Obey", "Normal", "Operate"};
	static final String[] switches = {"Clear Store", "Manual Data", "Selected Stop", "Trace"};

	Machine machine;
	Label[] lamps = new Label[6];

	Keyboard(Machine machine)
	{
		this.machine = machine;
		setLayout(new GridLayout(0, 1));
		Panel row = null;
		// Bit 38 is groupTop[0], so a row exists before the first key is added; groupTop must
		// fall, as the bits do.
		for (int bit = 38, g = 0; bit >= 0; bit--) {
			if (g < groups.length && bit == groupTop[g]) {
				// F1 starts the first row and B the second.
				if (g == 0 || g == 2)
					add(row = new Panel());
				row.add(new Label(groups[g++]));
			}
			Checkbox key = new Checkbox();
			// The key is named by its bit and has no label, so itemStateChanged reaches its
			// default case and parses this name.
			key.setName(Integer.toString(bit));
			key.addItemListener(this);
			row.add(key);
		}
		add(row = new Panel());
		for (String name : buttons) {
			Button button = new Button(name);
			button.addActionListener(this);
			row.add(button);
		}
		add(row = new Panel());
		for (String name : switches) {
			Checkbox key = new Checkbox(name);
			key.addItemListener(this);
			row.add(key);
		}
		for (int i = 0; i < lamps.length; i++)
			row.add(lamps[i] = new Label(" " + Cpu.stateCode.charAt(i) + " "));
		setLamps(0);
	}

	void setLamps(int state)
	{
		for (int i = 0; i < lamps.length; i++)
			lamps[i].setBackground((state & (1 << i)) != 0 ? Color.yellow : Color.gray);
	}

	public void actionPerformed(ActionEvent e)
	{
		Cpu cpu = machine.cpu;
		// A Button's action command is its label, so these cases must match the buttons array.
		switch (e.getActionCommand()) {
		case "Battery On": cpu.setBattery(true); break;
		case "Battery Off": cpu.setBattery(false); break;
		case "Computer On": cpu.setComputer(true); break;
		case "Computer Off": cpu.setComputer(false); break;
		case "Reset": cpu.resetComputer(); break;
		case "Read": cpu.setRead(); break;
		case "Obey": cpu.setObey(); break;
		case "Normal": cpu.setNormal(); break;
		case "Operate": cpu.operate(); break;
		}
		machine.repaint();		// the monitor shows the new Acc and SCR
	}

	public void itemStateChanged(ItemEvent e)
	{
		Cpu cpu = machine.cpu;
		Checkbox key = (Checkbox)e.getItemSelectable();
		switch (key.getLabel()) {
		case "Clear Store": cpu.toggleClearStore(); break;
		case "Manual Data": cpu.toggleManualData(); break;
		case "Selected Stop": cpu.toggleSelectedStop(); break;
		case "Trace": cpu.toggleTrace(); break;
		default:			// a word generator key, named by its bit
			if (key.getState())
				cpu.setWG(Integer.parseInt(key.getName()));
			else
				cpu.clrWG(Integer.parseInt(key.getName()));
		}
	}

	// keyDown(c) - the PC keyboard's Space bar is the Operate bar; true when the key was used
	boolean keyDown(int c)
	{
		if (c != KeyEvent.VK_SPACE)
			return false;
		machine.cpu.operate();
		return true;
	}

	boolean keyUp(int c)
	{
		// The release of Space is used as well, like its press.
		return c == KeyEvent.VK_SPACE;
	}
}
