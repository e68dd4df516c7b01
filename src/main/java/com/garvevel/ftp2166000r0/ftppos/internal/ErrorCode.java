/*
 * Result codes with fixed integers: toInt yields a constant's number, and
 * convertErrorCodeIntToEnum maps a number back to its constant.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * エラーコード
 */
public enum ErrorCode
{
    Closed(101),
    Claimed(102),
    NotClaimed(103),
    NoService(104),
    Disabled(105),
    Illegal(106),
    NoHardware(107),
    Offline(108),
    NoExist(109),
    Exists(110),
    Failure(111),
    Timeout(112),
    Busy(113),
    Extended(114),
    /**
     * Success is the only constant with code 0; the others run 101 to 114 in declaration order.
     */
    Success(0),
    ;

    private final int code;

    ErrorCode(final int code)
    {
        this.code = code;
    }

    @NonNull
    public static ErrorCode convertErrorCodeIntToEnum(final int errorCode)
    {
        // Maps 0 and 101 to 114 one to one, e.g. 108 gives Offline; any other value calls the
        // assertion hook and returns Illegal.
        switch(errorCode)
        {
            case 0:        return ErrorCode.Success;
            case 101:      return ErrorCode.Closed;
            case 102:      return ErrorCode.Claimed;
            case 103:      return ErrorCode.NotClaimed;
            case 104:      return ErrorCode.NoService;
            case 105:      return ErrorCode.Disabled;
            case 106:      return ErrorCode.Illegal;
            case 107:      return ErrorCode.NoHardware;
            case 108:      return ErrorCode.Offline;
            case 109:      return ErrorCode.NoExist;
            case 110:      return ErrorCode.Exists;
            case 111:      return ErrorCode.Failure;
            case 112:      return ErrorCode.Timeout;
            case 113:      return ErrorCode.Busy;
            case 114:      return ErrorCode.Extended;
            default:
                Debug.raiseAssertion("ここにはこないはず");
                return ErrorCode.Illegal;
        }
    }

    public int toInt()
    {
        return this.code;
    }
}
