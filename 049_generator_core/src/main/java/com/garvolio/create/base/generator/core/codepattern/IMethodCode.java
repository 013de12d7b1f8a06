package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.Operation;

/**
 * Code pattern of a target language for the operations of the code model.
 */
public interface IMethodCode {

	/**
	 * The declaration (signature) of the operation, as a class declares it.
	 */
	CharSequence methodDeclarationCode(Operation it);

	/**
	 * The definition of the operation: its signature and its implementation.
	 */
	CharSequence methodDefinitionCode(Operation it);
}
