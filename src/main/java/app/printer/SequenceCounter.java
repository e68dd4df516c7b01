/*
 * Builds the three-byte commands whose last byte Printer waits to see returned as the status code.
 * Start and end use fixed markers, and nextCommand draws from a counter held by the instance.
 */
package app.printer;

import android.support.annotation.NonNull;

final class SequenceCounter {
	/** 開始 */
	private static final byte SEQ_START = (byte)0X81;
	/** 終了 */
	private static final byte SEQ_END = (byte)0X80;
	/** シーケンス開始 */
	private static final byte SEQ_FIRST = (byte)0X90;
	/** シーケンス終了 */
	private static final byte SEQ_LAST = (byte)0X9F;

	/** 現在のシーケンス値 */
	private byte counter = SEQ_FIRST;

	/**
	 * 次のシーケンス連番を返す
	 * @return シーケンス連番
	 */
	private synchronized byte nextValue() {
		// Returns the current value and then advances it; on reaching SEQ_LAST it restarts at
		// SEQ_FIRST, so SEQ_LAST itself is never returned. Example: a counter of 0x9E returns 0x9E
		// and becomes 0x9F, the next call returns 0x90 and the one after it 0x91.
		if (this.counter == SEQ_LAST) {
			this.counter = SEQ_FIRST + 1;
			return SEQ_FIRST;
		} else {
			return this.counter++;
		}
	}

	/**
	 * 開始コマンド
	 */
	@NonNull
	static byte[] startCommand() {
		return new byte[] {
				0x1C,
				0X72,
				SEQ_START
		};
	}

	/**
	 * 終了コマンド
	 */
	@NonNull
	static byte[] endCommand() {
		return new byte[] {
				0x1C,
				0X72,
				SEQ_END
		};
	}

	/**
	 * 連番付きコマンド
	 * @return 共通コマンド
	 */
	@NonNull
	synchronized byte[] nextCommand() {
		// Locks the same object as nextValue, so each call advances the counter once without
		// interleaving with another call.
		return new byte[] {
				0x1C,
				0X72,
				nextValue()
		};
	}
}
