/*
 * STAND-IN for the printer device, which cannot be had here. It is not a driver and not part of
 * the library: it plays a thermal printer on the far end of Robolectric's Bluetooth socket and USB
 * connection shadows. It keeps every byte the library sends, and for each FS r n sequence command
 * it answers with a status record [n, flags 1, flags 2, version 1] built from the status bits set
 * on it (PrinterSpecification's masks). A change of the bits is sent at once with the last sequence byte,
 * as automatic status back does. It knows nothing else of the commands. switchOff() drops a
 * Bluetooth link as a printer that is switched off does: the library's next read on it fails with
 * an IOException (USB has no such call).
 *
 * Use: StubPrinter.bluetooth(address) or StubPrinter.usb(context, deviceName), with the two shadows
 * below in @Config(shadows = {StubPrinter.Device.class, StubPrinter.Manager.class}).
 */
package app.printer.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import app.printer.spec.PrinterSpecification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class StubPrinter {
	private static final Map<String, StubPrinter> PRINTERS = new ConcurrentHashMap<>();

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile int flags1 = 0;
	private volatile int flags2 = PrinterSpecification.READY;
	private volatile boolean silent = false;
	private volatile boolean switchedOff = false;
	private byte lastSequence = 0;
	private Link link;

	/** The far end of one link: what the library wrote, where records go, and whether it is open. */
	private interface Link {
		/** null until the link can carry data */
		InputStream input();

		void send(byte[] record) throws IOException;

		boolean isOpen();

		/** Ends the library's reads once it has closed its end. */
		void close();
	}

	/** A printer at this Bluetooth address, with the default adapter switched on. */
	public static StubPrinter bluetooth(String address) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StubPrinter printer = new StubPrinter();
		PRINTERS.put(address, printer);
		return printer;
	}

	/** A USB printer under this device name, permission granted, with a bulk OUT and IN pair. */
	public static StubPrinter usb(Context context, String deviceName) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		usbInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
		configuration.setInterfaces(new Parcelable[] {usbInterface});
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", deviceName);
		ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[] {configuration});
		ReflectionHelpers.setField(device, "mInterfaces", new UsbInterface[] {usbInterface});
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		StubPrinter printer = new StubPrinter();
		PRINTERS.put(deviceName, printer);
		return printer;
	}

	/** Sets the status bits (PrinterSpecification's masks) and reports them at once when connected. */
	public void setStatus(int flags1, int flags2) {
		this.flags1 = flags1;
		this.flags2 = flags2;
		synchronized (this) {
			if (link != null) answer(lastSequence);
		}
	}

	/** A silent printer takes the bytes and answers nothing. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Switches the printer off: it answers no more and the library's read fails (Bluetooth). */
	public void switchOff() {
		switchedOff = true;
	}

	/** Every byte received so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	public synchronized void clearReceived() {
		received.reset();
	}

	private synchronized void answer(byte sequence) {
		lastSequence = sequence;
		if (silent) return;
		try {
			link.send(new byte[] {sequence, (byte) flags1, (byte) flags2, 1});
		} catch (IOException | RuntimeException e) {
			// the link has gone: nothing to answer
		}
	}

	/** Reads what the library writes until it closes the link, answering each FS r n. */
	private void serve(Link link) {
		synchronized (this) {
			this.link = link;
		}
		Thread thread = new Thread(() -> {
			int state = 0;
			while (link.isOpen() && !switchedOff) {
				int b = -1;
				try {
					InputStream input = link.input();
					// polled, so that a closed link is noticed while nothing arrives
					if (input != null && input.available() > 0) b = input.read();
				} catch (IOException e) {
					break;
				}
				if (b < 0) {
					sleep();
					continue;
				}
				synchronized (this) {
					received.write(b);
				}
				if (state == 2) {
					answer((byte) b);
					state = 0;
				} else if (b == 0x1C) {
					state = 1;
				} else {
					state = state == 1 && b == 0x72 ? 2 : 0;
				}
			}
			link.close();
		}, "stub printer");
		thread.setDaemon(true);
		thread.start();
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Hands the RFCOMM socket of a stub printer's address to that printer. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice realDevice;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			StubPrinter printer = PRINTERS.get(realDevice.getAddress());
			if (printer == null) {
				throw new IOException("no printer at this address");
			}
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket shadow = shadowOf(socket);
			OutputStream toLibrary = shadow.getInputStreamFeeder();
			InputStream fromLibrary = shadow.getOutputStreamSink();
			Link link = new Link() {
				@Override public InputStream input() { return fromLibrary; }
				@Override public void send(byte[] record) throws IOException { toLibrary.write(record); toLibrary.flush(); }
				// open until the library closes the socket, after it has connected
				@Override public boolean isOpen() { return !"CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(shadow, "state"))); }
				@Override public void close() { try { toLibrary.close(); } catch (IOException e) { } }
			};
			// the library's reads: they wait for data, and fail once the printer is switched off
			InputStream toLibraryPipe = ReflectionHelpers.getField(shadow, "inputStream");
			ReflectionHelpers.setField(shadow, "inputStream", new InputStream() {
				@Override public int read() throws IOException {
					byte[] one = new byte[1];
					return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
				}

				@Override public int read(byte[] buffer, int offset, int length) throws IOException {
					while (!printer.switchedOff && link.isOpen() && toLibraryPipe.available() == 0) sleep();
					if (printer.switchedOff) throw new IOException("the printer is switched off");
					return toLibraryPipe.read(buffer, offset, length);
				}
			});
			printer.serve(link);
			return socket;
		}
	}

	/** Hands the connection opened on a stub printer's device to that printer. */
	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		@Implementation
		@Override
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			UsbDeviceConnection connection = super.openDevice(device);
			StubPrinter printer = PRINTERS.get(device.getDeviceName());
			if (printer != null) {
				ShadowUsbDeviceConnection shadow = shadowOf(connection);
				printer.serve(new Link() {
					// the shadow makes its pipe when the interface is claimed
					@Override public InputStream input() { return ReflectionHelpers.getField(shadow, "outgoingDataPipedInputStream"); }
					@Override public void send(byte[] record) { shadow.writeIncomingData(record); }
					private boolean requested = false;
					// open until the library closes the UsbRequest it made
					@Override public boolean isOpen() {
						boolean listening = ReflectionHelpers.getField(shadow, "dataListener") != null;
						requested |= listening;
						return listening || !requested;
					}
					@Override public void close() { }
				});
			}
			return connection;
		}
	}
}
