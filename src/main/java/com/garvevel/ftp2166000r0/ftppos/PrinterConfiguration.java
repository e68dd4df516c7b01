/*
 * Checks and holds one printer's settings. The constructor rejects null arguments, maps the
 * PrinterModel to a ModelType and takes the first PrinterSpecification from
 * PrinterSpecification.getAll() with that model type. It then requires the width's dot count to
 * appear among that specification's line widths. Any failure throws PosException with ErrorCode.Illegal, so each instance built by the
 * checking constructor holds a matching specification and a supported width. The copy constructor
 * reuses the original's field references, and generatePrintingSpeedCommand builds a byte command
 * that depends on the model.
 */
package com.garvevel.ftp2166000r0.ftppos;

import app.printer.ConnectionType;
import app.printer.spec.PrinterSpecification;
import app.printer.spec.LineWidthEntry;
import app.printer.spec.ModelType;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;

public final class PrinterConfiguration
{
	@NonNull
	private final ConnectionType connectionType;
	@NonNull
	private final String deviceName;
	@NonNull
	private final PrinterSpecification specification;
	@NonNull
	private final PrintingWidth printingWidth;
	@NonNull
	private final PrintingResolution resolution;
	@NonNull
	private final PrintingQuality quality;
	@NonNull
	private final PrinterModel model;

	public PrinterConfiguration (@Nullable final PrinterModel model,
								 @Nullable final ConnectionType connectionType,
								 @Nullable final String deviceName,
								 @Nullable final PrintingWidth printingWidth,
								 @NonNull final PrintingResolution resolution,
								 @Nullable final PrintingQuality quality) throws PosException
	{
		if (null == model || null == connectionType || null == deviceName || null == printingWidth || null == quality)
			throw new PosException (ErrorCode.Illegal);

		final ModelType modelType = toModelType (model);
		PrinterSpecification specification = null;

		// The loop keeps the first match in getAll() order, so if several scales share a model
		// type, later ones are never chosen.
		for (final PrinterSpecification iSpecification : PrinterSpecification.getAll ())
			if (iSpecification.getModelType () == modelType)
			{
				specification = iSpecification;
				break;
			}

		if (null == specification)
			throw new PosException (ErrorCode.Illegal, "Not supported printer model.");

		this.specification = specification;
		this.connectionType = connectionType;
		this.deviceName = deviceName;

		// Widths are compared by dot count: Width576 passes only when some LineWidthEntry reports
		// getDots() == 576.
		if (!isWidthSupported (printingWidth, specification))
			throw new PosException (ErrorCode.Illegal, "Not supported width.");

		this.printingWidth = printingWidth;
		this.resolution = resolution;
		this.quality = quality;
		this.model = model;
	}

	/**
	 * No checks run again here, since every chain of copies starts from an instance that passed
	 * the checking constructor.
	 */
	public PrinterConfiguration (@NonNull final PrinterConfiguration original)
	{
		this.connectionType = original.connectionType;
		this.deviceName = original.deviceName;
		this.model = original.model;
		this.specification = original.specification;
		this.printingWidth = original.printingWidth;
		this.resolution = original.resolution;
		this.quality = original.quality;
	}

	@NonNull
	private static ModelType toModelType (@NonNull final PrinterModel model) throws PosException
	{
		// Each PrinterModel constant has a ModelType of the same name; the throw after the switch
		// covers any enum value without a case.
		switch (model)
		{
			case Ftp_62gDsl000:
				return ModelType.Ftp_62gDsl000;
			case Ftp_62hDsl100:
				return ModelType.Ftp_62hDsl100;
			case Ftp_629Dsl350:
				return ModelType.Ftp_629Dsl350;
			case Ftp_629Dsl310:
				return ModelType.Ftp_629Dsl310;
			case Ftp_639Usl100:
				return ModelType.Ftp_639Usl100;
			case Ftp_639Usl200:
				return ModelType.Ftp_639Usl200;
			case Ftp_62eDsl200:
				return ModelType.Ftp_62eDsl200;
			case Ftp_63gDsl483:
				return ModelType.Ftp_63gDsl483;
			case Ftp_627Dsl440:
				return ModelType.Ftp_627Dsl440;
			case Ftp_62hWsl001:
				return ModelType.Ftp_62hWsl001;
		}

		throw new PosException (ErrorCode.Illegal);
	}

	private boolean isWidthSupported (@NonNull final PrintingWidth width, @NonNull final PrinterSpecification specification)
	{
		// Only the values of the line-width map are read, and its keys play no part.
		for (final LineWidthEntry entry : specification.getLineWidths ().values ())
			if (entry.getDots () == width.toDots ())
				return true;

		return false;
	}

	@NonNull
	public PrinterSpecification getPrinterSpecification ()
	{
		return specification;
	}

	@NonNull
	public ConnectionType getConnectionType ()
	{
		return connectionType;
	}

	@NonNull
	public String getDeviceName ()
	{
		return deviceName;
	}

	@NonNull
	public PrintingWidth getPrintingWidth ()
	{
		return printingWidth;
	}

	/**
	 * Returns dots per millimetre (8 or 12) instead of the enum, unlike the other getters.
	 */
	public int getResolution ()
	{
		return resolution.toDotsPerMm ();
	}

	@NonNull
	public PrintingQuality getQuality ()
	{
		return quality;
	}

	@NonNull
	public PrinterModel getModel ()
	{
		return model;
	}

	@NonNull
	public byte[] generatePrintingSpeedCommand (final boolean highSpeed)
	{
		// The two listed models get a four-byte command ending in a zero byte. All other models
		// take the three-byte default, and in both forms highSpeed picks only the third byte.
		switch (model)
		{
			case Ftp_62hDsl100:
			case Ftp_62hWsl001:
			{
				final byte[] buffer = new byte[4];

				buffer[0] = 0x1C;
				buffer[1] = 0x73;
				buffer[2] = highSpeed ? (byte) '2' : (byte) 'x';
				buffer[3] = 0x00;

				return buffer;
			}
			default:
			{
				final byte[] buffer = new byte[3];

				buffer[0] = 0x1B;
				buffer[1] = 0x73;
				buffer[2] = highSpeed ? (byte) 'b' : (byte) 'a';

				return buffer;
			}
		}
	}
}
