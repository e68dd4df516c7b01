/*
 * USB link to a printer. The constructor finds the device by its name in UsbManager's device list,
 * requires the permission, opens it and claims the first interface that has a bulk OUT and a bulk
 * IN endpoint. write sends with bulkTransfer; readAll waits for one status record on the IN
 * endpoint through a UsbRequest. A failed transfer closes the link, as BluetoothConnection does.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

final class UsbConnection extends BaseConnection {
	/** bulkTransfer timeout in milliseconds */
	private static final int TRANSFER_TIMEOUT_MS = 1000;

	@NonNull
	private final UsbDeviceConnection connection;
	@NonNull
	private final UsbInterface usbInterface;
	@NonNull
	private final UsbEndpoint output;
	@NonNull
	private final UsbRequest request = new UsbRequest();

	UsbConnection(PrinterSpecification specification, String deviceName, @Nullable Context context)
	throws PrinterException {
		super(specification);

		if (deviceName == null || context == null) {
			throw new PrinterException(ErrorCode.IllegalParameter);
		}

		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (manager == null) {
			throw new PrinterException(ErrorCode.NoPermissionOrNotSupported);
		}
		UsbDevice device = manager.getDeviceList().get(deviceName);
		if (device == null) {
			throw new PrinterException(ErrorCode.NotFoundDevice);
		}
		if (!manager.hasPermission(device)) {
			throw new PrinterException(ErrorCode.NoPermissionOrNotSupported);
		}

		UsbInterface found = null;
		UsbEndpoint out = null;
		UsbEndpoint in = null;
		for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			out = null;
			in = null;
			for (int e = 0; e < candidate.getEndpointCount(); e++) {
				UsbEndpoint endpoint = candidate.getEndpoint(e);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) out = endpoint;
				else in = endpoint;
			}
			if (out != null && in != null) found = candidate;
		}
		if (found == null) {
			throw new PrinterException(ErrorCode.NotFoundDevice);
		}

		UsbDeviceConnection opened = manager.openDevice(device);
		if (opened == null) {
			throw new PrinterException(ErrorCode.FailedConnectingPrinter);
		}
		if (!opened.claimInterface(found, true) || !request.initialize(opened, in)) {
			opened.close();
			throw new PrinterException(ErrorCode.FailedConnectingPrinter);
		}

		this.connection = opened;
		this.usbInterface = found;
		this.output = out;
	}

	/**
	 * Blocks until one status record arrives; an empty list after a failed transfer, which also
	 * closes the link.
	 */
	@Override
	@NonNull
	ArrayList<Byte> readAll() {
		ArrayList<Byte> result = new ArrayList<>();
		ByteBuffer buffer = ByteBuffer.allocate(getSpecification().getStatusLength());
		if (!request.queue(buffer) || connection.requestWait() != request) {
			close();
			return result;
		}
		for (int i = 0; i < buffer.position(); i++) {
			result.add(buffer.get(i));
		}
		return result;
	}

	@Override
	void write(@NonNull byte[] data)
	throws PrinterException {
		super.write(data);

		if (connection.bulkTransfer(output, data, data.length, TRANSFER_TIMEOUT_MS) < 0) {
			close();
			throw new PrinterException(ErrorCode.Disconnected);
		}
	}

	@Override
	synchronized void release() {
		if (getState() == ConnectionState.Closed) {
			return;
		}
		request.close();
		connection.releaseInterface(usbInterface);
		connection.close();
	}
}
