/*
 * Turns a text string into printer command tokens and checks them. The text is converted first
 * with the station's binary conversion, then split into tokens using the station's properties and
 * the logo buffers. Finally the error code on each token is checked, and an exception is thrown
 * if any token is marked as an error.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.List;

/**
 * テキスト印字の処理をラップするクラス。
 */
final class TextPrintHelper {
    /**
     * テキストデータをコマンドトークンに変換して検証する。
     *
     * @param text 印刷するテキスト文字列。
     * @param characterSet 文字セット。
     * @param binaryConversion バイナリータイプ変換。
     * @param propertyHolder プリンタープロパティ保持構造体。
     * @param configuration プリンター設定。
     * @param feedUnit 紙送りの単位。
     * @param buffer ロゴのバッファ。
     * @throws PosException テキスト変換や印刷の処理が不正の場合。
     */
    static void validateText(@NonNull final String text, final int characterSet,
            @NonNull final BinaryConversion binaryConversion, @NonNull final PrinterPropertyHolder propertyHolder,
            @NonNull final PrinterConfiguration configuration, int feedUnit, @NonNull CommandBufferPair buffer)
            throws PosException {

        final String newText = BaseTextMethod.convertText(text, binaryConversion, characterSet);
        // The tokens are not returned. The call is used for its effect on buffer and for the check
        // that follows.
        final List<CommandToken> textData = BaseTextMethod.tokenize(newText, characterSet, propertyHolder, configuration, true, feedUnit, binaryConversion, buffer);

        validateTokens(textData);
    }

    /**
     * コマンドエラーなど適正チェック。
     *
     * @param tokens 印字するデータ群。
     * @throws PosException エラーのトークンがある場合。
     */
    private static void validateTokens(@NonNull final List<CommandToken> tokens) throws PosException {
        // Illegal is only recorded so the scan can go on. A later Failure token still wins: for
        // example, tokens marked Illegal then Failure throw Failure.
        boolean isIllegal = false;
        for (CommandToken oneToken : tokens) {
            switch (oneToken.errorCode) {
                case Illegal:
                    isIllegal = true;
                    break;

                case Failure:
                    throw new PosException(ErrorCode.Failure, "validateData\u3067Failure\u306e\u30a8\u30b9\u30b1\u30fc\u30d7\u30b7\u30fc\u30b1\u30f3\u30b9\u767a\u898b");

                case Success:
                default:
                    break;
            }
        }

        // Thrown only after every token was checked and none was a Failure.
        if (isIllegal) {
            throw new PosException(ErrorCode.Illegal, "validateData\u3067Illegal\u306e\u30a8\u30b9\u30b1\u30fc\u30d7\u30b7\u30fc\u30b1\u30f3\u30b9\u767a\u898b");
        }
    }
}
