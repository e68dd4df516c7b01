/*
 * Immutable snapshot of the printer's flags and status code. The byte-array constructor decodes a
 * status record through the spec's StatusParser. The no-argument constructor gives an all-false
 * state with code 0. The copy constructor replaces only labelEnd, which StatusHolder and Printer
 * use to carry a pending-recovery flag. hasError and sameAs each look at a fixed subset of the
 * flags.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;

import android.support.annotation.NonNull;

public class PrinterStatus {
	/**
	 * Busyなのかどうか
	 */
	private final Boolean busy;

	/**
	 * カバーオープンなのかどうか
	 */
	private final boolean coverOpen;

	/**
	 * カットエラーなのかどうか
	 */
	private final boolean cutterError;

	/**
	 * ラベルエンドなのかどうか
	 */
	private final boolean labelEnd;

	/**
	 * 電圧の高圧・低圧のエラーなのかどうか
	 */
	private final boolean lowVoltage;

	/**
	 * ヘッドエラーなのかどうか
	 */
	private final boolean headError;

	/**
	 * ペーパーエンプティなのかどうか
	 */
	private final boolean paperEmpty;

	/**
	 * 印字中なのかを示す
	 */
	private final boolean printing;

	/**
	 * オーバーヒート状態なのかを示す
	 */
	private final boolean overheat;

	/**
	 * 詰まりなのかどうか
	 */
	private final boolean paperJam;

	/**
	 * リボンエラーなのかどうか
	 */
	private final boolean ribbonError;

	/**
	 * レディ状態なのかどうか
	 */
	private final boolean ready;

	/**
	 * ステータスコード
	 */
	private final short statusCode;

	/**
	 * ステータスコードを返す
	 * @return ステータスコード
	 */
	short getStatusCode() {
		return statusCode;
	}

	/**
	 * 用紙無しのエラーなのか
	 */
	public boolean isPaperEmpty() {
		return paperEmpty;
	}

	/**
	 * 電圧の高圧・低圧のエラーなのかどうか
	 */
	public boolean isLowVoltage() {
		return lowVoltage;
	}

	public boolean isCoverOpen() { return this.coverOpen; }

	public boolean isCutterError() { return this.cutterError; }

	public boolean isLabelEnd() { return this.labelEnd; }

	public boolean isHeadError() { return this.headError; }

	public boolean isRibbonError() { return this.ribbonError; }

	/**
	 * busy is a Boolean that is unboxed here. Every constructor assigns it from a non-null source,
	 * so the unboxing cannot throw.
	 */
	public boolean isBusy() { return this.busy; }

	public boolean isOverheat() { return this.overheat; }

	public boolean isPaperJam() { return this.paperJam; }

	public boolean isReady() { return this.ready; }

	public boolean isPrinting() { return this.printing; }

	/**
	 * エラーなのかどうか
	 */
	public boolean hasError() {
		// Any one of these seven flags makes the status an error, which blocks sendAndWait and
		// fails waitForStatus. cutterError, labelEnd, busy, printing and ready do not count.
		return paperEmpty || lowVoltage ||
				headError || ribbonError ||
				coverOpen || overheat || paperJam;
	}

	/**
	 * 同値かどうかの判定
	 * @param ast 判定対象
	 * @return 同値ならtrue
	 */
	boolean sameAs(@NonNull PrinterStatus ast) {
		// Compares eleven flags. printing and statusCode are not compared, so a record that
		// differs only in those counts as unchanged and raises no listener event.
		if (this.paperEmpty != ast.paperEmpty) return false;
		if (this.lowVoltage != ast.lowVoltage) return false;
		if (this.headError != ast.headError) return false;
		if (this.labelEnd != ast.labelEnd) return false;
		if (this.cutterError != ast.cutterError) return false;
		if (this.coverOpen != ast.coverOpen) return false;
		if (this.ribbonError != ast.ribbonError) return false;
		if (this.overheat != ast.overheat) return false;
		if (this.busy != ast.busy) return false;
		if (this.paperJam != ast.paperJam) return false;
		if (this.ready != ast.ready) return false;

		return true;
	}

	/**
	 * ステータスバイト列から生成するコンストラクタ
	 * @param statusBytes ステータスバイト列
	 * @param config プリンタ仕様
	 * @throws PrinterException
	 */
	public PrinterStatus(@NonNull byte[] statusBytes, @NonNull PrinterSpecification config)
	throws PrinterException {
		if (statusBytes.length < config.getStatusLength() - 1) {
			// A rejected record throws IllegalParameter with subcode 0, which parseBuffer logs
			// before skipping the record.
			throw new PrinterException(ErrorCode.IllegalParameter, "", 0);
		}

		StatusParser parser = config.getStatusParser();

		this.coverOpen = parser.isCoverOpen(statusBytes);
		this.paperEmpty = parser.isPaperOut(statusBytes);
		this.cutterError = parser.isCutterError(statusBytes);
		this.overheat = parser.isOverheat(statusBytes);
		this.busy = parser.isBusy(statusBytes);
		this.lowVoltage = parser.isLowVoltage(statusBytes);
		this.headError = parser.isHeadOpen(statusBytes);
		this.ribbonError = parser.isRibbonOut(statusBytes);
		this.labelEnd = parser.isLabelEnd(statusBytes);
		this.printing = parser.isPrinting(statusBytes);
		this.paperJam = parser.isPaperJam(statusBytes);
		this.ready = parser.isReady(statusBytes);

		// ステータスコードは別に取っておく
		this.statusCode = parser.getStatusCode(statusBytes);
	}

	/**
	 * すべて初期値のコンストラクタ
	 */
	public PrinterStatus() {
		// This is the starting state before any record is parsed. No error flag is set, so the
		// first handshake is not refused.
		this.coverOpen = false;
		this.paperEmpty = false;
		this.cutterError = false;
		this.overheat = false;
		this.busy = false;
		this.lowVoltage = false;
		this.headError = false;
		this.ribbonError = false;
		this.labelEnd = false;
		this.printing = false;
		this.paperJam = false;
		this.ready = false;

		// 初期値
		this.statusCode = 0;
	}

	/**
	 * 元ステータスを複製し、labelEndのみ差し替えるコンストラクタ
	 * @param ast 複製元ステータス
	 * @param hasAckPending labelEndに設定する値
	 */
	PrinterStatus(@NonNull PrinterStatus ast, boolean hasAckPending) {
		// labelEnd comes from the argument, not from ast. StatusHolder.get passes false, so
		// callers never see the stored flag, while waitForStatus passes the flag it has just
		// consumed.
		this.labelEnd = hasAckPending;

		this.coverOpen = ast.coverOpen;
		this.paperEmpty = ast.paperEmpty;
		this.cutterError = ast.cutterError;
		this.overheat = ast.overheat;
		this.busy = ast.busy;
		this.lowVoltage = ast.lowVoltage;
		this.headError = ast.headError;
		this.ribbonError = ast.ribbonError;
		this.printing = ast.printing;
		this.paperJam = ast.paperJam;
		this.ready = ast.ready;

		this.statusCode = ast.statusCode;
	}
}
