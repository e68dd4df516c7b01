package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.printer.spec.PrinterSpecification;
import app.printer.spec.PrinterStyle;
import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * テキスト処理をする印し処理
 */
public abstract class BaseTextMethod extends NamedMethod {
    /** コードページ TIS-620 */
    static final int CODE_PAGE_TIS620 = 126;
    /** コードページ 437 */
    static final int CODE_PAGE_437 = 437;
    /** コードページ 932 */
    static final int CODE_PAGE_932 = 932;
    /** コードページ 950 */
    static final int CODE_PAGE_950 = 950;

    /** 置き換え用文字 */
    static final char REPLACEMENT_CHAR = '?';

    /**
     * コンストラクタ
     *
     * @param methodName メソッド名
     */
    BaseTextMethod(@NonNull String methodName) {
        super(methodName);
    }

    /**
     * ヘッダーを作成する。
     * @param characterSet 文字コード
     * @param printerPropertyHolder プロパティ保持オブジェクト
     * @param printerConfiguration プリンター設定オブジェクト
     * @param printSpeedController 速度制御オブジェクト
     * @return {@link CommandToken}
     */
    @NonNull
    static CommandToken buildHeader(int characterSet, @NonNull PrinterPropertyHolder printerPropertyHolder, @NonNull PrinterConfiguration printerConfiguration, @NonNull PrintSpeedController printSpeedController) {
        MutableByteArray byteArray = new MutableByteArray();
        if (characterSet == CODE_PAGE_932) {
            byteArray.add(getInternationalSetJapan());
            byteArray.add(getInternationalSetA());
        } else if (characterSet == CODE_PAGE_TIS620) {
            byteArray.add(getTisCodePageCommand());
            byteArray.add(getInternationalSetUsa());
        } else {
            byteArray.add(getInternationalSetUsa());
            byteArray.add(getFontSelectCommandB());
        }
        // 漢字モード指定
        byteArray.add((byte) 0x1c);
        byteArray.add((byte) 0x26);
        byteArray.add((byte) 0x1c);
        byteArray.add((byte) 0x43);
        byteArray.add((byte) 0x01);
        byteArray.add(printSpeedController.createSpeedCommand(printerPropertyHolder.letterQuality.getWithoutLog()).getBinary());
        byteArray.add((byte) 0x1b);
        byteArray.add((byte) 0x61);
        byteArray.add((byte) 0x00);
        byteArray.add((byte) 0x1b);
        byteArray.add((byte) 0x1f);
        byte lineFeedWidth = (byte) printerPropertyHolder.printLayout.getMaxHeightDots(1);
        byteArray.add((byte) 0x1b);
        byteArray.add((byte) 0x33);
        byteArray.add(lineFeedWidth);
        byteArray.add((byte) 0x1c);
        byteArray.add((byte) 0x2e);
        byteArray.add((byte) 0x1c);
        byteArray.add((byte) 0x43);
        byteArray.add((byte) 0x00);
        return new CommandToken(CommandTokenType.Header, byteArray.getBinary(), ErrorCode.Success);
    }

    /**
     * @return 0x1b, 0x52, 0x42
     */
    @NonNull
    private static byte[] getFontSelectCommandB() {
        return new byte[]{0x1b, 0x52, 0x42};
    }

    /**
     * @return 0x1b, 0x74, 0x1a
     */
    @NonNull
    private static byte[] getTisCodePageCommand() {
        return new byte[]{0x1b, 0x74, 0x1a};
    }

    /**
     * テキストをバイナリ列に正規化する。テキストと変換方式、コードページからバイナリ列を取得する。
     *
     * @param data          出力する文字列
     * @param characterSet  コードページ
     * @param binaryConversion 変換方式
     * @return バイナリ列
     * @throws PosException バイナリとみなした時に仕様に沿わなかった場合
     */
    @NonNull
    private static byte[] convertTextToBinary(@NonNull String data, int characterSet, @NonNull BinaryConversion binaryConversion) throws PosException {
        data = replaceCharacters(data, characterSet);
        switch (binaryConversion) {
            case None:
                try {
                    return convertNormalTextToBinaryWithCharacterSet(data, characterSet);
                } catch (UnsupportedCharsetException e) {
                    throw new PosException(ErrorCode.Illegal, characterSet + "is unsupported Charset");
                }
            case Nibble:
            case Decimal:
                return convertTextToBinaryForNibbleOrDecimal(data, binaryConversion);
        }
        Debug.raiseAssertion("binaryConversionは列挙型なのでここには来ない");
        return new byte[0];
    }

    /**
     * Nibbleモード、Decimalモード時のバイナリ変換メソッド
     *
     * @param text    出力する文字列
     * @param binaryConversionType 変換方式
     * @return 変換後のバイナリ列
     * @throws PosException 変換モードに沿わない文字列の場合
     */
    @NonNull
    public static byte[] convertTextToBinaryForNibbleOrDecimal(@NonNull String text, @NonNull BinaryConversion binaryConversionType) throws PosException {
        switch (binaryConversionType) {
            case Nibble:
                return convertHexText(text);
            case Decimal:
                return convertDecimalText(text);
        }
        Debug.raiseAssertion("本メソッドはニブルとデシマルのみ対応");
        return new byte[0];
    }


    /**
     * テキストをバイナリ変換し、その結果をコードページの文字列として返す
     *
     * @param text          出力テキスト
     * @param binaryConversionType 変換方式
     * @param characterSet  コードページ
     * @return 変換後の文字列
     * @throws PosException バイナリ変換失敗時
     */
    @NonNull
    static String convertText(@NonNull String text, @NonNull BinaryConversion binaryConversionType, int characterSet) throws PosException {
        if (binaryConversionType == BinaryConversion.None) {
            return text;
        }
        Charset charset = getCharset(characterSet);
        byte[] data = convertTextToBinaryForNibbleOrDecimal(text, binaryConversionType);
        String convertText = new String(data, charset);
        if (characterSet != CODE_PAGE_437) {
            return convertText;
        }
        return convertText.replace((char) 0xa0, '\u20ac');
    }

    /**
     * data_stringをcharSetでエンコードし、対応するバイト列を得る。変換できない文字は'?'に置き換える。
     *
     * @param data_string テキスト
     * @param charSet     文字セット
     * @return バイナリ列
     * @throws PosException 変換に失敗した場合
     */
    @NonNull
    public static byte[] convertNormalTextToBinaryWithCharacterSet(@NonNull String data_string, @NonNull Charset charSet) throws PosException, UnsupportedCharsetException {
        try {
            CharsetEncoder charsetEncoder = charSet.newEncoder();
            charsetEncoder.replaceWith(new byte[]{(byte) '?'});
            charsetEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
            ByteBuffer output = charsetEncoder.encode(CharBuffer.wrap(data_string));

            byte[] data;
            if (charSet.equals(getCharset(CODE_PAGE_TIS620))) {
                data = remapCharsetBytes(output);
            } else {
                data = new byte[output.limit()];
                output.get(data);
            }
            return data;
        } catch (CharacterCodingException e) {
            throw new PosException(ErrorCode.Illegal, "CharsetEncoder#encode(CharBuffer in) is failed");
        }
    }

    /**
     * data_stringをcodeに対応する文字セットでエンコードし、対応するバイト列を得る。
     *
     * @param data_string テキスト
     * @param code        コードページ
     * @return バイナリ列
     * @throws PosException 変換に失敗した場合
     */
    @NonNull
    public static byte[] convertNormalTextToBinaryWithCharacterSet(@NonNull String data_string, int code) throws PosException, UnsupportedCharsetException {
        return convertNormalTextToBinaryWithCharacterSet(data_string, getCharset(code));
    }

    /**
     * ニブル形式のテキストをバイナリに変換する。'0'～'?'まで対応
     *
     * @param text ニブル形式のテキスト
     * @return バイナリ列
     * @throws PosException バイナリ列とみなした際に異常値があった場合
     */
    @NonNull
    private static byte[] convertHexText(@NonNull String text) throws PosException {
        if (text.length() % 2 != 0) {
            throw new PosException(ErrorCode.Illegal);
        }

        byte[] result = new byte[text.length() / 2];

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) < '0' || text.charAt(i) > '?') {
                throw new PosException(ErrorCode.Illegal);
            }
        }

        for (int i = 0; i < text.length() / 2; ++i) {
            result[i] = (byte) (((text.charAt(i * 2) & 0x0f) << 4) + (text.charAt(i * 2 + 1) & 0x0f));
        }

        return result;
    }

    /**
     * 10進数のテキストをバイナリ列に変換する。
     *
     * @param data_string テキスト
     * @return バイナリ列
     * @throws PosException 3桁ごとに区切るテキストで異常値があった場合
     */
    @NonNull
    private static byte[] convertDecimalText(@NonNull String data_string) throws PosException {
        if (data_string.length() % 3 != 0) {
            throw new PosException(ErrorCode.Illegal);
        }

        byte[] result = new byte[data_string.length() / 3];

        for (int i = 0; i < data_string.length() / 3; ++i) {
            char hundreds = data_string.charAt(i * 3);
            char tens = data_string.charAt(i * 3 + 1);
            char ones = data_string.charAt(i * 3 + 2);
            if (hundreds < '0' || hundreds > '9' || tens < '0' || tens > '9' || ones < '0' || ones > '9') {
                throw new PosException(ErrorCode.Illegal);
            }

            int digitByte = (hundreds & 0x0f) * 100 + (tens & 0x0f) * 10 + (ones & 0x0f);

            if (digitByte > 0xff) {
                throw new PosException(ErrorCode.Illegal);
            }

            result[i] = (byte) Short.parseShort(data_string.substring(i * 3, i * 3 + 3));
        }

        return result;
    }

    /**
     * コードページに対応するCharsetを取得する
     *
     * @param ordinal コードページ
     * @return CharSet
     */
    @NonNull
    private static Charset getCharset(int ordinal) throws UnsupportedCharsetException {
        switch (ordinal) {
            case CODE_PAGE_TIS620: {
                return Charset.forName("TIS-620");
            }
            case CODE_PAGE_437: {
                return Charset.forName("IBM437");
            }
            case PosPrinterConst.PTR_CS_ASCII: {
                return StandardCharsets.US_ASCII;
            }
            case PosPrinterConst.PTR_CS_ANSI: {
                return Charset.forName("windows-1252");
            }
            case CODE_PAGE_932: {
                return Charset.forName("Windows-31J");
            }
            case CODE_PAGE_950: {
                return Charset.forName("Big5");
            }
            default: {
                Debug.raiseAssertion("範囲外のcharacterSet");
                return StandardCharsets.US_ASCII;
            }
        }
    }


    /**
     * text中の特定の文字を置き換える
     * <p>
     * codePage:437の「β」を「ß」に置き換える。
     * codePage:126の「\u0E5A」「\u0E5B」を置き換える。
     *
     * @param text        置き換え対象文字列
     * @param characterSet コードページ
     * @return 置き換えた文字列
     */
    @NonNull
    private static String replaceCharacters(@NonNull String text, int characterSet) {
        if (characterSet == CODE_PAGE_437) {
            return text.replaceAll("β", "ß");
        } else if (characterSet == CODE_PAGE_TIS620) {
            text = text.replaceAll("\u0E5A", "?");
            return text.replaceAll("\u0E5B", "\u0E5A");
        } else {
            return text;
        }
    }

    /**
     * テキストとそこに含まれる制御コマンドをトークン化する
     *
     * @param _text           テキスト
     * @param characterSet    コードページ
     * @param printerPropertyHolder   プロパティ処理オブジェクト
     * @param printerConfiguration 印し設定オブジェクト
     * @param lineFeedByte    テキストトークンの改行処理を指定
     * @param feedUnit        単位指定時の送り量の単位
     * @param binaryConversion 0 : 通常のテキスト
     *                         1 : ニブル化
     *                         2 : 10進化
     * @param logo            ロゴ CommandBufferPair
     * @return tokenの配列
     * @throws PosException 変換する文字と合意しない場合など
     */
    @NonNull
    static ArrayList<CommandToken> tokenize(@NonNull String _text, int characterSet, @NonNull PrinterPropertyHolder printerPropertyHolder, @NonNull PrinterConfiguration printerConfiguration, boolean lineFeedByte, int feedUnit, @NonNull BinaryConversion binaryConversion, @Nullable CommandBufferPair logo) throws PosException {
        ArrayList<CommandToken> tokens = new ArrayList<>();
        boolean write = false;
        int tokenStart = 0;
        ParseState state = ParseState.Default;

        ScaleState scaleState = new ScaleState();

        // A dummy NUL character makes sure no substrings are missed
        String text = _text + '\u0000';

        int i = 0;
        while (i < text.length()) {
            logDebug(Integer.toHexString(text.charAt(i)));
            switch (state) {
                case Default: {
                    if (text.charAt(i) == 0x1b) {
                        if (i > tokenStart) {
                            tokens.addAll(splitTextAndControlChars(text, tokenStart, i - 1, characterSet, lineFeedByte));
                        }
                        tokenStart = i;
                        state = ParseState.MayVerticalBarOfEscapeSequence;
                    } else if (text.charAt(i) == '\r' || text.charAt(i) == '\n') {
                        write = true;
                    } else {
                        write = false;
                    }
                    break;
                }
                // ESCの後
                case MayVerticalBarOfEscapeSequence: {
                    if (text.charAt(i) == '|') {
                        state = ParseState.FirstParameter;
                    } else {
                        state = ParseState.Default;
                        // check Default再チェック
                        continue;
                    }
                    break;
                }
                case FirstParameter: {
                    if (text.charAt(i) == 'N') {
                        state = ParseState.NormalToken;
                    } else if (text.charAt(i) == 'i') {
                        state = ParseState.Eleven;
                    } else if (text.charAt(i) == 's') {
                        state = ParseState.Ten;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == '1') {
                        state = ParseState.Four;
                    } else if (text.charAt(i) == '2') {
                        state = ParseState.Five;
                    } else if (text.charAt(i) == '3') {
                        state = ParseState.Six;
                    } else if (text.charAt(i) == '4') {
                        state = ParseState.Seven;
                    } else if (text.charAt(i) == 't') {
                        state = ParseState.Eight;
                    } else if (text.charAt(i) == 'b') {
                        state = ParseState.Nine;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.State48;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.Twelve;
                    } else if (text.charAt(i) == 'c') {
                        state = ParseState.Thirteen;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Three: {
                    if (text.charAt(i) == 's') {
                        state = ParseState.State31;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.MayReverseFeedOrCustomColor;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'E') {
                        state = ParseState.PathThrough;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.Thirty;
                    } else if (text.charAt(i) == 'B') {
                        state = ParseState.MayBitmap;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Four: {
                    if (text.charAt(i) == 's') {
                        state = ParseState.State31;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.MayReverseFeedOrCustomColor;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'E') {
                        state = ParseState.PathThrough;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.Thirty;
                    } else if (text.charAt(i) == 'B') {
                        state = ParseState.MayBitmap;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.WidthHeightNormal;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Five: {
                    if (text.charAt(i) == 's') {
                        state = ParseState.State31;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.MayReverseFeedOrCustomColor;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'E') {
                        state = ParseState.PathThrough;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.Thirty;
                    } else if (text.charAt(i) == 'B') {
                        state = ParseState.MayBitmap;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.DoubleWidth;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Six: {
                    if (text.charAt(i) == 's') {
                        state = ParseState.State31;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.MayReverseFeedOrCustomColor;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'E') {
                        state = ParseState.PathThrough;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.Thirty;
                    } else if (text.charAt(i) == 'B') {
                        state = ParseState.MayBitmap;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.DoubleHeight;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Seven: {
                    if (text.charAt(i) == 's') {
                        state = ParseState.State31;
                    } else if (text.charAt(i) == 'r') {
                        state = ParseState.MayReverseFeedOrCustomColor;
                    } else if (text.charAt(i) == 'u') {
                        state = ParseState.MayUnitFeedOrUnderLine;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.Cut;
                    } else if (text.charAt(i) == 'h') {
                        state = ParseState.MayScaleHorizontally;
                    } else if (text.charAt(i) == 'E') {
                        state = ParseState.PathThrough;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.MayScaleVertically;
                    } else if (text.charAt(i) == 'l') {
                        state = ParseState.MayAnyFeed;
                    } else if (text.charAt(i) == 'f') {
                        state = ParseState.Thirty;
                    } else if (text.charAt(i) == 'B') {
                        state = ParseState.MayBitmap;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.DoubleWidthHeight;
                    } else if (isDigit(text.charAt(i))) {
                        state = ParseState.Three;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case Eight: {
                    if (text.charAt(i) == 'b') {
                        state = ParseState.FiftySecond;
                    } else if (text.charAt(i) == 'L') {
                        state = ParseState.TopLogo;
                    } else if (text.charAt(i) == 'p') {
                        state = ParseState.State54;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case Nine: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.Bold;
                    } else if (text.charAt(i) == 'L') {
                        state = ParseState.BottomLogo;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case Ten: {
                    if (text.charAt(i) == 'L') {
                        state = ParseState.Stamp;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.Hatching;
                    } else if (text.charAt(i) == 'P') {
                        state = ParseState.FeedAndCutAndStamp;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case Eleven: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.Italic;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case Twelve: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.Red;
                    } else if (text.charAt(i) == 'v') {
                        state = ParseState.TwentyFive;
                    } else if (text.charAt(i) == 'A') {
                        state = ParseState.AlignRight;
                    } else if (text.charAt(i) == 'F') {
                        state = ParseState.ReverseFeed;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case Thirteen: {
                    if (text.charAt(i) == 'A') {
                        state = ParseState.Centering;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }

                case NormalToken: {
                    tokens.add(createNormalToken(write));
                    state = ParseState.Default;
                    // 現在の文字はDefault状態で改めて処理する
                    tokenStart = i;
                    continue;
                }
                case WidthHeightNormal: {
                    tokens.add(createNormalSize());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case DoubleWidth: {
                    tokens.add(createDoubleWidth());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case DoubleHeight: {
                    tokens.add(createDoubleHeight());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case DoubleWidthHeight: {
                    tokens.add(createDoubleWidthHeight());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case TopLogo: {
                    tokens.add(createTopLogo(logo));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case BottomLogo: {
                    tokens.add(createBottomLogo(logo));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Bold: {
                    tokens.add(createBoldToken(printerConfiguration.getPrinterSpecification().getPrinterStyle()));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Stamp: {
                    tokens.add(createStampToken());
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Italic: {
                    tokens.add(createItalicToken());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Red: {
                    tokens.add(createRedToken());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case TwentyFive: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.Reverse;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case AlignRight: {
                    tokens.add(createAlignRight(printerConfiguration.getPrinterSpecification().getPrinterStyle()));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Centering: {
                    tokens.add(createAlignCenter(printerConfiguration.getPrinterSpecification().getPrinterStyle()));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Reverse: {
                    tokens.add(createReverseToken(printerConfiguration.getPrinterSpecification().getPrinterStyle()));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }

                case Cut: {
                    tokens.add(CutPaperCommand.buildCutToken(parseNumberParameter(text, tokenStart, i - tokenStart), CommandTokenType.CutEscapeSequence, printerConfiguration.getPrinterSpecification().getCutCapability(), 0));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Thirty: {
                    if (text.charAt(i) == 'P') {
                        state = ParseState.FeedAndCut;
                    } else if (text.charAt(i) == 'T') {
                        state = ParseState.ChangeFont;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.RgbColor;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case State31: {
                    if (text.charAt(i) == 'P') {
                        state = ParseState.FeedAndCutAndStamp;
                    } else if (text.charAt(i) == 'T') {
                        state = ParseState.Hatching;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case MayBitmap: {
                    int registrationNumber = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createPrintRegisteredBitmap(registrationNumber));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case MayReverseFeedOrCustomColor: {
                    if (text.charAt(i) == 'F') {
                        state = ParseState.ReverseFeed;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.CustomColor;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case MayUnitFeedOrUnderLine: {
                    if (text.charAt(i) == 'F') {
                        state = ParseState.UnitFeed;
                    } else if (text.charAt(i) == 'C') {
                        state = ParseState.UnderLine;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;

                }
                case MayAnyFeed: {
                    if (text.charAt(i) == 'F') {
                        state = ParseState.AnyFeed;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case MayScaleHorizontally: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.ScaleHorizontally;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case MayScaleVertically: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.ScaleVertically;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case FeedAndCut: {
                    tokens.add(CutPaperCommand.buildCutToken(parseNumberParameter(text, tokenStart, i - tokenStart), CommandTokenType.FeedCut, printerConfiguration.getPrinterSpecification().getCutCapability(), printerPropertyHolder.printLayout.getMaxLineCount()));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case ChangeFont: {
                    int fontType = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createChangeFontType(fontType));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case FeedAndCutAndStamp: {
                    int feedPercentage = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createFeedCutStamp(feedPercentage));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case Hatching: {
                    tokens.add(createHatching());
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case AnyFeed: {
                    int lineNum = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createAnyFeed(lineNum, false));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;

                }
                case UnitFeed: {
                    int distance = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createUnitFeed(distance, feedUnit, printerConfiguration));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case UnderLine: {
                    int thickness = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createUnderLine(thickness, printerConfiguration.getPrinterSpecification().getPrinterStyle()));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case ReverseFeed: {
                    int lineNum = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createAnyFeed(lineNum, true));
                    write = true;
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;

                }
                case ScaleHorizontally: {
                    int scaleRatio = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createScaleHorizontally(scaleRatio, printerConfiguration.getPrinterSpecification(), scaleState));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case ScaleVertically: {
                    int scaleRatio = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createScaleVertically(scaleRatio, printerConfiguration.getPrinterSpecification(), scaleState));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case CustomColor: {
                    int colorNum = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createCustomColor(colorNum));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case RgbColor: {
                    int colorNum = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createRgbColor(colorNum));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case State48: {
                    if (text.charAt(i) == 'P') {
                        state = ParseState.FeedAndCut;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case State49: {
                    Debug.raiseAssertion("ラインフィードトークンは作らないのでここには来ない");
                    int darkness = parseNumberParameter(text, tokenStart, i - tokenStart);
                    tokens.add(createScaleVertically(darkness, printerConfiguration.getPrinterSpecification(), scaleState));
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case FiftySecond: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.SubScript;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case SubScript: {
                    tokens.add(createSubScript());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case State54: {
                    if (text.charAt(i) == 'C') {
                        state = ParseState.SuperScript;
                    } else {
                        state = ParseState.Default;
                        continue;
                    }
                    break;
                }
                case SuperScript: {
                    tokens.add(createSuperScript());
                    state = ParseState.Default;
                    tokenStart = i;
                    continue;
                }
                case PathThrough: {
                    int length = parseNumberParameter(text, tokenStart, i - tokenStart);
                    if ((i + length) > text.length()) {
                        length = text.length() - i;
                    }
                    tokens.add(createPathThrough(text, i, length, characterSet, binaryConversion));
                    i += length;
                    tokenStart = i;
                    state = ParseState.Default;
                    continue;
                }
            }
            i++;
        }

        if (tokenStart < text.length()) {
            tokens.addAll(splitTextAndControlChars(text, tokenStart, i - 1, characterSet, lineFeedByte));
        }

        return tokens;
    }

    @NonNull
    private static CommandToken createNormalToken(boolean lineFeedByte) {
        MutableByteArray m = new MutableByteArray();
        m.add((byte) 0x1b);
        m.add((byte) 0x45);
        m.add((byte) 0x0);
        m.add((byte) 0x1b);
        m.add((byte) 0x2d);
        m.add((byte) 0x0);
        m.add((byte) 0x1c);
        m.add((byte) 0x2d);
        m.add((byte) 0x0);
        if (lineFeedByte) {
            m.add((byte) 0x1b);
            m.add((byte) 0x61);
            m.add((byte) 0x0);
        }
        m.add((byte) 0x1b);
        m.add((byte) 0x1f);
        m.add((byte) 0x1d);
        m.add((byte) 0x21);
        m.add((byte) 0x0);
        if (lineFeedByte) {
            return new CommandToken(CommandTokenType.NormalWithChangeAlign, m.getBinary(), ErrorCode.Success);
        }
        return new CommandToken(CommandTokenType.NormalWithoutChangeAlign, m.getBinary(), ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createNormalSize() {
        byte[] data = new byte[3];
        data[0] = 0x1d;
        data[1] = 0x21;
        data[2] = 0x00;
        return new CommandToken(CommandTokenType.NormalSize, data, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createDoubleWidth() {
        byte[] data = new byte[3];
        data[0] = 0x1d;
        data[1] = 0x21;
        data[2] = 0x10;
        return new CommandToken(CommandTokenType.DoubleWidth, data, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createDoubleHeight() {
        byte[] data = new byte[3];
        data[0] = 0x1d;
        data[1] = 0x21;
        data[2] = 0x1;
        return new CommandToken(CommandTokenType.DoubleHeight, data, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createDoubleWidthHeight() {
        byte[] data = new byte[3];
        data[0] = 0x1d;
        data[1] = 0x21;
        data[2] = 0x11;
        return new CommandToken(CommandTokenType.DoubleWidthHeight, data, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createTopLogo(@Nullable CommandBufferPair commandBufferPair) throws PosException {
        if (commandBufferPair != null) {
            return new CommandToken(CommandTokenType.TopLogo, commandBufferPair.topLogo.getData(), ErrorCode.Success);
        }
        throw new PosException(ErrorCode.Illegal, "ロゴデータが指定されていない、もしくはsetLogoからの呼び出し");
    }

    @NonNull
    private static CommandToken createBottomLogo(@Nullable CommandBufferPair commandBufferPair) throws PosException {
        if (commandBufferPair != null) {
            return new CommandToken(CommandTokenType.BottomLogo, commandBufferPair.bottomLogo.getData(), ErrorCode.Success);
        }
        throw new PosException(ErrorCode.Illegal, "ロゴデータが指定されていない、もしくはsetLogoからの呼び出し");
    }


    @NonNull
    private static CommandToken createBoldToken(@NonNull PrinterStyle printerStyle) {
        byte[] data = new byte[3];
        data[0] = 0x1b;
        data[1] = 0x45;
        data[2] = 0x1;
        if (printerStyle.isBoldSupported()) {
            return new CommandToken(CommandTokenType.Bold, data, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.Bold, data, ErrorCode.Failure);
        }
    }

    @NonNull
    private static CommandToken createStampToken() {
        return new CommandToken(CommandTokenType.Stamp, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createItalicToken() {
        return new CommandToken(CommandTokenType.Italic, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createRedToken() {
        return new CommandToken(CommandTokenType.Red, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createAlignRight(@NonNull PrinterStyle printerStyle) {
        byte[] data = new byte[3];
        data[0] = 0x1b;
        data[1] = 0x61;
        data[2] = 0x2;
        if (printerStyle.isAlignmentSupported()) {
            return new CommandToken(CommandTokenType.AlignRight, data, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.AlignRight, data, ErrorCode.Failure);
        }
    }

    @NonNull
    private static CommandToken createAlignCenter(@NonNull PrinterStyle printerStyle) {
        byte[] data = new byte[3];
        data[0] = 0x1b;
        data[1] = 0x61;
        data[2] = 0x1;
        if (printerStyle.isAlignmentSupported()) {
            return new CommandToken(CommandTokenType.AlignCenter, data, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.AlignCenter, data, ErrorCode.Failure);
        }
    }

    @NonNull
    private static CommandToken createReverseToken(@NonNull PrinterStyle printerStyle) {
        byte[] data = new byte[2];
        data[0] = 0x1b;
        data[1] = 0x1e;
        if (printerStyle.isReverseSupported()) {
            return new CommandToken(CommandTokenType.Reverse, data, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.Reverse, data, ErrorCode.Failure);
        }
    }

    @NonNull
    private static CommandToken createPrintRegisteredBitmap(int registrationNumber) {
        if (registrationNumber < 0x01 || registrationNumber > 0xff) {
            return new CommandToken(CommandTokenType.PrintRegisteredBitmap, new byte[]{}, ErrorCode.Illegal);
        }
        byte[] data = new byte[5];
        data[0] = 0x1d;
        data[1] = 0x27;
        data[2] = (byte) registrationNumber;
        data[3] = 0x0;
        data[4] = 0xa;
        return new CommandToken(CommandTokenType.PrintRegisteredBitmap, data, ErrorCode.Success);
    }

    private static int parseNumberParameter(@NonNull String currentToken, int tokenStart, int tempLength) {
        int argumentStart = tokenStart;
        while (argumentStart - tokenStart < tempLength && !isDigit(currentToken.charAt(argumentStart))) {
            argumentStart++;
        }
        if (argumentStart - tokenStart == tempLength) {
            return -1;
        }
        int count = 0;
        while (argumentStart - tokenStart < tempLength && isDigit(currentToken.charAt(argumentStart))) {
            count = (count * 10) + (currentToken.charAt(argumentStart) - '0');
            argumentStart++;
        }
        return count;
    }

    @NonNull
    private static CommandToken createUnitFeed(int distance, int feedUnit, @NonNull PrinterConfiguration printerConfiguration) {
        int feedDistance;
        if (distance == -1) {
            feedDistance = 1;
        } else if (distance < 0) {
            return new CommandToken(CommandTokenType.UnitFeed, new byte[]{}, ErrorCode.Illegal);
        } else {
            feedDistance = Utility.toDeviceUnits(distance, feedUnit, printerConfiguration.getResolution());
        }
        if (feedDistance < 0 || feedDistance > 0xff) {
            return new CommandToken(CommandTokenType.UnitFeed, new byte[]{}, ErrorCode.Illegal);
        }
        byte[] data = new byte[3];
        data[0] = 0x1b;
        data[1] = 0x4a;
        data[2] = (byte) feedDistance;
        return new CommandToken(CommandTokenType.UnitFeed, data, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createUnderLine(int thickness, @NonNull PrinterStyle printerStyle) {
        ErrorCode errorCode;
        byte[] formatCommand;
        switch (thickness) {
            case -1:
            case 1: {
                errorCode = ErrorCode.Success;
                formatCommand = new byte[6];
                formatCommand[0] = 0x1b;
                formatCommand[1] = 0x2d;
                formatCommand[2] = 0x1;
                formatCommand[3] = 0x1c;
                formatCommand[4] = 0x2d;
                formatCommand[5] = 0x1;
                break;
            }
            case 2: {
                errorCode = ErrorCode.Success;
                formatCommand = new byte[6];
                formatCommand[0] = 0x1b;
                formatCommand[1] = 0x2d;
                formatCommand[2] = 0x2;
                formatCommand[3] = 0x1c;
                formatCommand[4] = 0x2d;
                formatCommand[5] = 0x2;
                break;
            }
            default: {
                errorCode = ErrorCode.Illegal;
                formatCommand = new byte[0];
                break;
            }
        }
        if (printerStyle.isUnderlineSupported()) {
            return new CommandToken(CommandTokenType.UnderLine, formatCommand, errorCode);
        }
        return new CommandToken(CommandTokenType.UnderLine, formatCommand, ErrorCode.Failure);
    }


    @NonNull
    private static CommandToken createChangeFontType(int fontType) {
        return new CommandToken(CommandTokenType.ChangeFontType, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createFeedCutStamp(int percentage) {
        return new CommandToken(CommandTokenType.FeedCutStamp, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createHatching() {
        return new CommandToken(CommandTokenType.Hatching, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createAnyFeed(int distance, boolean isReverse) {
        byte ActualDistance;
        if (distance == -1) {
            ActualDistance = 0x1;
        } else if (distance < 0 || distance > 0xff) {
            ActualDistance = 0;
        } else {
            ActualDistance = (byte) distance;
        }
        if (isReverse) {
            byte[] data = new byte[3];
            data[0] = 0x1b;
            data[1] = 0x65;
            data[2] = ActualDistance;
            return new CommandToken(CommandTokenType.ReverseFeed, data, ErrorCode.Success);
        } else {
            byte[] data = new byte[3];
            data[0] = 0x1b;
            data[1] = 0x64;
            data[2] = ActualDistance;
            return new CommandToken(CommandTokenType.AnyFeed, data, ErrorCode.Success);
        }
    }

    @NonNull
    private static CommandToken createScaleHorizontally(int ratio, @NonNull PrinterSpecification specification, @NonNull ScaleState scaleState) {
        int maxRatio = specification.getPrinterStyle().getMaxHorizontalScale();
        byte scaleRatio;

        if (ratio == -1) {
            scaleRatio = 0x1;
        } else if (ratio <= 0 || ratio > maxRatio) {
            return new ScaleHorizontallyCommandToken(new byte[0], 1, ErrorCode.Illegal);
        } else {
            scaleRatio = (byte) ratio;
        }
        byte[] scaleCommand = new byte[3];
        scaleCommand[0] = 0x1d;
        scaleCommand[1] = 0x21;
        // 上位4ビットが横倍率、下位4ビットが縦倍率
        scaleCommand[2] = (byte) (((scaleRatio - 1) << 4) + (scaleState.verticalScale - 1));
        scaleState.horizontalScale = scaleRatio;
        return new ScaleHorizontallyCommandToken(scaleCommand, scaleRatio, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createScaleVertically(int ratio, @NonNull PrinterSpecification specification, @NonNull ScaleState scaleState) {
        int maxRatio = specification.getPrinterStyle().getMaxVerticalScale();
        byte scaleRatio;
        if (ratio == -1) {
            scaleRatio = 0x1;
        } else if (ratio <= 0 || ratio > maxRatio) {
            return new CommandToken(CommandTokenType.ScaleVertically, new byte[0], ErrorCode.Illegal);
        } else {
            scaleRatio = (byte) ratio;
        }
        byte[] scaleCommand = new byte[3];
        scaleCommand[0] = 0x1d;
        scaleCommand[1] = 0x21;
        scaleCommand[2] = (byte) ((((scaleState.horizontalScale - 1) << 4) + (scaleRatio - 1)));
        scaleState.verticalScale = scaleRatio;
        return new CommandToken(CommandTokenType.ScaleVertically, scaleCommand, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createCustomColor(int colorNum) {
        return new CommandToken(CommandTokenType.CustomColor, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createRgbColor(int colorNum) {
        return new CommandToken(CommandTokenType.RgbColor, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createSubScript() {
        return new CommandToken(CommandTokenType.SubScript, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createSuperScript() {
        return new CommandToken(CommandTokenType.SuperScript, new byte[0], ErrorCode.Failure);
    }

    @NonNull
    private static CommandToken createPathThrough(@NonNull String text, int i, int length, int characterSet, @NonNull BinaryConversion binaryConversion) throws PosException {
        if ((i + length) > text.length()) {
            length = (text.length() - i);
        }
        byte[] data = convertTextToBinary(text.substring(i, i + length), characterSet, binaryConversion);
        return new CommandToken(CommandTokenType.PathThrough, data, ErrorCode.Success);
    }


    private static boolean isDigit(char digit) {
        return digit >= '0' && digit <= '9';
    }

    @NonNull
    static CommandToken createRotate180(@NonNull Rotation rotation) {
        byte[] rawData = new byte[3];
        rawData[0] = 0x1b;
        rawData[1] = 0x7b;
        if (rotation == Rotation.UpsideDown) {
            rawData[2] = 0x1;
        } else {
            rawData[2] = 0x0;
        }
        return new CommandToken(CommandTokenType.Rotate180, rawData, ErrorCode.Success);
    }

    @NonNull
    private static CommandToken createTextToken(@NonNull String text, int characterSet, boolean lineFeedByte) throws PosException {
        byte[] data;
        data = convertTextToBinary(text, characterSet, BinaryConversion.None);
        if (lineFeedByte) {
            byte[] strippedData = removeCarriageReturns(data, false);
            return new DataCommandToken(strippedData, strippedData);
        } else {
            byte[] bytes2 = removeCarriageReturns(data, true);
            byte[] bytes1 = wrapWithKanjiMode(bytes2, characterSet);
            return new DataCommandToken(bytes1, bytes2);
        }
    }

    @NonNull
    private static List<CommandToken> splitTextAndControlChars(@NonNull String text, int beginPosition, int endPosition, int characterSet, boolean lineFeedByte) throws PosException {
        List<CommandToken> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int position = beginPosition; position <= endPosition; ++position) {
            if (position > 0 && text.charAt(position - 1) == '\u001B' && text.charAt(position) == '|') {
                builder.append(text.charAt(position));
            } else if (text.charAt(position) == '|') {
                if (builder.toString().length() > 0) {
                    list.add(createTextToken(builder.toString(), characterSet, lineFeedByte));
                }
                list.add(createPrintVerticalBar(characterSet));
                builder.setLength(0);
            } else if (text.charAt(position) == '~') {
                if (builder.toString().length() > 0) {
                    list.add(createTextToken(builder.toString(), characterSet, lineFeedByte));
                }
                list.add(createPrintTilde(characterSet));
                builder.setLength(0);
            } else if (text.charAt(position) == '\u20AC') {
                if (builder.toString().length() > 0) {
                    list.add(createTextToken(builder.toString(), characterSet, lineFeedByte));
                }
                list.add(createPrintEuro(characterSet));
                builder.setLength(0);
            } else {
                builder.append(text.charAt(position));
            }
        }
        if (builder.toString().length() > 0) {
            list.add(createTextToken(builder.toString(), characterSet, lineFeedByte));
        }
        return list;
    }

    /**
     * 指定した文字列(バイナリ)に含まれる0x0d(CR)をカットし、
     * linefeedByteがtrueの場合のみ、0x0a(LF)が続かないCRを0x0a(LF)に置き換える
     *
     * @param data         出力する文字列
     * @param lineFeedByte trueの場合、LFが続かないCRの代わりにLF(0x0a)を追加する
     * @return 変換後のバイナリ列
     */
    @NonNull
    private static byte[] removeCarriageReturns(@NonNull byte[] data, boolean lineFeedByte) {
        MutableByteArray result = new MutableByteArray();
        for (int index = 0; index < data.length; index++) {
            if (data[index] != 0x0d) {
                result.add(data[index]);
            } else if ((index + 1) == data.length || data[index + 1] != 0xa) {
                if (lineFeedByte) {
                    result.add((byte) 0xa);
                }
            }
        }
        return result.getBinary();
    }

    /**
     * '~'を出力するトークンを作成する
     * コードページ932の場合は'~'の前後に'ESC R' + '0x00 or 0x08'コマンドを付加する
     *
     * @param characterSet 文字セット
     * @return トークン
     */
    @NonNull
    private static CommandToken createPrintTilde(int characterSet) {
        MutableByteArray m = new MutableByteArray(7);
        if (characterSet == CODE_PAGE_932) {
            // EscR<0x00>
            m.add(getInternationalSetUsa());
        }
        m.add((byte) 0x7e);
        if (characterSet == CODE_PAGE_932) {
            // EscR<0x08>
            m.add(getInternationalSetJapan());
        }
        return new CommandToken(CommandTokenType.PrintTilde, m.getBinary(), ErrorCode.Success);
    }

    /**
     * コードページ437,999の場合のみ0xffを出力し、それ以外は空のバイナリとする
     *
     * @param characterSet コードページ
     * @return トークン
     */
    @NonNull
    private static CommandToken createPrintEuro(int characterSet) {
        if (characterSet == CODE_PAGE_437 || characterSet == PosPrinterConst.PTR_CS_ANSI) {
            return new CommandToken(CommandTokenType.PrintEuro, new byte[]{-1}, ErrorCode.Success);
        }
        return new CommandToken(CommandTokenType.PrintEuro, new byte[0], ErrorCode.Success);
    }

    // 「Esc R A」の出力
    @NonNull
    static byte[] getInternationalSetA() {
        return new byte[]{0x1b, 0x52, 0x41};
    }

    // 「Esc R 0x08」の出力
    @NonNull
    static byte[] getInternationalSetJapan() {
        return new byte[]{0x1b, 0x52, 0x08};
    }

    // 「Esc R <0x00>」の出力
    @NonNull
    static byte[] getInternationalSetUsa() {
        return new byte[]{0x1b, 0x52, 0x00};
    }

    @NonNull
    private static CommandToken createPrintVerticalBar(int characterSet) {
        MutableByteArray m = new MutableByteArray(7);
        if (characterSet != CODE_PAGE_932) {
            m.add(getInternationalSetJapan()); // esc R 8
        }
        m.add((byte) 0x7c);
        if (characterSet != CODE_PAGE_932) {
            m.add(getInternationalSetUsa()); // esc R 0
        }
        return new CommandToken(CommandTokenType.PrintVerticalBar, m.getBinary(), ErrorCode.Success);
    }

    private static boolean isDoubleByteCodePage(int characterSet) {
        return (characterSet == CODE_PAGE_932 || characterSet == CODE_PAGE_950);
    }

    /**
     * 漢字モードの開始/終了コマンドを作成する
     * 0x1c, 0x26 / 0x1c, 0x2e : 漢字モードの開始/終了
     * 0x1c, 0x43 : 漢字モードにするときは0x01、終了するときは0x00を最後に追加
     *
     * @param kanjiMode trueの場合開始、falseの場合終了
     * @return コマンドのバイナリ列
     */
    @NonNull
    private static byte[] getKanjiModeCommand(boolean kanjiMode) {
        byte[] commandBytes = new byte[5];
        commandBytes[0] = 0x1c;
        if (kanjiMode) {
            commandBytes[1] = 0x26; // Enable
        } else {
            commandBytes[1] = 0x2e; // Disable
        }
        commandBytes[2] = 0x1c;
        commandBytes[3] = 0x43;
        if (kanjiMode) {
            commandBytes[4] = 0x1;
        } else {
            commandBytes[4] = 0x0;
        }
        return commandBytes;
    }

    @NonNull
    private static byte[] wrapWithKanjiMode(@NonNull byte[] data, int codePage) {
        if (!isDoubleByteCodePage(codePage)) {
            return data.clone();
        }

        byte[] startCommand = getKanjiModeCommand(true);
        byte[] endCommand = getKanjiModeCommand(false);
        byte[] result = new byte[startCommand.length + data.length + endCommand.length];

        System.arraycopy(startCommand, 0, result, 0, startCommand.length);
        System.arraycopy(data, 0, result, startCommand.length, data.length);
        System.arraycopy(endCommand, 0, result, startCommand.length + data.length, endCommand.length);

        return result;
    }

    private static void logDebug(@NonNull String debugMessage) {
        Debug.outputDebugMessage(BaseTextMethod.class.getSimpleName(), debugMessage);
    }

    private static byte[] remapCharsetBytes(@NonNull ByteBuffer in) {
        byte[] data = new byte[in.limit()];
        in.get(data);
        LeadByteState leadByteState = LeadByteState.None;
        MutableByteArray mutableByteArray = new MutableByteArray();
        for (int i = 0; i < data.length; i++) {
            switch (data[i]) {
                case (byte) 0xD1:
                    if (leadByteState == LeadByteState.D1) {
                        mutableByteArray.add((byte) 0xD1);
                    } else if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0x92);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0x93);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0x94);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0x95);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.D1;
                    }
                    break;

                case (byte) 0xD4:
                    if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0xD4);
                    } else if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0x96);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0x97);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0x98);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0x99);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EC) {
                        mutableByteArray.add((byte) 0x9a);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.D4;
                    }
                    break;
                case (byte) 0xD5:
                    if (leadByteState == LeadByteState.D5) {
                        mutableByteArray.add((byte) 0xD5);
                    } else if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0x9b);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0x9c);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0x9d);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0x9e);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.D5;
                    }
                    break;
                case (byte) 0xD6:
                    if (leadByteState == LeadByteState.D6) {
                        mutableByteArray.add((byte) 0xD6);
                    } else if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0xdb);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0xdc);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0xdd);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0xde);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.D6;
                    }
                    break;
                case (byte) 0xD7:
                    if (leadByteState == LeadByteState.D7) {
                        mutableByteArray.add((byte) 0xD7);
                    } else if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0xfb);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0xfc);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0xfd);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0xFE);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.D7;
                    }
                    break;
                case (byte) 0xE8:
                    if (leadByteState == LeadByteState.E8) {
                        mutableByteArray.add((byte) 0xE8);
                    } else if (leadByteState == LeadByteState.D1) {
                        mutableByteArray.add((byte) 0x92);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0x96);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D5) {
                        mutableByteArray.add((byte) 0x9b);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D6) {
                        mutableByteArray.add((byte) 0xdb);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D7) {
                        mutableByteArray.add((byte) 0xfb);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.E8;
                    }
                    break;
                case (byte) 0xE9:
                    if (leadByteState == LeadByteState.E9) {
                        mutableByteArray.add((byte) 0xE9);
                    } else if (leadByteState == LeadByteState.D1) {
                        mutableByteArray.add((byte) 0x93);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0x97);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D5) {
                        mutableByteArray.add((byte) 0x9c);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D6) {
                        mutableByteArray.add((byte) 0xdc);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D7) {
                        mutableByteArray.add((byte) 0xFC);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.E9;
                    }
                    break;
                case (byte) 0xEA:
                    if (leadByteState == LeadByteState.EA) {
                        mutableByteArray.add((byte) 0xEA);
                    } else if (leadByteState == LeadByteState.D1) {
                        mutableByteArray.add((byte) 0x94);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0x98);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D5) {
                        mutableByteArray.add((byte) 0x9d);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D6) {
                        mutableByteArray.add((byte) 0xdd);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D7) {
                        mutableByteArray.add((byte) 0xfd);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.EA;
                    }
                    break;
                case (byte) 0xEB:
                    if (leadByteState == LeadByteState.EB) {
                        mutableByteArray.add((byte) 0xEB);
                    } else if (leadByteState == LeadByteState.D1) {
                        mutableByteArray.add((byte) 0x95);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0x99);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D5) {
                        mutableByteArray.add((byte) 0x9e);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D6) {
                        mutableByteArray.add((byte) 0xde);
                        leadByteState = LeadByteState.None;
                    } else if (leadByteState == LeadByteState.D7) {
                        mutableByteArray.add((byte) 0xFE);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.EB;
                    }
                    break;
                case (byte) 0xEC:
                    if (leadByteState == LeadByteState.EC) {
                        mutableByteArray.add((byte) 0xEC);
                    } else if (leadByteState == LeadByteState.D4) {
                        mutableByteArray.add((byte) 0x9a);
                        leadByteState = LeadByteState.None;
                    } else {
                        leadByteState = LeadByteState.EC;
                    }
                    break;
                default:
                    switch (leadByteState) {
                        case None:
                            // pass
                            break;
                        case D1:
                            mutableByteArray.add((byte) 0xD1);
                            leadByteState = LeadByteState.None;
                            break;
                        case D4:
                            mutableByteArray.add((byte) 0xD4);
                            leadByteState = LeadByteState.None;
                            break;
                        case D5:
                            mutableByteArray.add((byte) 0xD5);
                            leadByteState = LeadByteState.None;
                            break;
                        case D6:
                            mutableByteArray.add((byte) 0xD6);
                            leadByteState = LeadByteState.None;
                            break;
                        case D7:
                            mutableByteArray.add((byte) 0xD7);
                            leadByteState = LeadByteState.None;
                            break;
                        case E8:
                            mutableByteArray.add((byte) 0xE8);
                            leadByteState = LeadByteState.None;
                            break;
                        case E9:
                            mutableByteArray.add((byte) 0xE9);
                            leadByteState = LeadByteState.None;
                            break;
                        case EA:
                            mutableByteArray.add((byte) 0xEA);
                            leadByteState = LeadByteState.None;
                            break;
                        case EB:
                            mutableByteArray.add((byte) 0xEB);
                            leadByteState = LeadByteState.None;
                            break;
                        case EC:
                            mutableByteArray.add((byte) 0xEC);
                            leadByteState = LeadByteState.None;
                            break;
                    }
                    mutableByteArray.add(data[i]);
                    break;
            }
        }
        if (leadByteState != LeadByteState.None) {
            mutableByteArray.add((byte) Integer.parseInt(leadByteState.name(), 16));
        }
        return mutableByteArray.getBinary();
    }

    enum LeadByteState {
        None,
        D1,
        E8,
        E9,
        EA,
        EB,
        D4,
        EC,
        D5,
        D6,
        D7;

        public static LeadByteState fromName(String name) {
            return Enum.valueOf(LeadByteState.class, name);
        }
    }

    private enum ParseState {
        Default,
        MayVerticalBarOfEscapeSequence,
        FirstParameter,
        Three,
        Four,
        Five,
        Six,
        Seven,
        Eight,
        Nine,
        Ten,
        Eleven,
        Twelve,
        Thirteen,
        NormalToken,
        WidthHeightNormal,
        DoubleWidth,
        DoubleHeight,
        DoubleWidthHeight,
        TopLogo,
        BottomLogo,
        Bold,
        Stamp,
        Italic,
        Red,
        TwentyFive,
        AlignRight,
        Centering,
        Reverse,
        Cut,
        Thirty,
        State31,
        MayBitmap,
        MayAnyFeed,
        MayUnitFeedOrUnderLine,
        MayReverseFeedOrCustomColor,
        MayScaleHorizontally,
        MayScaleVertically,
        FeedAndCut,
        ChangeFont,
        FeedAndCutAndStamp,
        Hatching,
        AnyFeed,
        UnitFeed,
        UnderLine,
        ReverseFeed,
        ScaleHorizontally,
        ScaleVertically,
        State48,
        State49,
        CustomColor,
        RgbColor,
        FiftySecond,
        SubScript,
        State54,
        SuperScript,
        PathThrough;

        public static ParseState fromName(String name) {
            return Enum.valueOf(ParseState.class, name);
        }
    }

    static class ScaleState {
        int horizontalScale = 1;
        int verticalScale = 1;
    }
}
