/*
 * Base for printer links. It holds the message spec and a connection state, which is Connected
 * once construction succeeds. Subclasses call the base write check before sending and put their
 * own bytes in front of the empty payload from buildPayload. They call the base close to move the
 * state to Disconnected. getState and close share the object's lock, so readers see the latest
 * state.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import java.util.ArrayList;

abstract class BaseConnection {

	/**
	 * プリンタの電文仕様
	 */
	@NonNull
	private final PrinterSpecification specification;

	/**
	 * プリンタとの接続状態
	 */
	@NonNull
	private ConnectionState state;

	/**
	 * 受信バッファサイズ
	 */
	static final int BUFFER_SIZE = 100;


	/**
	 * コンストラクタ
	 * @param specification プリンタの電文仕様
	 * @throws PrinterException
	 */
	BaseConnection(PrinterSpecification specification) throws PrinterException {
		// A null spec is rejected here, so the field can never be null and getSpecification can be
		// marked non-null.
		if (specification == null) {
			throw new PrinterException(ErrorCode.IllegalParameter);
		}

		this.specification = specification;
		this.state = ConnectionState.Connected;
	}

	@NonNull
	final PrinterSpecification getSpecification() {
		return specification;
	}

	/**
	 * プリンタからデータを受信する
	 * @return 受信データ
	 */
	@NonNull
	abstract ArrayList<Byte> readAll();

	/**
	 * プリンタに送信を行う
	 * @param data 送信データ
	 * @throws PrinterException
	 */
	@CallSuper void write(@NonNull byte[] data)
	throws PrinterException {
		// Only Connected passes; Disconnected and Closed both throw Disconnected. Overriding write
		// methods call this first, so nothing is sent on a lost link.
		ConnectionState state = getState();
		if (state != ConnectionState.Connected) {
			throw new PrinterException(ErrorCode.Disconnected);
		}
	}

	@NonNull
	@CallSuper
	byte[] buildPayload() throws PrinterException {
		// The base payload is empty; subclasses concatenate their own bytes in front of it.
		return new byte[0];
	}

	/**
	 * リソースを開放する
	 */
	abstract void release();

	/**
	 * 接続中であれば切断状態にする
	 */
	@CallSuper
	synchronized void close() {
		// Only Connected moves to Disconnected. Closed is left unchanged, and repeated calls
		// change nothing.
		if (getState() == ConnectionState.Connected) {
			this.state = ConnectionState.Disconnected;
		}
	}

	@NonNull
	synchronized final ConnectionState getState() {
		return this.state;
	}
}
