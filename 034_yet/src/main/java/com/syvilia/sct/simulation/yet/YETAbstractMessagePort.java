package com.syvilia.sct.simulation.yet;

import java.io.BufferedReader;
import java.io.IOException;

import com.google.inject.Inject;
import com.syvilia.sct.simulation.yet.parser.YETParser;
import com.syvilia.sct.simulation.yet.parser.YETParserException;
import com.syvilia.yet.core.logging.IConsoleLogger;

/**
 * Where the YET messages of a traced instance come from: a port opens its source on
 * {@link #start(IYETMessageDispatcher, String)} and reads lines from it on a thread of its own until it
 * is stopped or the source ends. Each line is logged and parsed; the message goes to the dispatcher,
 * its key without the instance's scope (<code>lamp.on</code> as <code>on</code> for the instance
 * lamp), and a line that is no message is logged with the parser's error and skipped. A failure of
 * the source or of the dispatcher ends the reading and is logged.
 */
public abstract class YETAbstractMessagePort {

	@Inject
	protected IConsoleLogger logger;

	protected final YETParser parser = new YETParser();

	protected IYETMessageDispatcher dispatcher;

	protected String instanceName;

	/**
	 * Volatile: stop sets it on the caller's thread, and the reader thread reads it.
	 */
	protected volatile boolean stopped;

	public void start(IYETMessageDispatcher dispatcher, String instanceName) throws IOException {
		this.dispatcher = dispatcher;
		this.instanceName = instanceName;
		// Opened on the caller's thread, so a source that cannot be opened fails start itself
		// before any thread exists.
		open();
		Thread reader = new Thread(() -> {
			try {
				read();
			} catch (IOException | RuntimeException e) {
				// After stop, a failure is expected, since closing the source can end a blocked
				// read, so it is not logged.
				if (!stopped) {
					logger.log(e.toString());
				}
			}
		}, "YET port " + instanceName);
		// Daemon, so a reader that was never stopped does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	public void stop(String instanceName) {
		stopped = true;
		close();
	}

	protected abstract void open() throws IOException;

	/**
	 * Hands each line read to {@link #receive(String)} until the port is closed or its source ends.
	 */
	protected abstract void read() throws IOException;

	protected abstract void close();

	protected void read(BufferedReader in) throws IOException {
		String line;
		// Checked after readLine, so a line that arrives after stop is dropped.
		while ((line = in.readLine()) != null && !stopped) {
			receive(line);
		}
	}

	protected void receive(String line) {
		logger.log(line);
		try {
			dispatcher.accept(unscoped(parser.parse(line)));
		} catch (YETParserException e) {
			logger.log(e.getMessage());
		}
	}

	protected YETMessage<?> unscoped(YETMessage<?> message) {
		// The dot keeps "lampshade.on" whole for the instance lamp, while "lamp.on" becomes "on".
		String scope = instanceName + ".";
		if (!message.getKey().startsWith(scope)) {
			return message;
		}
		String key = message.getKey().substring(scope.length());
		if (message instanceof YETMessage.YETUpdateMessage) {
			YETMessage.YETUpdateMessage update = (YETMessage.YETUpdateMessage) message;
			return new YETMessage.YETUpdateMessage(update.getTimestamp(), key, update.getValue());
		}
		// Any message that is not an update is taken to be an init message.
		return new YETMessage.YETInitMessage(key, ((YETMessage.YETInitMessage) message).getValue());
	}
}
