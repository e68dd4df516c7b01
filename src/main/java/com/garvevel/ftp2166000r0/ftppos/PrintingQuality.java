/*
 * Holds a checked level from 1 to 16 and an optional energy from 0 to 255, built only through
 * createWithEnergy. It turns them into a byte command whose third byte takes flags from the given
 * PrinterSpecification.
 */
package com.garvevel.ftp2166000r0.ftppos;

import app.printer.spec.PrinterSpecification;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;

public final class PrintingQuality
{
	/**
	 * Passing -1 as energy sends no energy part, so the command shrinks from six bytes to three.
	 */
	public static final int DEFAULT_ENERGY = -1;

	private final byte level;
	private final int energy;

	private PrintingQuality (final int level, final int energy) throws PosException
	{
		if (level < 1 || level > 16)
			throw new PosException (ErrorCode.Illegal);

		if (energy < 0 && energy != DEFAULT_ENERGY)
			throw new PosException (ErrorCode.Illegal);

		if (energy > 255)
			throw new PosException (ErrorCode.Illegal);

		this.level = (byte)level;
		this.energy = energy;
	}

	@NonNull
	public static PrintingQuality createWithEnergy (final int level, final int energy) throws PosException
	{
		return new PrintingQuality (level, energy);
	}

	@NonNull
	public byte[] generateQualityCommand (@NonNull final PrinterSpecification specification)
	{
		final byte[] buffer = DEFAULT_ENERGY == energy ? new byte[3] : new byte[6];

		buffer[0] = 0x1D;
		buffer[1] = 0x45;
		// The level is lowered by one to 0 through 15, which leaves bits 5 and 7 free for the
		// flags ORed in below. Level 3 with both flags gives 0x02 | 0x80 | 0x20 = 0xA2.
		buffer[2] = (byte)(level - 1);

		if (specification.setsQualityHighBit ())
			buffer[2] |= 0x80;

		if (specification.setsQualityBit5 ())
			buffer[2] |= 0x20;

		if (DEFAULT_ENERGY != energy)
		{
			buffer[3] = 0x1C;
			buffer[4] = 0x45;
			// The cast keeps the low eight bits, so 200 is stored as 0xC8 even though the Java
			// byte reads -56.
			buffer[5] = (byte)energy;
		}

		return buffer;
	}
}
