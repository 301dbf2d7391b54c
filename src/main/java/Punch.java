import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Punch - the paper tape punch; it keeps every row punched, to be saved in the reader's format
 */
class Punch {
	ByteArrayOutputStream tape = new ByteArrayOutputStream();

	boolean punchReady()
	{
		return true;
	}

	void punchChar(int code)
	{
		tape.write(code);
	}

	void save(File file) throws IOException
	{
		// This writes every row punched so far; saving does not clear the tape.
		Files.write(file.toPath(), tape.toByteArray());
	}
}
