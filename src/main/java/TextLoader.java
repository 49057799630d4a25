import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class TextLoader
{
    /**
     * Reads the resource "/" + name as UTF-8 text, one entry a line. A line may end in "\n" or
     * "\r\n", and a last newline makes no empty entry.
     */
    String[] loadStrings(String name) {
	Vector lines = new Vector();
	try {
	    InputStream in = getClass().getResourceAsStream("/" + name);
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    byte[] buffer = new byte[256];
	    int count;
	    while ((count = in.read(buffer)) > 0) {
		bytes.write(buffer, 0, count);
	    }
	    in.close();
	    String text = new String(bytes.toByteArray(), "UTF-8");
	    int start = 0;
	    while (start < text.length()) {
		int end = text.indexOf('\n', start);
		if (end < 0) {
		    end = text.length();
		}
		String line = text.substring(start, end);
		if (line.endsWith("\r")) {
		    line = line.substring(0, line.length() - 1);
		}
		lines.addElement(line);
		start = end + 1;
	    }
	} catch (IOException ioe) {}
	String[] strings = new String[lines.size()];
	lines.copyInto(strings);
	return strings;
    }
}
