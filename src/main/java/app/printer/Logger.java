/*
 * Logging hooks; all three methods have empty bodies, so each call does nothing.
 */
package app.printer;

final class Logger {

	static void log(String log) {
	}

	static void logError(String log) {
	}

	static void logTagged(String tag, String log) {
	}
}
