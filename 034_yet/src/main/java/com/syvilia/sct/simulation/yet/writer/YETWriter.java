/*
 * Produces the line formats YETParser reads, each ending in a newline: "#timestamp,key[,value]"
 * for updates and "%key,value" for init messages. Any other message type raises
 * YETWriterException.
 */
package com.syvilia.sct.simulation.yet.writer;

import com.syvilia.sct.simulation.yet.YETMessage;

public class YETWriter {

	public String writeMessage(YETMessage<?> message) throws YETWriterException  {
		if (message instanceof YETMessage.YETUpdateMessage) {
			return writeUpdateMessage((YETMessage.YETUpdateMessage) message);
		} else if (message instanceof YETMessage.YETInitMessage) {
			return writeInitMessage((YETMessage.YETInitMessage) message);
		} else {
			throw new YETWriterException("Unhandled message type: "+message.getClass().getName());
		}
	}

	protected String writeUpdateMessage(YETMessage.YETUpdateMessage message) {
		StringBuffer sb = new StringBuffer();
		// The timestamp is printed unsigned, so a stored -1 is written as 18446744073709551615,
		// matching the parser's unsigned read.
		sb.append("#").append(Long.toUnsignedString(message.getTimestamp())).append(",").append(message.getKey());
		if (message.getValue().isPresent()) {
			sb.append(",").append(message.getValue().get());
		}
		// The parser trims its input, so this trailing newline never reaches the parsed fields.
		sb.append('\n');
		return sb.toString();
	}

	protected String writeInitMessage(YETMessage.YETInitMessage message) {
		return new StringBuffer().append("%").append(message.getKey()).append(",").append(message.getValue()).append('\n').toString();
	}

}
