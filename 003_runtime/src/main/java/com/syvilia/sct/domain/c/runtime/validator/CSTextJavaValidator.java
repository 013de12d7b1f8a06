package com.syvilia.sct.domain.c.runtime.validator;

import com.syvilia.sct.model.stext.validation.STextValidator;

import org.eclipse.xtext.validation.ComposedChecks;

/**
 * The checks of SText, and those of the C types a statechart uses (arrays, smart pointers).
 */
@ComposedChecks(validators = { CBuiltInTypesValidator.class })
public class CSTextJavaValidator extends STextValidator {
}
