/*
 * Selects which connection class Printer creates; parse needs an exact constant name.
 */
package app.printer;

public enum ConnectionType2 {
	/**
	 * USB接続
	 */
	Usb,

	/**
	 * Bluetoothクラシック接続
	 */
	BluetoothClassic;

	public static ConnectionType2 parse(String value) {
		return Enum.valueOf(ConnectionType2.class, value);
	}
}
