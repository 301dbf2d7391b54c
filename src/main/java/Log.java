import java.io.PrintStream;

/**
 * Log - the trace of obeyed instructions and the console's debug messages
 */
class Log {
	Cpu cpu;
	// messages at or below this level are shown; -Ddebug=9 shows them all
	int debugLevel = Integer.getInteger("debug", 0);

	Log(Cpu cpu)
	{
		this.cpu = cpu;
	}

	// print(line) - one trace line, to the trace file that setTrace chose, else to standard output
	void print(String line)
	{
		// The trace file is read on each line, so a setTrace change holds from the next line.
		PrintStream out = cpu.traceFile;
		(out != null ? out : System.out).println(line);
	}

	void printDebug(int level, String text)
	{
		if (level <= debugLevel)
			System.err.println(text);
	}
}
