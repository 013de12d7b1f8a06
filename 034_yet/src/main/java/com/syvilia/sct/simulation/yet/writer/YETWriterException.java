/*
 * Signals a YET message the writer cannot format; it extends YETException with a message.
 */
package com.syvilia.sct.simulation.yet.writer;

import com.syvilia.sct.simulation.yet.YETException;

public class YETWriterException extends YETException {
	private static final long serialVersionUID = 2699756938064193200L;
	
	public YETWriterException(String msg) {
		super(msg);
	}
}
