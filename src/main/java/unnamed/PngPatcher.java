/*
 * Recolours a PNG in memory by editing its PLTE chunk, and reads a stream fully into a byte array.
 * patchPalette finds the chunk after the 8-byte signature, replaces each RGB entry listed in
 * fromColor with the toColor at the same index, then recomputes the chunk's CRC. It edits and
 * returns the given array, or returns null when the colour arrays are empty or differ in length.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PngPatcher {
	
	private static int dataOffset, chunkLength;
	private static int[] CRC_TABLE = new int[256];
	
	static {
		// Builds the byte-wise lookup table for the CRC-32 that PNG chunks carry.
		for(int i = 0; i < 256; i++) {
			int c = i;
			int n = 8;
			
			while(--n >= 0) {
				if((c & 0x00000001) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c >>>= 1;
			}
			
			CRC_TABLE[i] = c;
		}
	}
	
	public static byte[] patchPalette(byte[] src, int[] fromColor, int[] toColor) {
		if(fromColor.length < 1)
			return null;
		if(fromColor.length != toColor.length)
			return null;
		
		byte[] data = src;
		
		int index = 8;
		while(index < data.length - 4) {
			if(data[index] == 'P' && data[index + 1] == 'L' && data[index + 2] == 'T' && data[index + 3] == 'E') {
				chunkLength = 0;
				// The four bytes before the type name hold the chunk length, big-endian.
				chunkLength |= ((data[index - 4]) & 0xff) << 24;
				chunkLength |= ((data[index - 3]) & 0xff) << 16;
				chunkLength |= ((data[index - 2]) & 0xff) << 8;
				chunkLength |= (data[index - 1]) & 0xff;
				dataOffset = index + 4;
				break;
			}
			else
				index++;
		}
		
		for(int j = dataOffset; j < dataOffset + chunkLength; j+=3) {
			int cEntry = ((data[j] & 0xff) << 16) | ((data[j + 1] & 0xff) << 8) | (data[j + 2] & 0xff);
			
			boolean shouldSearch = true;
			// The first matching fromColor wins, so a colour listed twice takes the earlier
			// toColor.
			for(int k = 0; k < fromColor.length && shouldSearch; k++) {
				if(cEntry == fromColor[k]) {
					shouldSearch = false;
					data[j] = (byte) (toColor[k] >> 16);
					data[j + 1] = (byte) (toColor[k] >> 8);
					data[j + 2] = (byte) toColor[k];
				}
			}
		}
		
		// The CRC covers the four type bytes plus the data, but not the length field.
		int startOff = dataOffset - 4;
		int length = 4 + chunkLength;
		
		// Compute new CRC
		int crc = 0xffffffff;
		int c = startOff;
		
		byte[] target = data;
		int nn = length;
		while(--nn >= 0) {
			crc = CRC_TABLE[(crc ^ target[c++]) & 0xff] ^ (crc >>> 8);
		}
		
		index = dataOffset + chunkLength;
		crc = ~crc;
		data[index++] = (byte) ((crc >>> 24) & 0xff);
		data[index++] = (byte) ((crc >>> 16) & 0xff);
		data[index++] = (byte) ((crc >>> 8) & 0xff);
		data[index] = (byte) (crc & 0xff);
		
		return data;
	}
	
	public static byte[] readFully(InputStream src) throws IOException {
		byte[] source = new byte[10240];
		int ptr = 0;
		int i;
		
		try {
			while((i = src.read()) != -1) {
				if(ptr == source.length) {
					// Doubles capacity when full, e.g. from 10240 to 20480 bytes.
					byte[] grown = new byte[ptr << 1];
					System.arraycopy(source, 0, grown, 0, ptr);
					source = grown;
				}
				source[ptr++] = (byte) i;
			}
		} finally {
			// The stream is closed even when a read throws.
			src.close();
		}
		
		byte[] result = new byte[ptr];
		System.arraycopy(source, 0, result, 0, ptr);
		
		return result;
	}
}
