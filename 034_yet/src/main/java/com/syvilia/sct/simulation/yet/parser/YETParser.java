/*
 * Turns one text line into a YET update or init message. parse skips leading characters until it
 * finds a '#' or '%', then hands the line to the matching method, which splits it on commas and
 * checks the field count.
 */
package com.syvilia.sct.simulation.yet.parser;

import com.syvilia.sct.simulation.yet.YETMessage;

import java.util.Optional;

public class YETParser {

	public YETMessage<?> parse(String message) throws YETParserException  {
		// Example: "xx%mode,on" drops two characters, then parseInit yields key "mode" and value
		// "on".
		do {
			if (message.startsWith("#")) {
				return parseUpdate(message);
			}
			if (message.startsWith("%")) {
				return parseInit(message);
			}
			
			// Only reachable for an empty input, since the loop stops before the remainder becomes
			// empty.
			if(message.length()==0) {
				throw new YETParserException("Invalid begin of message, must be either % or #.");
			}
			
			message = message.substring(1);
		} while(!message.isEmpty());
		
		throw new YETParserException("Invalid begin of message, must be either % or #.");
	}

	protected YETMessage.YETUpdateMessage parseUpdate(String message) throws YETParserException {
		// replace removes every '#', including any inside the value, not just the leading one.
		message = message.replace("#", "").trim();
		String[] split = message.split(",");
		if (split.length < 2 || split.length > 3) {
			throw new YETParserException("Invalid update message: " + message);
		}
		long timestamp = 0l;
		try {
			// The unsigned parse accepts values up to 18446744073709551615 and rejects a leading
			// minus.
			timestamp = Long.parseUnsignedLong(split[0]);
		} catch (NumberFormatException e) {
			throw new YETParserException("Invalid timestamp in update message: " + split[0]);
		}
		String key = split[1];
		if (key == null || key.isEmpty()) {
			throw new YETParserException("Invalid update message: " + message);
		}
		// String.split drops trailing empty fields, so "#5,k," yields no value rather than an
		// empty one.
		Optional<String> value = split.length > 2 ? Optional.of(split[2]) : Optional.empty();
		return new YETMessage.YETUpdateMessage(timestamp, key, value);
	}

	protected YETMessage.YETInitMessage parseInit(String message) throws YETParserException {
		message = message.replace("%", "").trim();
		String[] split = message.split(",");
		if (split.length != 2) {
			throw new YETParserException("Invalid init message: " + message);
		}
		String key = split[0];
		String value = split[1];
		if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
			throw new YETParserException("Invalid init message: " + message);
		}
		return new YETMessage.YETInitMessage(key, value);
	}

}
