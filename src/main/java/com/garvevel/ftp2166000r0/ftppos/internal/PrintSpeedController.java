/*
 * Holds the print speed setting as a mode plus a value and turns it into the command sent before
 * printing. applySpeedSetting checks and stores the mode chosen by Data[0] and its value, and
 * fillSpeedSetting copies both back into the caller's arrays. createSpeedCommand emits ESC s or
 * FS s with the stored value, or the configuration's own command for LetterQuality. The writers
 * lock on this instance; the query and generate methods do not.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

class PrintSpeedController {
    private final PrinterConfiguration configuration;

    /**
     * Starts in LetterQuality with value 0, the same state resetSpeedState restores.
     */
    @NonNull
    private PrintSpeedMode speedMode = PrintSpeedMode.LetterQuality;
    private int speedValue = 0;

    PrintSpeedController(@NonNull PrinterConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * 印刷スピード設定を初期化する
     */
    private void resetSpeedState() {
        synchronized (this) {
            speedMode = PrintSpeedMode.LetterQuality;
            speedValue = 0;
        }
    }

    private void resetSpeedToDefault() {
        resetSpeedState();
    }


    /**
     * パラメーターをESC s設定用に変換して設定する
     * @param object 値
     * @throws PosException 範囲チェックにかかった時
     */
    private void setEscSSpeed(@Nullable Object object) throws PosException {
        // ESC s takes values from 0 to 255.
        setSpeedValue(object, PrintSpeedMode.Esc_s, 255);
    }

    /**
     * ESC s値を設定する
     * @param object 値
     * @throws PosException 異常時
     */
    private void applyEscSSpeed(@Nullable Object object) throws PosException {
        setEscSSpeed(object);
    }

    @NonNull
    private ByteArray buildEscSCommand() {
        if(speedMode != PrintSpeedMode.Esc_s) {
            Debug.raiseAssertion("ESC sモードじゃないのに呼ばれた");
        }
        MutableByteArray buffer = new MutableByteArray();
        buffer.add((byte) 0x1b); // ESC s
        buffer.add((byte) 0x73);
        // Values from 128 to 255 become negative Java bytes but keep their bit pattern.
        buffer.add((byte) speedValue);
        return buffer;
    }

    /**
     * ESC s設定時の印刷時送信コマンドを生成する
     */
    @NonNull
    private ByteArray getEscSCommand() throws PosException {
        return buildEscSCommand();
    }

    /**
     * パラメーターをFS s設定用に変換して設定する
     * @param object 値
     * @throws PosException 範囲チェックにかかった時
     */
    private void setFsSSpeed(@Nullable Object object) throws PosException {
        // FS s takes values from 0 to 65535.
        setSpeedValue(object, PrintSpeedMode.FS_s, 0xFFFF);
    }

    /**
     * 印刷速度値を設定する
     * @param object int[]で、[0]が実際の値
     * @param modeType 設定時に入れるモード
     * @param maxValue int[0]のとり得る最大値
     * @throws PosException 範囲チェックにかかった時
     */
    private void setSpeedValue(@Nullable Object object, @NonNull PrintSpeedMode modeType, int maxValue) throws PosException {
        // Checks run in the order null, type, empty, range, and both fields change only after all
        // pass. A rejected call keeps the previous setting; e.g. FS_s with {70000} fails the range
        // check and leaves the old mode and value.
        synchronized (this) {
            if(object == null) {
                throw new PosException(ErrorCode.Illegal, "object null");
            }

            final int[] convertedValues;
            try {
                // Only element [0] is read later; any further elements are ignored.
                convertedValues = (int[]) object;
            } catch (@NonNull ClassCastException e) {
                throw new PosException(ErrorCode.Illegal, "object is not int[]");
            }

            if(convertedValues.length == 0) {
                throw new PosException(ErrorCode.Illegal, "object length is 0");
            }

            if(convertedValues[0] < 0 || convertedValues[0] > maxValue) {
                throw new PosException(ErrorCode.Illegal, "object is out of range");
            }
            speedMode = modeType;
            speedValue = convertedValues[0];
        }
    }

    /**
     * FS s値を設定する
     * @param object 値
     * @throws PosException 異常時
     */
    private void applyFsSSpeed(@Nullable Object object) throws PosException {
        setFsSSpeed(object);
    }

    @NonNull
    private ByteArray buildFsSCommand() {
        if(speedMode != PrintSpeedMode.FS_s) {
            Debug.raiseAssertion("Not FS s mode");
        }
        MutableByteArray buffer = new MutableByteArray();
        buffer.add((byte) 0x1c); // FS s
        buffer.add((byte) 0x73);
        // The value goes low byte first, e.g. 300 is sent as 44 and 1.
        buffer.add((byte) speedValue);
        buffer.add((byte) (speedValue >> 8));
        return buffer;
    }

    /**
     * FS s設定時の印刷時送信コマンドを生成する
     */
    @NonNull
    private ByteArray getFsSCommand() throws PosException {
        return buildFsSCommand();
    }

    /**
     * 印刷スピード設定クエリー
     * @param data out用バッファ
     * @param object out変数パラメーター
     * @throws PosException 異常時
     */
    void getSpeedSetting(@Nullable int[] data, @Nullable Object object) throws PosException {
        fillSpeedSetting(data, object);
    }

    /**
     * 印刷速度設定クエリー実体
     * @param data out用バッファ
     * @param object out変数パラメーター
     * @throws PosException 引数異常時
     */
    void fillSpeedSetting(@Nullable int[] data, @Nullable Object object) throws PosException {
        // data must be non-null and non-empty, and object must be a non-empty int[], with data
        // checked first. On success, data[0] gets the mode's int code and object's first element
        // gets the value; if a check fails, neither is written.
        if(data == null || data.length == 0)
            throw new PosException(ErrorCode.Illegal, "data = null or size 0");
        if(object != null) {
            if (object instanceof int[]) {
                final int[] intArray = (int[]) object;
                if (intArray.length == 0) {
                    throw new PosException(ErrorCode.Illegal, "object = size 0");
                }
                data[0] = speedMode.toInt();
                intArray[0] = speedValue;
            } else {
                throw new PosException(ErrorCode.Illegal, "object = not int[]");
            }
        } else {
            throw new PosException(ErrorCode.Illegal, "object = null");
        }
    }

    /**
     * 印刷スピードを設定する
     * @param data 設定対象の定数
     * @param object データ値
     * @param inTransaction トランザクション中か単発か
     * @throws PosException 設定異常時
     */
    void applySpeedSetting(@Nullable int[] data, @Nullable Object object, boolean inTransaction) throws PosException {
        // Java monitors are reentrant, so the synchronized blocks inside the setters run under
        // this same lock without blocking.
        synchronized (this) {
            if (data == null || data.length == 0) {
                throw new PosException(ErrorCode.Illegal);
            }

            switch (PrintSpeedMode.parseEnum(data[0])) {
                case LetterQuality:
                    // Both branches of each case end in the same setter, so inTransaction does not
                    // change the stored state.
                    if(inTransaction) {
                        resetSpeedToDefault();
                    } else {
                        resetSpeedState();
                    }
                    break;
                case Esc_s:
                    if(inTransaction) {
                        applyEscSSpeed(object);
                    } else {
                        setEscSSpeed(object);
                    }
                    break;
                case FS_s:
                    if(inTransaction) {
                        applyFsSSpeed(object);
                    } else {
                        setFsSSpeed(object);
                    }
                    break;
                default:
                    throw new PosException(ErrorCode.Illegal, "Not supported print speed");
            }
        }
    }

    /**
     * 印刷速度設定印刷前コマンド生成
     * @param letterQuality LetterQuality プロパティの値
     * @return 印刷速度設定コマンド
     */
    @NonNull
    ByteArray createSpeedCommand(boolean letterQuality) {
        // Esc_s and FS_s are built from the stored value. LetterQuality, and any other mode after
        // an assertion, is handled by the configuration, which gets letterQuality; its bytes are
        // wrapped in a MutableByteArray.
        switch(speedMode) {
            case Esc_s:
                return buildEscSCommand();
            case FS_s:
                return buildFsSCommand();
            default:
                Debug.raiseAssertion("範囲外の値");
                // FALL THROUGH
            case LetterQuality:
                final byte[] bytes = configuration.generatePrintingSpeedCommand(letterQuality);
                return new MutableByteArray(bytes);
        }
    }
}
