/*
 * Signals malformed YET input text; it carries only a message and extends YETException.
 */
package com.syvilia.sct.simulation.yet.parser;

import com.syvilia.sct.simulation.yet.YETException;

public class YETParserException extends YETException {
	
	private static final long serialVersionUID = 7357915706422769052L;

	public YETParserException(String msg) {
		super(msg);
	}
}
