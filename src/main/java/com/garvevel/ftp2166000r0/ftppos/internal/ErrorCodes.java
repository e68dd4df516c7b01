/*
 * Immutable pair of an ErrorCode and an ErrorCodeExtended, exposed as public final fields so both
 * results travel together as one value.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public final class ErrorCodes
{
    @NonNull
    public final ErrorCode mErrorCode;
    @NonNull
    public final ErrorCodeExtended mErrorCodeExtended;

    public ErrorCodes(@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended)
    {
        mErrorCode = errorCode;
        mErrorCodeExtended = errorCodeExtended;
    }
}
