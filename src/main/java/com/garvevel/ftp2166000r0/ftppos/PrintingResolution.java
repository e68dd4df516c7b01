/*
 * Maps each print resolution to its dots per millimetre, which PrinterConfiguration.getResolution
 * returns.
 */
package com.garvevel.ftp2166000r0.ftppos;

public enum PrintingResolution
{
	Resolution203 (8),
	Resolution300 (12);

	private final int dotsPerMm;

	PrintingResolution (final int dotsPerMm)
	{
		this.dotsPerMm = dotsPerMm;
	}

	public int toDotsPerMm ()
	{
		return dotsPerMm;
	}
}
