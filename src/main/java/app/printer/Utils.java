/*
 * Byte and thread helpers shared by Printer and the connections.
 */
package app.printer;

import android.support.annotation.NonNull;

import java.util.List;

final class Utils {

	/** Returns first followed by second in a new array. */
	@NonNull
	static byte[] concat(@NonNull byte[] first, @NonNull byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/** Unboxes the list; a null element throws NullPointerException. */
	@NonNull
	static byte[] toBytes(@NonNull List<Byte> bytes) {
		byte[] result = new byte[bytes.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = bytes.get(i);
		}
		return result;
	}

	/** Sleeps; an interruption only ends the sleep early. */
	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Logger.logError("sleep interrupted");
		}
	}
}
