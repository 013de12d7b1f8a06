package com.syvilia.yet.core.logging;

/**
 * Shows what a YET port receives (each line) and what it cannot take (the error) to the user.
 */
public interface IConsoleLogger {

	void log(String message);

	/**
	 * Shows nothing.
	 */
	class NullConsoleLogger implements IConsoleLogger {

		/**
		 * Drops every message; the YET launch binds it so nothing is logged.
		 */
		@Override
		public void log(String message) {
		}
	}
}
