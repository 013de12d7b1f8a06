/*
 * Writes transformation log messages as text lines to an Eclipse message console with a fixed
 * name. The constructor finds or creates that console and opens one stream, and every log method
 * writes through writeLine on it. Each severity gets its own text prefix. When the console is
 * first created, it is also shown in the console view. Diagnostics are not collected.
 */
package com.syvilia.sct.uml2.transformation.ui.console;

import com.syvilia.sct.uml2.transformation.logging.ILogger;

import java.io.IOException;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.xtext.util.Strings;

public class ConsoleLogger implements ILogger {
	
	/**
	 * The console is found again by this name, so every logger instance writes to the same
	 * console.
	 */
	private static final String CONSOLE_NAME = "com.syvilia.sct.uml2";

	private MessageConsoleStream out;
	private MessageConsole console;
	
	/**
	 * Construction touches the workbench: if no console with the name exists yet, findConsole
	 * creates one and shows it on the active page.
	 */
	public ConsoleLogger() {
		console = findConsole(CONSOLE_NAME);
		out = console.newMessageStream();
	}

	public void logError(String message) {
		logError(null, message);
	}

	public void logError(EObject object, String message) {
		writeLine("Error: " + message);
	}

	/**
	 * When an origin is given, its EMF URI is written on a line of its own ahead of the warning
	 * text.
	 */
	public void logWarning(EObject origin, String message) {
		if(origin != null) {
			URI uri = EcoreUtil.getURI(origin);
			writeLine(uri.toString());
			writeLine("Warning:  " + message);
		}
		writeLine("Warning: " + message);
	}

	public void logInfo(EObject origin, String message) {
		writeLine("INFO " +message);
	}

	/**
	 * Throws on every call, because this logger keeps no diagnostics list.
	 */
	public List<Diagnostics> getDiagnostics() {
		throw new UnsupportedOperationException();
	}
	
	protected MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		// Existing consoles are matched by name only, and a match is cast to MessageConsole.
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[]{myConsole});
		
		// The console view is brought forward only when the console is first created, not when an
		// existing one is reused. It is not activated: the part whose selection a command takes stays
		// the active one.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
			view.display(myConsole);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return myConsole;
	}
	
	/**
	 * Each message becomes one line by appending the platform line separator. Write errors are
	 * printed and not rethrown, so a failed log call never stops the caller.
	 */
	protected void writeLine(String msg) {
		try {
			out.write(msg + Strings.newLine());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
