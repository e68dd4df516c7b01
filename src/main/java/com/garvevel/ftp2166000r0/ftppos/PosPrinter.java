/*
 * The POS printer an application creates. open takes a PrinterConfiguration, claim connects to the
 * printer and starts the session, setDeviceEnabled(true) lets it print and report events; release
 * ends the session and close forgets the configuration. The printing, status and control calls
 * are handed to the claimed session (PosPrinterAfterClaim), and a call before claim fails with
 * Closed (not opened) or NotClaimed. Events come from the session's event thread and reach the
 * listeners added here; an error event is settled once its listener has returned, with the
 * response the listener set (11 retries, 12 gives up).
 */
package com.garvevel.ftp2166000r0.ftppos;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.garvevel.ftp2166000r0.ftppos.events.DirectIOListener;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorEvent;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorListener;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteListener;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateEvent;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateListener;
import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;
import com.garvevel.ftp2166000r0.ftppos.internal.EventCallbacks;
import com.garvevel.ftp2166000r0.ftppos.internal.EventListenerLists;
import com.garvevel.ftp2166000r0.ftppos.internal.InternalErrorEvent;
import com.garvevel.ftp2166000r0.ftppos.internal.PosPrinterAfterClaim;
import com.garvevel.ftp2166000r0.ftppos.internal.PrinterProperties;
import com.garvevel.ftp2166000r0.ftppos.internal.SetSimplePropertyListener;
import com.garvevel.ftp2166000r0.ftppos.internal.SimpleProperty;

public class PosPrinter implements EventCallbacks
{
	@Nullable
	private final Context context;
	@NonNull
	private final EventListenerLists listeners = new EventListenerLists ();
	/** 1 reports online changes as DirectIOEvents (event 1, data 1 online, 0 offline). */
	@NonNull
	private final SimpleProperty<Integer> onlineNotify = new SimpleProperty<> (0, "OnlineNotify", new SetSimplePropertyListener<Integer> ()
	{
		@Override
		public boolean isValueUpdatingOk (@NonNull final Integer value)
		{
			return value == 0 || value == 1;
		}
	});
	@Nullable
	private PrinterConfiguration configuration;
	@Nullable
	private PrinterProperties properties;
	@Nullable
	private PosPrinterAfterClaim claimed;

	/**
	 * @param context needed for USB printers, may be null for Bluetooth
	 */
	public PosPrinter (@Nullable final Context context)
	{
		this.context = context;
	}

	public synchronized void open (@NonNull final PrinterConfiguration configuration) throws PosException
	{
		if (this.configuration != null)
			throw new PosException (ErrorCode.Illegal, "already open");
		this.configuration = new PrinterConfiguration (configuration);
		this.properties = new PrinterProperties (this.configuration);
	}

	/** Connects to the printer; a printer that cannot be reached fails with NoHardware. */
	public synchronized void claim () throws PosException
	{
		if (configuration == null || properties == null)
			throw new PosException (ErrorCode.Closed);
		if (claimed == null)
			claimed = new PosPrinterAfterClaim (configuration, context, this, this, onlineNotify, properties);
	}

	/** Disables the device if needed and ends the session; waits for nothing still queued. */
	public synchronized void release () throws PosException
	{
		final PosPrinterAfterClaim session = claimed ();
		session.setEnabled (true);
		session.close ();
		claimed = null;
	}

	public synchronized void close () throws PosException
	{
		if (claimed != null)
			release ();
		configuration = null;
		properties = null;
	}

	@NonNull
	private PosPrinterAfterClaim claimed () throws PosException
	{
		if (configuration == null)
			throw new PosException (ErrorCode.Closed);
		if (claimed == null)
			throw new PosException (ErrorCode.NotClaimed);
		return claimed;
	}

	public void setDeviceEnabled (final boolean enabled) throws PosException { claimed ().setEnabled (enabled); }

	public boolean getDeviceEnabled () throws PosException { return claimed ().isEnabled (); }

	/** true sends output with ids and reports OutputCompleteEvents; false waits for each output. */
	public void setAsyncMode (final boolean asyncMode) throws PosException
	{
		claimed ();
		properties.asyncMode.setWithLog (asyncMode);
	}

	public void setOnlineNotify (final int notify) throws PosException { onlineNotify.setWithLog (notify); }

	// printing ----------------------------------------------------------------

	public void printNormal (final int station, @Nullable final String data) throws PosException { claimed ().printNormal (station, data); }

	public void printImmediate (final int station, @Nullable final String data) throws PosException { claimed ().printImmediate (station, data); }

	/** Checks the escape sequences of the text without printing it: unprintable ones throw. */
	public void validateData (final int station, @Nullable final String data) throws PosException { claimed ().validateData (station, data); }

	/** Station 1 sets the top logo (ESC|tL), station 2 the bottom logo (ESC|bL). */
	public void setLogo (final int station, @Nullable final String data) throws PosException { claimed ().setLogo (station, data); }

	public void printBarCode (final int station, @Nullable final String data, final int symbology, final int height, final int width, final int alignment, final int textPosition) throws PosException
	{
		claimed ().printBarcode (station, data, symbology, height, width, alignment, textPosition);
	}

	public void printBitmap (final int station, @Nullable final String fileName, final int width, final int alignment) throws PosException { claimed ().printBitmapFile (station, fileName, width, alignment); }

	public void printBitmap (final int station, @Nullable final Bitmap bitmap, final int width, final int alignment) throws PosException { claimed ().printBitmap (station, bitmap, width, alignment); }

	public void setBitmap (final int bitmapNumber, final int station, @Nullable final String fileName, final int width, final int alignment) throws PosException
	{
		claimed ().defineBitmapFromString (bitmapNumber, station, fileName, width, alignment);
	}

	public void setBitmap (final int bitmapNumber, final int station, @Nullable final Bitmap bitmap, final int width, final int alignment) throws PosException
	{
		claimed ().defineBitmapFromBitmap (bitmapNumber, station, bitmap, width, alignment);
	}

	/** 11 cuts at once, 12 queues the cut with the other output. */
	public void cutPaper (final int station, final int control) throws PosException { claimed ().cutPaper (station, control); }

	public void markFeed (final int type) throws PosException { claimed ().markFeed (type); }

	public void feedPaper (final int station, final int lines) throws PosException { claimed ().feedPaper (station, lines); }

	public void transactionPrint (final int station, final int control) throws PosException { claimed ().transactionPrint (station, control); }

	public void rotatePrint (final int station, final int rotation) throws PosException { claimed ().rotatePrint (station, rotation); }

	/** The print quality level, 1 to 16. */
	public void selectSpecification (final int level) throws PosException { claimed ().selectSpecification (level); }

	// health, control and status ----------------------------------------------

	/** 1 checks the connection, 2 prints a report. */
	public void checkHealth (final int level, @NonNull final String text, final int version) throws PosException { claimed ().checkHealth (level, text, version); }

	@NonNull
	public String getCheckHealthText () throws PosException { return claimed ().getHealthCheckResult (); }

	/**
	 * 8/9 set/get the binary conversion, 5/4 the QR code encoding, 12/11 the image print mode,
	 * 13/14 the halftone, 15/16 the print speed; 10 sends the byte[] in object as it is.
	 */
	public void directIO (final int command, @Nullable final int[] data, @Nullable final Object object) throws PosException { claimed ().directIO (command, data, object); }

	public void clearOutput () throws PosException { claimed ().clearOutput (); }

	public void setFlagWhenIdle (final boolean flag) throws PosException { claimed ().setFlagWhenIdle (flag); }

	public boolean getFlagWhenIdle () throws PosException { return claimed ().getFlagWhenIdle (); }

	public int getOutputID () throws PosException { return claimed ().getLastOutputId (); }

	public int getErrorLevel () throws PosException { return claimed ().getErrorLevel (); }

	public int getErrorStation () throws PosException { return claimed ().getErrorStation (); }

	@NonNull
	public String getErrorString () throws PosException { return claimed ().getErrorString (); }

	/** The last status update code reported. */
	public int getStatusCode () throws PosException { return claimed ().getStatusCode (); }

	public boolean isStatusOk () throws PosException { return claimed ().isStatusOk (); }

	public boolean getCoverOpen () throws PosException { return claimed ().isCoverOpen (); }

	public boolean getRecEmpty () throws PosException { return claimed ().isPaperEnd (); }

	// events ------------------------------------------------------------------

	public void addStatusUpdateListener (@Nullable final StatusUpdateListener listener) { listeners.mStatusUpdateListeners.add (listener); }

	public void removeStatusUpdateListener (@Nullable final StatusUpdateListener listener) { listeners.mStatusUpdateListeners.remove (listener); }

	public void addErrorListener (@Nullable final ErrorListener listener) { listeners.mErrorListeners.add (listener); }

	public void removeErrorListener (@Nullable final ErrorListener listener) { listeners.mErrorListeners.remove (listener); }

	public void addOutputCompleteListener (@Nullable final OutputCompleteListener listener) { listeners.mOutputCompleteListeners.add (listener); }

	public void removeOutputCompleteListener (@Nullable final OutputCompleteListener listener) { listeners.mOutputCompleteListeners.remove (listener); }

	public void addDirectIOListener (@Nullable final DirectIOListener listener) { listeners.mDirectIOListeners.add (listener); }

	public void removeDirectIOListener (@Nullable final DirectIOListener listener) { listeners.mDirectIOListeners.remove (listener); }

	@Override
	public void fireStatusUpdateEvent (@NonNull final StatusUpdateEvent event)
	{
		for (final StatusUpdateListener listener : listeners.mStatusUpdateListeners.getAll ())
			listener.statusUpdateOccurred (event);
	}

	@Override
	public void fireDirectIOEvent (@NonNull final DirectIOEvent event)
	{
		for (final DirectIOListener listener : listeners.mDirectIOListeners.getAll ())
			listener.directIOOccurred (event);
	}

	@Override
	public void fireOutputCompleteEvent (@NonNull final OutputCompleteEvent event)
	{
		for (final OutputCompleteListener listener : listeners.mOutputCompleteListeners.getAll ())
			listener.outputCompleteOccurred (event);
	}

	@Override
	public void fireErrorEvent (@NonNull final ErrorEvent event)
	{
		if (event instanceof InternalErrorEvent)
			((InternalErrorEvent) event).updateToErrorState ();
		for (final ErrorListener listener : listeners.mErrorListeners.getAll ())
			listener.errorOccurred (event);
		// The send thread waits for this before it reads the response.
		if (event instanceof InternalErrorEvent)
			((InternalErrorEvent) event).setFired ();
	}
}
