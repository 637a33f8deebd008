/*
 * Matches record-store records whose first byte, read as a boolean, equals the value passed to the
 * constructor; a record that cannot be read never matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

final class BooleanRecordFilter implements RecordFilter {
	private boolean expected = true;

	public BooleanRecordFilter(SaveFile saveFile, boolean value) {
		this.expected = value;
	}

	public final boolean matches(byte[] record) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
			DataInputStream dataStream = new DataInputStream(byteStream);
			boolean flag = dataStream.readBoolean();
			boolean result = this.expected == flag;
			dataStream.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
