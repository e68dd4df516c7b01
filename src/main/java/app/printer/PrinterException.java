/*
 * Checked exception for the printer layer. It carries an ErrorCode, a detail text, a subcode and
 * an optional PrinterStatus. Every constructor chains down to the four-argument one. The shorter
 * constructors default subCode to -1 and status to null.
 */
package app.printer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class PrinterException extends Exception {

	/**
	 * エラーコード
	 */
	@NonNull
	private final ErrorCode code;

	/**
	 * エラーの詳細説明
	 */
	@NonNull
	private final String detail;

	/**
	 * サブコード
	 */
	private final int subCode;

	/**
	 * 返されているステータス
	 */
	@Nullable
	private final PrinterStatus status;

	/**
	 * エラーコード
	 */
	@NonNull
	public ErrorCode getCode() { return this.code; }

	/**
	 * ここにエラーの詳細説明が入ってくる
	 */
	@NonNull
	String getDetail() { return this.detail; }

	/**
	 * サブコードが取れる
	 * @return サブコード
	 */
	int getSubCode() { return this.subCode; }

	/**
	 * 返されているステータス
	 */
	@Nullable
	public PrinterStatus getStatus() { return this.status; }

	/**
	 * コンストラクタ
	 * @param code エラーコード
	 */
	public PrinterException(@NonNull ErrorCode code) {
		this(code, "");
	}

	/**
	 * コンストラクタ
	 * @param code エラーコード
	 * @param detail 概要について
	 */
	public PrinterException(@NonNull ErrorCode code, @Nullable String detail) {
		this(code, detail, -1);
	}

	/**
	 * コンストラクタ。以下はサブコードのバージョン。
	 * @param code エラーコード
	 * @param detail 概要について
	 * @param subCode サブコード
	 */
	PrinterException(@NonNull ErrorCode code, @Nullable String detail, int subCode) {
		this(code, detail, subCode, null);
	}

	/**
	 * コンストラクタ。以下はステータスのバージョン。
	 * @param code エラーコード
	 * @param detail 概要について
	 * @param status 状態
	 */
	PrinterException(@NonNull ErrorCode code, @Nullable String detail, @Nullable PrinterStatus status) {
		this(code, detail, -1, status);
	}

	/**
	 * サブコードとステータスの両方を含んでいるコンストラクタ
	 * @param code エラーコード
	 * @param detail 概要について
	 * @param subCode サブコード
	 * @param status 状態
	 */
	@SuppressWarnings("WeakerAccess")
	PrinterException(@NonNull ErrorCode code, @Nullable String detail, int subCode, @Nullable PrinterStatus status) {
		this.code = code;
		// A null detail becomes an empty string, so getDetail never returns null.
		if (detail == null) this.detail = "";
		else this.detail = detail;

		this.subCode = subCode;

		// Only the constructors that take a PrinterStatus set this. waitForStatus uses one of them
		// to report the status it saw when it failed.
		this.status = status;
	}
}
