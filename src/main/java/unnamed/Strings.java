/*
 * Builds the texts array once, at class load. The whole resource is read into bytes and decoded,
 * the lines are counted to size the array, and each line is then cut out and passed through
 * breakLines. Any failure is logged and leaves an empty array.
 */
package unnamed;

import com.superscape.aliboxing3d.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// The game's texts, read once from /texts.txt (UTF-8): line N is index N, and "\n" written in a line
// is a line break.
public final class Strings {

	public static final String[] texts = load("/texts.txt");

	private Strings() {
	}

	private static String[] load(String name) {
		try {
			InputStream in = Strings.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			in.close();
			String all = new String(bytes.toByteArray(), "UTF-8");

			// The count is the newlines plus one, less one when the text ends in a newline:
			// "a\nb\n" gives 2 entries rather than a third empty one, and an empty file gives one
			// empty entry.
			int count = 1;
			for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1))
				count++;
			if (all.endsWith("\n")) count--;

			String[] result = new String[count];
			int start = 0;
			for (int i = 0; i < count; i++) {
				int end = all.indexOf('\n', start);
				if (end < 0) end = all.length();
				String line = all.substring(start, end);
				// Drops the CR of CRLF line ends.
				if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
				result[i] = breakLines(line);
				start = end + 1;
			}
			return result;
		} catch (Exception e) {
			App.logError("Strings", e);
			return new String[0];
		}
	}

	// Turns each backslash-n into a line break.
	private static String breakLines(String line) {
		int i = line.indexOf("\\n");
		if (i < 0) return line;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (; i >= 0; i = line.indexOf("\\n", start)) {
			sb.append(line.substring(start, i)).append('\n');
			start = i + 2;
		}
		return sb.append(line.substring(start)).toString();
	}
}
