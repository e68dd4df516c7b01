/*
 * Holds the tokens for one text item and flattens them into a byte array for sending. add
 * replaces any earlier contents with a header token followed by data tokens for the converted
 * text. getData joins the tokens' bytes in list order, and clear empties the buffer. All three
 * lock the instance.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.List;

final class CommandTokenBuffer {

    @NonNull
    private final List<CommandToken> tokens = new ArrayList<>();

    public synchronized void add(
        @NonNull String text,
        @NonNull BinaryConversion encoding,
        int textAttribute,
        @NonNull PrinterPropertyHolder propertyHolder,
        @NonNull PrinterConfiguration printerConfiguration,
        int lineWidth,
        @NonNull PrintSpeedController speedController
    )
            throws PosException
    {
        // Earlier contents are discarded, so the buffer holds only one text item at a time. The
        // header is built before the text is converted, and the converted text, not the input, is
        // what goes to tokenize.
        tokens.clear();
        tokens.add(BaseTextMethod.buildHeader(textAttribute, propertyHolder, printerConfiguration, speedController));
        text = BaseTextMethod.convertText(text, encoding, textAttribute);
        tokens.addAll(BaseTextMethod.tokenize(
            text,
            textAttribute,
            propertyHolder,
            printerConfiguration,
            false,
            lineWidth,
            encoding,
            null
        ));
    }

    @NonNull
    public synchronized byte[] getData()
    {
        MutableByteArray binary = new MutableByteArray();
        // Tokens are appended in insertion order, so the header bytes come before the text data
        // bytes.
        for (CommandToken token : tokens) {
            binary.add(token.getData());
        }

        return binary.getBinary();
    }

    public synchronized void clear()
    {
        tokens.clear();
    }
}
