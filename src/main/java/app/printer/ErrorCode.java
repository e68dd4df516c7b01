/*
 * Error codes carried by PrinterException. parse needs an exact constant name and, like
 * Enum.valueOf, throws IllegalArgumentException for an unknown one.
 */
package app.printer;

/**
 * エラーコード
 */
public enum ErrorCode {
	/**
	 * 切断された
	 */
	Disconnected,

	/**
	 * タイムアウト
	 */
	Timeout,

	/**
	 * 不正な引数
	 */
	IllegalParameter,

	/**
	 * デバイス発見失敗
	 */
	NotFoundDevice,

	/**
	 * 非対応もしくは権限未設定エラー
	 */
	NoPermissionOrNotSupported,

	/**
	 * プリンタのエラー状態を検知
	 */
	PrinterError,

	/**
	 * 接続失敗エラー
	 */
	FailedConnectingPrinter,


	/**
	 * エラーなし
	 */
	None;

	public static ErrorCode parse(String value) {
		return Enum.valueOf(ErrorCode.class, value);
	}
}
