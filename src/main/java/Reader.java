import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reader - the paper tape reader; a tape file holds one row a byte, its code in the low five bits
 */
class Reader {
	byte[] tape = new byte[0];
	int position;		// the next row to read

	void load(File file) throws IOException
	{
		tape = Files.readAllBytes(file.toPath());
		position = 0;
	}

	boolean tapeReady()
	{
		return position < tape.length;
	}

	int tapeRead()
	{
		// Call this only while tapeReady holds; a byte 0x35, for example, reads as 0x15.
		return tape[position++] & 0x1F;
	}
}
