package app.printer;

import android.support.annotation.NonNull;

/**
 * ステータス解釈を行うクラスI/F
 */
public interface StatusParser {
	/**
	 * フタ空き判定
	 * @param status ステータス
	 * @return フタ空き
	 */
	boolean isCoverOpen(@NonNull byte[] status);

	/**
	 * ラベルエンプティ判定
	 * @param status ステータス
	 * @return ラベルエンプティ
	 */
	boolean isPaperOut(@NonNull byte[] status);

	/**
	 * ヘッドエラー判定
	 * @param status ステータス
	 * @return ヘッドエラー
	 */
	boolean isHeadOpen(@NonNull byte[] status);

	/**
	 * リボンエラー判定
	 * @param status ステータス
	 * @return リボンエラー
	 */
	boolean isRibbonOut(@NonNull byte[] status);

	/**
	 * ビジー判定
	 * @param status ステータス
	 * @return ビジー
	 */
	boolean isBusy(@NonNull byte[] status);

	/**
	 * カットエラー判定
	 * @param status ステータス
	 * @return カットエラー
	 */
	boolean isCutterError(@NonNull byte[] status);

	/**
	 * 電圧エラー判定
	 * @param status ステータス
	 * @return 電圧エラー
	 */
	boolean isLowVoltage(@NonNull byte[] status);

	/**
	 * ヘッド温度判定
	 * @param status ステータス
	 * @return ヘッド温度
	 */
	boolean isOverheat(@NonNull byte[] status);

	/**
	 * ラベル詰まり判定
	 * @param status ステータス
	 * @return ラベル詰まり
	 */
	boolean isPaperJam(@NonNull byte[] status);

	/**
	 * ラベルエンド判定
	 * @param status ステータス
	 * @return ラベルエンド
	 */
	boolean isLabelEnd(@NonNull byte[] status);

	/**
	 * 印刷中判定
	 * @param status ステータス
	 * @return 印刷中
	 */
	boolean isPrinting(@NonNull byte[] status);

	/**
	 * レディ判定
	 * @param status ステータス
	 * @return レディ
	 */
	boolean isReady(@NonNull byte[] status);

	/**
	 * ステータスコード取得
	 * @param status ステータス
	 * @return ステータスコード
	 */
	short getStatusCode(@NonNull byte[] status);

	/**
	 * バージョン取得
	 * @return バージョン
	 */
	@SuppressWarnings("unused")
	byte getVersion();
}
