package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.EnumerationType;

/**
 * Code pattern of a target language for enumerations of the code model.
 */
public interface IEnumCode {

	/**
	 * The declaration of the enumeration with its enumerators, in their order.
	 */
	CharSequence enumerationCode(EnumerationType it);
}
