/*
 * Selects which connection class Printer creates; parse needs an exact constant name.
 */
package app.printer;

public enum ConnectionType {
	/**
	 * USB接続
	 */
	Usb,

	/**
	 * Bluetoothクラシック接続
	 */
	BluetoothClassic;

	public static ConnectionType parse(String value) {
		return Enum.valueOf(ConnectionType.class, value);
	}
}
