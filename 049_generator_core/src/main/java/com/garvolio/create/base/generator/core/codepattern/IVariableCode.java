package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.Property;

/**
 * Code pattern of a target language for the variables of the code model.
 */
public interface IVariableCode {

	/**
	 * The declaration of the variable, with its initial value where the language declares it there.
	 */
	CharSequence variableDeclarationCode(Property it);
}
