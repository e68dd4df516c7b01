/*
 * Converts a text print request into an ordered list of command tokens once, in the constructor,
 * and then exposes that list through getTokenList. The list starts with a rotation token, then a
 * header built from alignment, properties, configuration and speed controller, then a font size
 * token taken from the current layout. The tokens for the converted text follow. For upside-down
 * output, a closing token with Rotation.None ends the sequence.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

abstract class TextCommandMethod extends BaseTextMethod implements SendableMethod {

    @NonNull
    private final ArrayList<CommandToken> tokens;

    TextCommandMethod(@NonNull String text,
                      @NonNull String methodName,
                      int align,
                      @NonNull BinaryConversion binaryConversion,
                      @NonNull PrinterPropertyHolder propertyHolder,
                      @NonNull PrinterConfiguration config,
                      int maxLine,
                      @NonNull Rotation rotation,
                      @NonNull CommandBufferPair commandBuffer,
                      @NonNull PrintSpeedController controller) throws PosException {
        super(methodName);
        // Because the tokens are built here, a PosException from text conversion surfaces when the
        // method object is created, not when it is sent.
        this.tokens = createTokens(text, align, binaryConversion, propertyHolder, config, maxLine, rotation, commandBuffer, controller);
    }

    @NonNull
    private static ArrayList<CommandToken> createTokens(@NonNull String text,
                                                        int align,
                                                        @NonNull BinaryConversion binaryConversion,
                                                        @NonNull PrinterPropertyHolder propertyHolder,
                                                        @NonNull PrinterConfiguration config,
                                                        int maxLine,
                                                        @NonNull Rotation rotation,
                                                        @NonNull CommandBufferPair commandBuffer,
                                                        @NonNull PrintSpeedController controller) throws PosException {
        ArrayList<CommandToken> tokens = new ArrayList<>();

        // The first token always carries the requested rotation, even Rotation.None, while the
        // closing reset below is added only for UpsideDown.
        tokens.add(createRotate180(rotation));
        tokens.add(buildHeader(align, propertyHolder, config, controller));
        // Placed ahead of the text tokens so the size command precedes all text in the sent
        // sequence.
        tokens.add(buildFontSizeToken(propertyHolder.printLayout));

        tokens.addAll(tokenize(convertText(text, binaryConversion, align),
                align,
                propertyHolder,
                config,
                false,
                maxLine,
                binaryConversion,
                commandBuffer));

        if (rotation == Rotation.UpsideDown) {
            tokens.add(createRotate180(Rotation.None));
        }

        return tokens;
    }

    @NonNull
    private static FontSizeCommandToken buildFontSizeToken(@NonNull PrintLayout layout) {
        // Builds two three-byte commands, each ending in a size byte: 0 for a font width of 8 and
        // 1 for a width of 12.
        byte[] data = new byte[6];
        Size currentFontSize = layout.getCurrentFontSize();
        switch (currentFontSize.getWidth()) {
            case 8:
                data[0] = 0x1b;
                data[1] = 0x21;
                data[2] = 0;
                // 文字サイズ指定
                data[3] = 0x1c;
                data[4] = 0x21;
                data[5] = 0;
                break;
            case 12:
                data[0] = 0x1b;
                data[1] = 0x21;
                data[2] = 1;
                // 文字サイズ指定
                data[3] = 0x1c;
                data[4] = 0x21;
                data[5] = 1;
                break;
            // Any other width asserts and falls back to the width-8 bytes, but the token still
            // records the actual current size.
            default:
                Debug.raiseAssertion("範囲外のフォントサイズ");
                data[0] = 0x1b;
                data[1] = 0x21;
                data[2] = 0;
                // 文字サイズ指定
                data[3] = 0x1c;
                data[4] = 0x21;
                data[5] = 0;
                break;
        }

        return new FontSizeCommandToken(data, currentFontSize);
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        // Returns a read-only view of the list, so callers cannot add, remove or reorder tokens.
        return Collections.unmodifiableCollection(this.tokens);
    }


}
