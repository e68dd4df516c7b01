/*
 * Holds one non-null value under its own lock. The constructor rejects null with IllegalParameter,
 * while set only logs a null and keeps the old value, so get never returns null.
 */
package app.printer;

import android.support.annotation.NonNull;

/**
 * スレッドセーフな値保持クラス
 * @param <E> 実値の型
 */
public final class ValueHolder<E> {
	private static void logWarning(String log) {
		Logger.logTagged(ValueHolder.class.getSimpleName(), log);
	}

	/**
	 * 値
	 */
	@NonNull
	private E value;

	/**
	 * コンストラクタ
	 * @param value 値
	 * @throws PrinterException
	 */
	public ValueHolder(E value) throws PrinterException {
		if (value == null) {
			throw new PrinterException(ErrorCode.IllegalParameter, "", 0);
		}

		this.value = value;
	}

	/**
	 * セッタ
	 * @param value 値
	 */
	public void set(E value) {
		synchronized (this) {
			if (value == null) {
				logWarning("引数がnullなので何もしない");
				return;
			}

			this.value = value;
		}
	}

	/**
	 * ゲッタ
	 * @return 値
	 */
	@NonNull
	public E get() {
		synchronized (this) {
			return value;
		}
	}
}
