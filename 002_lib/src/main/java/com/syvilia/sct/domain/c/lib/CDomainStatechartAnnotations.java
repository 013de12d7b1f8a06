/*
 * Extends the inherited statechart annotation helpers with a check for whether a statechart
 * carries the short C identifiers annotation.
 */
package com.syvilia.sct.domain.c.lib;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

public class CDomainStatechartAnnotations extends StatechartAnnotations {

	public static final String SHORT_C_IDENTIFIERS = "ShortCIdentifiers";

	/**
	 * Only the annotation's presence decides the result; its arguments are not read.
	 */
	public boolean useShortIdentifiers(Statechart statechart) {
		return statechart.getAnnotationOfType(SHORT_C_IDENTIFIERS) != null;
	}

}
