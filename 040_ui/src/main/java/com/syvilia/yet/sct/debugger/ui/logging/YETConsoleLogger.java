package com.syvilia.yet.sct.debugger.ui.logging;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import com.syvilia.yet.core.logging.IConsoleLogger;

/**
 * Logs to the console {@value #NAME} of the Console view, which the YET launches share.
 */
public class YETConsoleLogger implements IConsoleLogger {

	public static final String NAME = "Statechart Trace";

	private MessageConsoleStream stream;

	@Override
	public synchronized void log(String message) {
		// The stream is made on the first message, so the console is only looked up or added once
		// something is logged.
		if (stream == null) {
			stream = getConsole().newMessageStream();
		}
		stream.println(message);
	}

	/**
	 * Synchronized so that two concurrent first calls cannot both add a console of this name.
	 */
	public static synchronized MessageConsole getConsole() {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole console : manager.getConsoles()) {
			// A console of the same name but another type is skipped, and a new MessageConsole is
			// added beside it.
			if (NAME.equals(console.getName()) && console instanceof MessageConsole) {
				return (MessageConsole) console;
			}
		}
		MessageConsole console = new MessageConsole(NAME, null);
		manager.addConsoles(new IConsole[] { console });
		return console;
	}
}
