/*
 * Builds the single token for a paper cut. The constructor checks the requested percentage against
 * the printer's cut capability and throws PosException when the cut is unsupported or the value is
 * out of range; buildCutToken then writes an ESC d feed followed by a GS V cut. The token list is
 * fixed at construction and is handed out read-only. The command is queued rather than immediate,
 * and it is allowed in transactions and in async mode.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

import app.printer.spec.PrinterSpecification;
import app.printer.spec.CutCapability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class CutPaperCommand extends NamedMethod implements SendableMethod {
    @NonNull
    private static final String commandName = "cutPaper";

    @NonNull
    private final ArrayList<CommandToken> tokens;

    CutPaperCommand(int percentage, @NonNull PrinterSpecification specification)
        throws PosException
    {
        super(commandName);
        tokens = buildTokens(percentage, specification);
    }

    @NonNull
    private static ArrayList<CommandToken> buildTokens(
            int percentage,
            @NonNull PrinterSpecification specification)
        throws PosException
    {
        final CutCapability cutCapability = specification.getCutCapability();
        // 100 means a full cut and 1-99 a partial cut. The capability is checked here so that the
        // caller gets an exception, where buildCutToken would only return a Failure token.
        if (percentage == 100 && !cutCapability.isFullCutSupported()) {
            throw new PosException(ErrorCode.Illegal, "Full cut is not supported");
        }
        if (0 < percentage && percentage < 100 && !cutCapability.isPartialCutSupported()) {
            throw new PosException(ErrorCode.Illegal, "Partial cut is not supported");
        }

        // Zero, any negative value (including the -1 that buildCutToken accepts as a full cut) and
        // any value above 100 are rejected here.
        if (percentage > 0 && percentage <= 100)
        {
            ArrayList<CommandToken> result = new ArrayList<>();
            // A feed line count of 0 means the bytes feed nothing before the cut.
            result.add(buildCutToken(percentage, CommandTokenType.CutPaperMethod, specification.getCutCapability(), 0));
            return result;
        } else {
            throw new PosException(ErrorCode.Illegal, "percentage is illegal");
        }
    }

    /**
     * Does not throw. It returns a token holding the bytes and Success, or a token holding an
     * empty byte array and Failure or Illegal, so callers must check the token's error code.
     * FeedCut allocates 9 bytes; CutEscapeSequence and CutPaperMethod allocate 6.
     */
    @NonNull
    static CommandToken buildCutToken(
            int percentage,
            @NonNull CommandTokenType tokenType,
            @NonNull CutCapability cutCapability,
            int feedLineCount)
    {
        byte commands[];
        switch (tokenType) {
            case CutEscapeSequence: commands = new byte[6]; break;
            case CutPaperMethod: commands = new byte[6]; break;
            case FeedCut: commands = new byte[9]; break;
            default:
                Debug.raiseAssertion("カットトークン以外");
                return new CommandToken(tokenType, new byte[0], ErrorCode.Failure);
        }

        commands[0] = 0x1B; //ESC
        commands[1] = 'd';

        if (tokenType == CommandTokenType.FeedCut) {
            // The ESC d count is a single byte, so counts above 255 are clamped to 0xFF, while a
            // negative count is cast to a byte as it is.
            if (feedLineCount > 255) {
                commands[2] = (byte)0xFF;
            } else {
                commands[2] = (byte)(feedLineCount);
            }
        } else {
            commands[2] = 0;
        }

        commands[3] = 0x1D; // GS
        commands[4] = 'V';

        // -1 also counts as a full cut. The byte after GS V is 0 for a full cut and 1 for a
        // partial cut, so within 1-99 the exact percentage does not change the bytes.
        if (percentage == 100 || percentage == -1) {
            if (cutCapability.isFullCutSupported() == false) {
                return new CommandToken(tokenType, new byte[0], ErrorCode.Failure);
            }
            commands[5] = 0; // フルカットの場合は0のみ

        } else if (percentage > 0 && percentage < 100)
        {
            if (cutCapability.isPartialCutSupported())
            {
                // パーシャルカットを利用する。
                commands[5] = 1;
            } else {
                return new CommandToken(tokenType, new byte[0], ErrorCode.Failure);
            }
        } else {
            // 0, values below -1 and values above 100 end here with an Illegal token.
            return new CommandToken(tokenType, new byte[0], ErrorCode.Illegal);
        }

        return new CommandToken(tokenType, commands, ErrorCode.Success);
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList()
    {
        // The view is read-only, so the token list cannot change after construction.
        return Collections.unmodifiableCollection(tokens);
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
