package app.printer;

/** Test helper: finds a run of bytes in what the stub printer received. */
public final class TestBytes {
	public static boolean contains(byte[] data, int... part) {
		return indexOf(data, part) >= 0;
	}

	public static int indexOf(byte[] data, int... part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != (byte) part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
