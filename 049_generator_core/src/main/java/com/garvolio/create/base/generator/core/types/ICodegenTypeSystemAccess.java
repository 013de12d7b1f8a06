package com.garvolio.create.base.generator.core.types;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

/**
 * Names the types of the type system in a target language, e.g. integer as int.
 */
public interface ICodegenTypeSystemAccess {

	/**
	 * The target language's name of the type; a missing type is the language's void.
	 */
	String getTargetLanguageName(Type type);

	/**
	 * The target language's name of the specified type, with its type arguments where the language has
	 * them; a missing specifier or type is the language's void.
	 */
	String getTargetLanguageName(TypeSpecifier typeSpecifier);
}
