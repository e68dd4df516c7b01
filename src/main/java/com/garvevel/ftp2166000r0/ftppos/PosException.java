/*
 * The error every POS printer call reports: an ErrorCode, an ErrorCodeExtended (None unless the
 * code is Extended) and an optional message.
 */
package com.garvevel.ftp2166000r0.ftppos;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;
import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCodeExtended;

public class PosException extends Exception
{
	@NonNull
	private final ErrorCode errorCode;
	@NonNull
	private final ErrorCodeExtended errorCodeExtended;

	public PosException (@NonNull final ErrorCode errorCode)
	{
		this (errorCode, ErrorCodeExtended.None, null);
	}

	public PosException (@NonNull final ErrorCode errorCode, @Nullable final String message)
	{
		this (errorCode, ErrorCodeExtended.None, message);
	}

	public PosException (@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended)
	{
		this (errorCode, errorCodeExtended, null);
	}

	public PosException (@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended, @Nullable final String message)
	{
		super (message == null ? errorCode.name () : message);
		this.errorCode = errorCode;
		this.errorCodeExtended = errorCodeExtended;
	}

	/** The ErrorCode's number, e.g. 106 for Illegal. */
	public int getErrorCode ()
	{
		return errorCode.toInt ();
	}

	public int getErrorCodeExtended ()
	{
		return errorCodeExtended.toInt ();
	}
}
