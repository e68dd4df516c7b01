/*
 * Selects the print quality level (1 to 16) with the GS E command that PrintingQuality builds for
 * the printer's specification; a level out of range is Illegal.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrintingQuality;

import app.printer.spec.CharacterScale;

import java.util.Collection;
import java.util.Collections;

final class PrintQualityCommand extends NamedMethod implements SendableMethod {
    @NonNull
    private final CommandToken token;

    PrintQualityCommand(int level, @NonNull CharacterScale characterScale) throws PosException {
        super("selectSpecification");
        final byte[] command = PrintingQuality.createWithEnergy(level, PrintingQuality.DEFAULT_ENERGY)
                .generateQualityCommand(characterScale);
        token = new CommandToken(CommandTokenType.RawData, command, ErrorCode.Success);
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        return Collections.singletonList(token);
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
}
