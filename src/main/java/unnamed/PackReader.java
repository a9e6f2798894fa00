/*
 * Base type for readers that look up pack entries by integer key, plus the shared header parsing.
 * readIndex reads a fixed-width ASCII header and turns each letter key into a number with
 * decodeBase26. Section describes one entry by descriptor, offset and length and leaves closing to
 * subclasses. ReaderFactory holds the finder and limit that subclasses use to build readers.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

public abstract class PackReader {

	protected PackReader() {
	}

	public abstract InputStream openStream(int i) throws IOException;

	public abstract boolean hasEntry(int i);

	public abstract Section getSection(int i) throws IOException;

	// Header: 8 hex digits of entry count, then per entry a space-padded key of len letters and 8 hex digits of offset.
	static List<Pair<Integer, Integer>> readIndex(InputStream in, int len) throws IOException {
		// The decoder only supplies averageCharsPerByte to size each raw read.
		CharsetDecoder dec = Charset.forName("ASCII").newDecoder();
		String countTxt = readAscii(in, 8, dec);
		long count = parseHex(countTxt);
		List<Pair<Integer, Integer>> tab = new ArrayList<Pair<Integer, Integer>>();

		for (int i = 0; i < count; i++) {
			String keyS = readAscii(in, len, dec);
			int off = 0;
			// Skips the leading space padding so that only the letters are decoded.
			for (; off < keyS.length() && keyS.charAt(off) == ' '; off++);
			keyS = keyS.substring(off);
			String offS = readAscii(in, 8, dec);
			long off8 = parseHex(offS);
			// Offsets are stored as int, so larger values are rejected.
			if (off8 > Integer.MAX_VALUE) {
				throw new IOException("Pack entry offset out of range: " + off8);
			}
			// Passes the trimmed length, so padding does not shift digit weights.
			tab.add(new Pair<Integer, Integer>(decodeBase26(keyS, keyS.length()), (int) off8));
		}
		return tab;
	}

	private static long parseHex(String txt) throws IOException {
		try {
			return Long.parseLong(txt, 16);
		} catch (NumberFormatException e) {
			throw new IOException("Invalid pack header field: " + txt, e);
		}
	}

	private static String readAscii(InputStream in, int len, CharsetDecoder dec) throws IOException {
		final float ratio = dec.averageCharsPerByte();
		// For ASCII the ratio is 1, so exactly len bytes are read.
		byte[] rb = new byte[Math.round(len / ratio)];
		int n = 0;
		// Loops because read may return fewer bytes than asked; end of stream before the field is
		// complete throws EOFException.
		while (n < rb.length) {
			int r = in.read(rb, n, rb.length - n);
			if (r < 0) {
				throw new EOFException();
			}
			n += r;
		}
		return new String(rb, "ASCII");
	}

	/**
	 * Treats 'a' to 'z' as digits 0 to 25, most significant first. For "bc" with len 2 the factor
	 * starts at 26, giving 1*26 + 2*1 = 28.
	 */
	public static int decodeBase26(String code, int len) {
		int factor = 1;
		for (int i = 1; i < len; i++) {
			factor *= 26;
		}
		int number = 0;
		for (int i = 0; i < code.length(); i++) {
			number += (code.charAt(i) - 'a') * factor;
			factor /= 26;
		}
		return number;
	}

	public static abstract class Section {

		public final FileDescriptor fd;
		public final int offset;
		public final int length;
		private String label;

		public Section(FileDescriptor fd, int offset, int length) {
			this.fd = fd;
			this.offset = offset;
			this.length = length;
		}

		public abstract void close() throws IOException;

		@Override
		public String toString() {
			// The label is not included in this text.
			return "{" + fd.toString() + ", " + Integer.toString(offset) + ", " + Integer.toString(length) + "}";
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

	public static abstract class ReaderFactory {

		final String name;
		final int limit;
		final MediaLibrary.DownloadResult finder;

		ReaderFactory(String name, MediaLibrary.DownloadResult finder, int limit) {
			this.name = name;
			this.finder = finder;
			this.limit = limit;
		}

		public abstract PackReader create(Context context, String name) throws IOException;

	}

}
