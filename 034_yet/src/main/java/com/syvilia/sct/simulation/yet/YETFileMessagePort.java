package com.syvilia.sct.simulation.yet;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads the trace from a file, one message a line, to its end.
 */
public class YETFileMessagePort extends YETAbstractMessagePort {

	protected final Path file;

	protected BufferedReader in;

	public YETFileMessagePort(Path file) {
		this.file = file;
	}

	@Override
	protected void open() throws IOException {
		in = Files.newBufferedReader(file, StandardCharsets.UTF_8);
	}

	@Override
	protected void read() throws IOException {
		// The reader is closed once the file ends or the reading fails.
		try (BufferedReader reader = in) {
			read(reader);
		}
	}

	/**
	 * Nothing to close: stop only sets the flag, and the reader closes the file when it finishes.
	 */
	@Override
	protected void close() {
	}
}
