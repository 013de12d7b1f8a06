package com.syvilia.sct.model.stext.validation;

import org.eclipse.xtext.validation.ComposedChecks;

/**
 * The SText language's validator: the generated and inherited checks plus the composed check classes.
 */
@ComposedChecks(validators = { VariableValidator.class })
public class STextValidator extends AbstractSTextValidator {
}
