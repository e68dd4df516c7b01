/*
 * Link states; Closed is what Printer.getState reports once its receiver thread has ended.
 */
package app.printer;

public enum ConnectionState {
	/** 未接続状態 */
	Disconnected,
	/** 接続状態 */
	Connected,
	/** クローズ済みの状態 */
	Closed;

	public static ConnectionState parse(String source) {
		return Enum.valueOf(ConnectionState.class, source);
	}
}
