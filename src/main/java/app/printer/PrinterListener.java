/*
 * Callbacks from Printer; onStatus runs on the receiver thread, and only when sameAs reports a
 * changed status.
 */
package app.printer;

import java.util.EventListener;

public interface PrinterListener extends EventListener {
	/**
	 * ステータスが変化した場合に呼び出される
	 */
	void onStatus(PrinterStatus status);

	/**
	 * 切断を通知するイベント
	 */
	void onDisconnect();
}
