/*
 * Builds the fixed token list for a mark feed: a header token built from the current print
 * settings, followed by the GS < command. The list is built at construction and handed out
 * read-only. The command is queued rather than immediate, and it is allowed in transactions and in
 * async mode.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class MarkFeedCommand extends NamedMethod implements SendableMethod {
    @NonNull
    static final String commandName = "markFeed";

    MarkFeedCommand(
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull PrinterPropertyHolder propertyHolder,
            @NonNull PrintSpeedController speedController)
    {
        super(commandName);
        this.tokens = buildCommands(printerConfiguration, propertyHolder, speedController);
    }

    @NonNull
    private static ArrayList<CommandToken> buildCommands(
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull PrinterPropertyHolder propertyHolder,
            @NonNull PrintSpeedController speedController)
    {
        ArrayList<CommandToken> tokens = new ArrayList<>();
        {
            // The header token, for the ASCII character set, is added first, so its bytes are sent
            // ahead of GS <.
            CommandToken header = BaseTextMethod.buildHeader(PosPrinterConst.PTR_CS_ASCII, propertyHolder, printerConfiguration, speedController);
            tokens.add(header);
        }

        // GS <
        byte[] data = new byte[2];
        data[0] = 0x1D;
        data[1] = 0x3C;
        tokens.add(new CommandToken(CommandTokenType.MarkFeed, data, ErrorCode.Success));
        return tokens;
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList()
    {
        // The view is read-only, so the token list cannot change after construction.
        return Collections.unmodifiableCollection(this.tokens);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }

    @NonNull
    private final ArrayList<CommandToken> tokens;
}
