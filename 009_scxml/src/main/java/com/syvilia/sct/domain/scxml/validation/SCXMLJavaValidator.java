/*
 * Keeps all inherited text-language validation except the check on transitions without a trigger,
 * whose empty override means such transitions report nothing.
 */
package com.syvilia.sct.domain.scxml.validation;

import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.validation.STextJavaValidator;

public class SCXMLJavaValidator extends STextJavaValidator {

	/** Remove check */
	@Override
	@SuppressWarnings("unused")
	public void transitionsWithNoTrigger(Transition trans) {

	}
}
