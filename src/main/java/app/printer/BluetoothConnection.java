/*
 * Bluetooth Classic link to a printer over an RFCOMM socket. The constructor checks the address
 * and the adapter, connects, and takes the socket's streams. Each failure becomes a
 * PrinterException, and the socket is closed wherever one was created. readAll and write use those
 * streams. On an IOException they call close, which shuts the socket and then lets the base class
 * mark the link Disconnected.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

final class BluetoothConnection extends BaseConnection {
	// static define -------------------------------
	private static void log(String log) {
		Logger.logTagged(BluetoothConnection.class.getSimpleName(), log);
	}

	/**
	 * 送信ストリーム
	 */
	private final OutputStream output;

	/**
	 * 受信ストリーム
	 */
	private final InputStream input;

	/**
	 * プリンターとの通信ソケット
	 */
	private final BluetoothSocket socket;

	/**
	 * Bluetooth SPP用UUID
	 */
	private static final UUID SPP_UUID =
			UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The steps run in order: check the address, require an enabled adapter, resolve the device,
	 * connect, then get the streams. A failing step throws and skips the steps after it.
	 */
	BluetoothConnection(PrinterSpecification specification, String address)
	throws PrinterException {
		super(specification);

		if (address == null) {
			throw new PrinterException(ErrorCode.IllegalParameter);
		}

		// A null default adapter and a disabled adapter both report NoPermissionOrNotSupported.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			// Bluetooth非搭載端末か権限無し
			throw new PrinterException(ErrorCode.NoPermissionOrNotSupported);
		}
		if (!adapter.isEnabled()) {
			throw new PrinterException(ErrorCode.NoPermissionOrNotSupported);
		}

		// プリンタを取得
		BluetoothDevice device = null;
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address, and that is
			// reported as NotFoundDevice.
			device = adapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			// アドレス書式違反
			throw new PrinterException(ErrorCode.NotFoundDevice);
		}

		// プリンタに接続
		BluetoothSocket socket = null;
		try {
			// インスタンス生成
			socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);

			try {
				// 発見プロセスを終了し、接続処理に移行する
				adapter.cancelDiscovery();
				// 接続
				socket.connect();
			} catch(IOException e) {
				// On a failed connect the socket is closed before rethrowing, so the failed socket
				// is released. An IOException from close itself is ignored.
				try {
					socket.close();
				} catch (IOException ee) {
				}
				throw new PrinterException(ErrorCode.FailedConnectingPrinter);
			}
		} catch (IOException e) {
			// Reached when creating the socket fails, before any connect attempt.
			throw new PrinterException(ErrorCode.FailedConnectingPrinter);
		}

		// If either stream cannot be obtained, the socket is closed and FailedConnectingPrinter is
		// thrown, whether or not that close succeeds.
		try {
			// 送受信ストリーム
			this.output = socket.getOutputStream();
			this.input = socket.getInputStream();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ee) {
				throw new PrinterException(ErrorCode.FailedConnectingPrinter);
			}
			throw new PrinterException(ErrorCode.FailedConnectingPrinter);
		}

		this.socket = socket;
	}

	/**
	 * 未取得データをすべて返す
	 * @return 未取得データ
	 */
	@Override
	@NonNull
	ArrayList<Byte> readAll() {
		// Performs a single read of at most BUFFER_SIZE (100) bytes. InputStream.read blocks until
		// data arrives, the stream ends or an error occurs.
		ArrayList<Byte> result = new ArrayList<>();

		byte[] readed = new byte[BUFFER_SIZE];

		int readSize = 0;
		try {
			readSize = input.read(readed);
		} catch (IOException e) {
			// 受信に失敗した場合は切断状態にする
			close();
		}
		// readSize stays 0 after an exception and is -1 at end of stream; both return an empty
		// list. Example: a read of 12 bytes adds readed[0] through readed[11] in order.
		if (readSize > 0) {
			for (int resultPos = 0; resultPos < readSize; resultPos++) {
				result.add(readed[resultPos]);
			}
		}

		return result;
	}

	/**
	 * プリンタへデータを送信する
	 * @param data 送信データ
	 */
	@Override
	void write(@NonNull byte[] data)
	throws PrinterException {
		// The base check throws Disconnected unless the link is Connected, before any byte is
		// written.
		super.write(data);

		try {
			output.write(data, 0, data.length);
		} catch (IOException e) {
			// 送信に失敗した場合は切断状態にする
			close();
			// close has set the state to Disconnected, so later writes also fail in the base
			// check.
			throw new PrinterException(ErrorCode.Disconnected);
		}
	}

	@Override
	public synchronized void release() {
		// The socket is closed unless the state is Closed; close errors are ignored.
		if (getState() == ConnectionState.Closed) {
			return;
		}

		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	@NonNull
	@Override
	byte[] buildPayload()
	throws PrinterException {
		byte[] basePayload = super.buildPayload();
		byte[] customPayload = new byte[] {
				0x001B, 0x0040,
				0x001D, 0x0061, 0x0007
		};

		// The result is the five custom bytes followed by the base payload, which BaseConnection
		// returns empty.
		return Utils.concat(customPayload, basePayload);
	}

	@CallSuper
	@Override
	synchronized void close() {
		// Socketのリソース解放を行う
		if (getState() == ConnectionState.Connected) {
			// The socket is closed only while the state is Connected, and before super.close
			// changes it. After that change this check would fail.
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		// Stateの変更を委ねる
		super.close();
	}

}
