/*
 * Splits text into lines no wider than width in the given font, breaking at any character. A '$'
 * forces a break and is dropped, and a trailing non-empty remainder becomes the last line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

	public static String[] wrapText(String text, int width, Font font) {
		StringBuffer line = new StringBuffer();
		Vector lines = new Vector(10, 10);
		int length = text.length();

		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '$') {
				// Consecutive '$' characters produce empty lines.
				lines.addElement(line.toString());
				line.delete(0, line.length());
			}
			else {
				line.append(text.charAt(i));

				if (font.stringWidth(line.toString()) > width) {
					line.deleteCharAt(line.length() - 1);

					lines.addElement(line.toString());
					line.delete(0, line.length());

					// The overflowing character is removed and processed again as the start of the
					// next line.
					i--;
				}
			}
		}

		if (line.length() > 0) {
			lines.addElement(line.toString());
		}

		String[] ret = new String[lines.size()];

		for (int i = 0; i < lines.size(); i++) {
			ret[i] = (String) lines.elementAt(i);
		}

		return ret;
	}
}
