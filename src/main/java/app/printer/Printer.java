/*
 * Runs a printer session. It opens a USB or Bluetooth connection, starts a receiver thread and
 * completes an init handshake before the constructor returns. The receiver thread polls readAll,
 * cuts the bytes into fixed-length status records and stores each parsed PrinterStatus in
 * statusHolder, telling the listener about changes. Each send writes content plus a three-byte
 * command, then polls statusHolder until the status code equals the command's third byte, an error
 * appears, the link drops or totalTimeoutMs passes. When a status goes from error to no error,
 * ackPending makes the next send repeat the init handshake first.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * プリンタ接続クラス。
 * コンストラクタにタイムアウト時間指定ありの物とデフォルト値の物があります。
 * タイムアウト時間はコンストラクタからのみ指定できます。
 * 1.インスタンス化 2.リスナ設定 3.送信処理の実行
 * リスナにはステータスが変化した場合に通知されます。
 */
@SuppressWarnings("WeakerAccess")
public final class Printer {

	// static define ---------------------------------
	private void log(String log) {
		Logger.logTagged(Printer.class.getName(), log);
	}

	/**
	 * 通信ライブラリ
	 */
	@NonNull
	private final BaseConnection connection;

	/**
	 * プリンタの電文仕様
	 */
	@NonNull
	private final PrinterSpecification config;

	/**
	 * 受信バッファ
	 */
	@NonNull
	private final ArrayList<Byte> buffer = new ArrayList<>();

	/**
	 * 受信スレッド
	 */
	@NonNull
	private final Thread receiver;

	/**
	 * 初期化時に送信するバイト列
	 */
	@NonNull
	private final byte[] initPayload;

	/**
	 * 切断しているフラグ。
	 */
	private boolean closing = false;

	/**
	 * 状態保持クラス
	 */
	@NonNull
	private final StatusHolder statusHolder = new StatusHolder();

	/**
	 * タイムアウト時間（ミリ秒）。
	 */
	private final int totalTimeoutMs;

	/**
	 * 連番命令生成器
	 */
	@NonNull
	private final SequenceCounter sequence = new SequenceCounter();

	/**
	 * エラー状態から復帰したかどうか。
	 * trueの場合、次回送信前に初期化を再実行する
	 */
	private ValueHolder<Boolean> ackPending = new ValueHolder<>(false);

	/**
	 * リスナ定義クラス
	 */
	@Nullable
	private PrinterListener listener = null;

	/**
	 * 現在のステータスを渡す。
	 * @param current 現在の状態
	 * @param old 以前の状態
	 * @param listener リスナ定義クラス
	 */
	static private void notifyStatus(@NonNull PrinterStatus current,
									 @NonNull PrinterStatus old,
									 @Nullable PrinterListener listener) {
		// No call is made when no listener is set or when sameAs finds no change, so repeated
		// identical records raise no event. This runs on the receiver thread.
		if (listener == null) return;

		if (old.sameAs(current)) return;

		listener.onStatus(current);
	}

	/**
	 * 切断を通知する
	 * @param listener リスナ定義クラス
	 */
	static private void notifyDisconnect(@Nullable PrinterListener listener) {
		if (listener == null) return;
		listener.onDisconnect();
	}

	/** デフォルトのタイムアウト時間[ミリ秒] */
	private static final int DEFAULT_TIMEOUT_MS = 12000;

	/**
	 * コンストラクタ
	 * @param config プリンタの電文フォーマット仕様
	 * @param connectionType USB or BT
	 * @param address 接続先の識別文字列
	 * @param initBytes 初期化時に送信するバイト列
	 * @param context USB接続で使用するコンテキスト
	 * @throws PrinterException
	 */
	public Printer(@NonNull PrinterSpecification config,
	               @NonNull ConnectionType connectionType,
	               @NonNull String address,
	               @NonNull byte[] initBytes,
	               @Nullable Context context)
	throws PrinterException {
		this(
				config,
				connectionType,
				address,
				initBytes, context,
				DEFAULT_TIMEOUT_MS);
	}

	public Printer(@NonNull PrinterSpecification config,
	               @NonNull ConnectionType connectionType,
	               @NonNull String address,
	               @NonNull List<Byte> initBytes,
	               @Nullable Context context)
	throws PrinterException {
		// The List overloads unbox the bytes with Utils.toBytes and delegate to the array
		// constructors.
		this(config, connectionType, address, Utils.toBytes(initBytes), context);
	}

	public Printer(@NonNull PrinterSpecification config,
	               @NonNull ConnectionType connectionType,
	               @NonNull String address,
	               @NonNull List<Byte> initBytes,
	               @Nullable Context context,
	               int timeoutMs)
	throws PrinterException {
		this(config, connectionType, address, Utils.toBytes(initBytes), context, timeoutMs);
	}

	/**
	 * コンストラクタ
	 * @param config プリンタの電文フォーマット仕様
	 * @param connectionType USB or BT
	 * @param address 接続先の識別文字列
	 * @param initBytes 初期化時に送信するバイト列
	 * @param context USB接続で使用するコンテキスト
	 * @param timeoutMs タイムアウト時間（デフォルトは12000）
	 * @throws PrinterException
	 */
	public Printer(@NonNull PrinterSpecification config,
	               @NonNull ConnectionType connectionType,
	               @NonNull String address,
	               @NonNull byte[] initBytes,
	               @Nullable Context context,
	               int timeoutMs
	) throws PrinterException {
		log("デバッグビルド");

		// The connection is opened first; if this throws, no thread has been started yet.
		switch (connectionType) {
			case Usb:
				this.connection =
						new UsbConnection(
							config,
							address,
							context);
				break;
			case BluetoothClassic:
				this.connection = new BluetoothConnection(config, address);
				break;
			default:
                // Any other connection type is rejected with subcode 1.
                throw new PrinterException(ErrorCode.IllegalParameter, "", 1);
		}

		this.config = config;
		// The thread is only created here; startThread below starts it.
		this.receiver = new Thread(createReceiverTask());
		this.closing = false;
		this.statusHolder.set(new PrinterStatus());

		// タイムアウト時間の保持
		this.totalTimeoutMs = timeoutMs;

		// The init payload is the connection's own bytes, then the spec's init command, then
		// initBytes. For Bluetooth it begins with that connection's five bytes.
		initPayload = Utils.concat(
				Utils.concat(
						connection.buildPayload(),
						this.config.getInitCommand()),
				initBytes);

		// The receiver must run before sendInit, because waitForStatus only sees responses that
		// the receiver thread has parsed into statusHolder.
		startThread();

		try {
			sendInit();
		} catch (PrinterException e) {
			// After a failed handshake the connection is released and the thread is stopped before
			// the exception is passed on.
			close();
			throw e;
		}
	}

	/**
	 * コンストラクタ
	 * @param connectionType USB or BT
	 * @param address 接続先の識別文字列
	 * @param initBytes 初期化時に送信するバイト列
	 * @param context USB接続で使用するコンテキスト
	 * @param target 提供元プリンタインスタンス
	 * @throws PrinterException
	 */
	@SuppressWarnings("unused")
	public Printer(
			@NonNull ConnectionType connectionType,
			@NonNull String address,
			@NonNull byte[] initBytes,
			@Nullable Context context,
			@NonNull Printer target)
	throws PrinterException {
		// Uses the target's spec and the default timeout.
		this(
				target.config,
				connectionType,
				address,
				initBytes,
				context);

		// The target is closed only after the new instance has connected and initialised. If that
		// fails, the exception propagates and the target stays open.
		target.close();
	}

	/**
	 * 受信バッファを解析して
	 * ステータスを抜き出し、
	 * onStatusを起動する
	 * @param buffer バイト列
	 */
	private void parseBuffer(ArrayList<Byte> buffer) {
		// 受信バイト列の解析
		byte[] statusCharacters = new byte[config.getStatusLength()];
		// Only whole records are consumed. Example: with a status length of 8 and 20 buffered
		// bytes, two records are parsed and 4 bytes wait for the next pass. Only the receiver
		// thread touches the buffer.
		while (buffer.size() >= config.getStatusLength()) {
			// Bytes are taken from the front, keeping their arrival order. statusCharacters is
			// reused and overwritten for each record.
			for (int i = 0; i < config.getStatusLength(); i++) {
				statusCharacters[i] = buffer.get(0);
				buffer.remove(0);
			}

			// 現在のステータスを取得
			PrinterStatus old = this.statusHolder.get();
			// 新しいステータスの作成
			PrinterStatus current = null;
			// A record rejected by the PrinterStatus constructor is dropped, and its bytes have
			// already left the buffer.
			try {
				current = new PrinterStatus(statusCharacters, this.config);
			} catch (PrinterException e) {
				log("取得データがステータスよりも小さい");
				continue;
			}


			// A change from error to no error marks that the printer must be initialised again
			// before the next send.
			if (old.hasError() && !current.hasError()) {
				this.ackPending.set(true);
			}

			// ステータスを更新
			this.statusHolder.set(current);

			// 表示指示
			notifyStatus(current, old, this.listener);
		}
	}

	/**
	 * 受信タスクを作成する
	 * @return タスクのインスタンス
	 */
	@NonNull
	private Runnable createReceiverTask() {
		// The loop ends only when close sets closing. While Disconnected it sleeps in 500 ms
		// steps; otherwise it polls every 50 ms plus the time readAll takes.
		return new Runnable() {
			@Override
			public void run() {
				while (!closing) {
					// 接続が切れているならスリープして戻る
					if (connection.getState() == ConnectionState.Disconnected) {
						Utils.sleep(500);
						continue;
					}

					// 50msスリープ
					Utils.sleep(50);

					// 受信バッファの取り出しと解析
					buffer.addAll(connection.readAll());
					// a failed read has dropped the link
					if (connection.getState() == ConnectionState.Disconnected) notifyDisconnect(listener);
					parseBuffer(buffer);
				}

				log("通信ライブラリ受信スレッド終了");
			}
		};
	}

	/**
	 * 送信と応答受信待機の同期的実行
	 * @param content 送信内容
	 * @param command 送信コマンド
	 * @param permitAck 異常時の応答を許可するかどうか
	 */
	private synchronized void sendAndWait(
			byte[] content,
			byte[] command,
			boolean permitAck
	) throws PrinterException {
		// エラー状態の場合は例外
		if (this.statusHolder.get().hasError()) throw new PrinterException(ErrorCode.PrinterError);

		// 送信
		connection.write(content);
		// The command goes out as a separate write after content. Its third byte is the status
		// code that waitForStatus expects back, and the synchronized method keeps one send and its
		// wait from overlapping another.
		connection.write(command);

		// レスポンス待ち
		waitForStatus(command[2], permitAck);
	}

	/**
	 * 初期化実施
	 */
	private void sendInit()
	throws PrinterException {
		// 開始指示
		byte[] command = SequenceCounter.startCommand();
		// The start command follows the full init payload. permitAck is true, so a pending
		// recovery flag does not fail the handshake.
		sendAndWait(initPayload, command, true);

		// 終了指示
		byte[] end = SequenceCounter.endCommand();
		// The end command is preceded by a single zero byte as content.
		sendAndWait(new byte[] { 0 }, end, true);
	}

	/**
	 * 応答待ちを行う
	 * @param expected 期待する応答
	 * @param permitAck 一部の異常ACK状態を許可するかどうか
	 */
	private void waitForStatus(byte expected, boolean permitAck)
	throws PrinterException {
		// Only sleep time is counted. With the default 12000 ms and a 50 ms period the loop makes
		// up to 240 checks, and the time each check takes comes on top.
		int timeForLoop = 0;
		int period = 50;

		while (timeForLoop < totalTimeoutMs) {
			PrinterStatus current = this.statusHolder.get();
			// Consuming clears the flag even when permitAck allows it, so the init handshake
			// absorbs any pending flag.
			boolean hasAckPending = this.statusHolder.consumeDirty();

			// && binds tighter than ||, so this throws on any printer error, or on a pending flag
			// when permitAck is false. The thrown status carries that flag in its labelEnd field.
			if (current.hasError() ||
					hasAckPending && !permitAck) {
				throw new PrinterException(
						ErrorCode.PrinterError,
						"",
						new PrinterStatus(current, hasAckPending));
			}

			if (current.getStatusCode() == expected) {
				log("送信完了");
				return;
			}

			// Checked after the status checks, so a response that was already parsed still counts
			// even if the link has just dropped.
			if (connection.getState() == ConnectionState.Disconnected) {
				throw new PrinterException(ErrorCode.Disconnected);
			}

			// 処理間隔待ち
			Utils.sleep(period);
			timeForLoop += period;
		}

		log("FS r確認中のタイムアウト");
		throw new PrinterException(ErrorCode.Timeout);
	}

	/**
	 * スレッドの開始
	 */
	private void startThread() {
		this.receiver.start();
	}

	/**
	 * 送信可能ならcontentを送信する。
	 * 応答を待機するため、UIスレッドで動作させることはできない
	 * @param content 送信対象
	 */
	@SuppressWarnings("unused")
	public void send(@Nullable byte[] content)
	throws PrinterException {
		// バイト列がない場合即リターン
		if (content == null) {
			return;
		}


		// コマンド取得
		byte[] command = null;
		// The sequence number is taken before any re-init, so the counter advances even if
		// sendInit fails. If ackPending is set, the handshake runs first, and the flag is cleared
		// only after it succeeds.
		command = sequence.nextCommand();

		// エラーから復帰したか判定
		if (this.ackPending.get())
		{
			// 初期化コマンド送信
			sendInit();

			// 状態の解除
			this.ackPending.set(false);
		}

		// 送信
		sendAndWait(content, command, false);
	}

	/**
	 * Copies the list into a byte array and delegates to send(byte[]). Unboxing a null element
	 * throws NullPointerException.
	 */
	@SuppressWarnings("unused")
	public void send(@Nullable List<Byte> content)
	throws PrinterException {
		// バイト列がない場合即リターン
		if (content == null) {
			return;
		}

		// バイト列を変換
		byte[] bytes = new byte[content.size()];
		for (int i = 0; i < content.size(); i++) {
			bytes[i] = content.get(i);
		}

		send(bytes);
	}

	@NonNull
	@SuppressWarnings("unused")
	public PrinterStatus getStatus() {
		// This is a copy from statusHolder, and its labelEnd is always false.
		return this.statusHolder.get();
	}

	@SuppressWarnings("unused")
	public final void close() {
		// Setting closing ends the receiver loop after its current pass. release then closes the
		// connection's resources, which can end a blocked read.
		this.closing = true;
		this.connection.release();

		// Waits at most about 2000 ms, in 10 ms steps, for the receiver thread to end, then
		// returns whether or not it has.
		int waitLimitMs = 2000;
		int waitForMs = 0;
		while (waitForMs < waitLimitMs) {
			if (!receiver.isAlive()) break;
			Utils.sleep(10);
			waitForMs += 10;
		}
	}

	@SuppressWarnings("unused")
	@NonNull
	public ConnectionState getState() {
		// Once the receiver thread has ended, the result is Closed whatever the connection's own
		// state is.
		if (!this.receiver.isAlive()) {
			return ConnectionState.Closed;
		}

		return this.connection.getState();
	}

	@SuppressWarnings("unused")
	public void setListener(PrinterListener listener) {
		// The receiver thread reads this field and calls the listener on that thread.
		this.listener = listener;
	}
}
