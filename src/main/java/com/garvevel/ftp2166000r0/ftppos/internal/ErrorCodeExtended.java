/*
 * Extended status codes with fixed integers: toInt gives a constant's number, and
 * convertErrorCodeExtendedIntToEnum maps a number back to a constant for 0 and for 201 to 216.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;

/**
 * エクステンドエラーコード
 */
public enum ErrorCodeExtended
{
    /**
     * Declaration order differs from code order, e.g. CoverOpen (201) is declared after SlpEmpty
     * (204), so ordinal() does not follow the numeric codes.
     */
    None(0),
    JrnEmpty(202),
    RecEmpty(203),
    SlpEmpty(204),
    CoverOpen(201),
    JrnCartridgeRemoved(208),
    RecCartridgeRemoved(211),
    SlpCartridgeRemoved(214),
    JrnCartridgeEmpty(209),
    RecCartridgeEmpty(212),
    SlpCartridgeEmpty(215),
    JrnHeadCleaning(210),
    RecHeadCleaning(213),
    SlpHeadCleaning(216),
    SlpForm(205),
    TooBig(206),
    BadFormat(207),
    /**
     * The 10001 to 10008 codes have no case in the conversion switch, so converting one of these
     * numbers returns None.
     */
    PowerSupplyError(10001),
    CutterError(10003),
    HardwareError(10004),
    HeadTooHot(10005),
    MarkError(10006),
    PresenterError(10007),
    NeedContext(10008)
    ;

    private final int code;

    ErrorCodeExtended(final int code)
    {
        this.code = code;
    }

    @NonNull
    public static ErrorCodeExtended convertErrorCodeExtendedIntToEnum(final int errorCode)
    {
        // Each case returns directly, so only unmatched values fall through to the assertion call
        // and the None result below; e.g. 206 gives TooBig, while 999 gives None.
        switch(errorCode)
        {
            case PosPrinterConst.EPTR_JRN_EMPTY: return ErrorCodeExtended.JrnEmpty;
            case PosPrinterConst.EPTR_REC_EMPTY: return ErrorCodeExtended.RecEmpty;
            case PosPrinterConst.EPTR_SLP_EMPTY: return ErrorCodeExtended.SlpEmpty;
            case PosPrinterConst.EPTR_COVER_OPEN: return ErrorCodeExtended.CoverOpen;
            case PosPrinterConst.EPTR_JRN_CARTRIDGE_REMOVED: return ErrorCodeExtended.JrnCartridgeRemoved;
            case PosPrinterConst.EPTR_REC_CARTRIDGE_REMOVED: return ErrorCodeExtended.RecCartridgeRemoved;
            case PosPrinterConst.EPTR_SLP_CARTRIDGE_REMOVED: return ErrorCodeExtended.SlpCartridgeRemoved;
            case PosPrinterConst.EPTR_JRN_CARTRIDGE_EMPTY: return ErrorCodeExtended.JrnCartridgeEmpty;
            case PosPrinterConst.EPTR_REC_CARTRIDGE_EMPTY: return ErrorCodeExtended.RecCartridgeEmpty;
            case PosPrinterConst.EPTR_SLP_CARTRIDGE_EMPTY: return ErrorCodeExtended.SlpCartridgeEmpty;
            case PosPrinterConst.EPTR_JRN_HEAD_CLEANING: return ErrorCodeExtended.JrnHeadCleaning;
            case PosPrinterConst.EPTR_REC_HEAD_CLEANING: return ErrorCodeExtended.RecHeadCleaning;
            case PosPrinterConst.EPTR_SLP_HEAD_CLEANING: return ErrorCodeExtended.SlpHeadCleaning;
            case PosPrinterConst.EPTR_SLP_FORM: return ErrorCodeExtended.SlpForm;
            case PosPrinterConst.EPTR_TOOBIG: return ErrorCodeExtended.TooBig;
            case PosPrinterConst.EPTR_BADFORMAT: return ErrorCodeExtended.BadFormat;
            case 0: return ErrorCodeExtended.None;
        }
        Debug.raiseAssertion("ここにはこないはず");
        return ErrorCodeExtended.None;
    }

    public int toInt()
    {
        return this.code;
    }
}
