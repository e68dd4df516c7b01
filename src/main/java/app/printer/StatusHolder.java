/*
 * Keeps the latest status and a sticky dirty flag under one lock. set raises dirty whenever the
 * new status has labelEnd set, and only consumeDirty lowers it. A flag raised by the receiver
 * thread is therefore reported to exactly one waitForStatus check.
 */
package app.printer;

import android.support.annotation.NonNull;

/**
 * ステータス保持クラス
 * スレッドセーフに
 */
class StatusHolder {
	/**
	 * ステータス
	 */
	@NonNull
	private PrinterStatus status = new PrinterStatus();
	private boolean dirty = false;

	/**
	 * ステータスセッタ
	 * @param status ステータス
	 */
	synchronized void set(@NonNull PrinterStatus status) {
		this.status = status;
		if (status.isLabelEnd())
		{
			this.dirty = true;
		}
	}

	/**
	 * ステータスゲッタ
	 * @return ステータス
	 */
	synchronized PrinterStatus get() {
		// Returns a copy with labelEnd forced to false, so readers learn of the flag only through
		// consumeDirty.
		return new PrinterStatus(this.status, false);
	}

	/**
	 * dirty状態ならばリセットしてtrueを返す。
	 */
	synchronized boolean consumeDirty() {
		if (!this.dirty) return false;

		this.dirty = false;
		return true;
	}
}
