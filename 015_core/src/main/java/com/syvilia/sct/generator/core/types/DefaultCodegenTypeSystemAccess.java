package com.syvilia.sct.generator.core.types;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

/**
 * The type names of the statechart's type system, for generators without names of their own: the name
 * of the origin type, with the type arguments in angle brackets (e.g. array&lt;integer&gt;); void for
 * none.
 */
public class DefaultCodegenTypeSystemAccess implements ICodegenTypeSystemAccess {

	@Override
	public String getTargetLanguageName(Type type) {
		// A null type, a type without an origin, or an origin without a name is written void.
		Type origin = type == null ? null : type.getOriginType();
		return origin == null || origin.getName() == null ? "void" : origin.getName();
	}

	@Override
	public String getTargetLanguageName(TypeSpecifier typeSpecifier) {
		if (typeSpecifier == null || typeSpecifier.getType() == null) {
			return "void";
		}
		StringBuilder result = new StringBuilder(getTargetLanguageName(typeSpecifier.getType()));
		if (!typeSpecifier.getTypeArguments().isEmpty()) {
			result.append('<');
			for (TypeSpecifier argument : typeSpecifier.getTypeArguments()) {
				// The last character is '<' only right after the bracket, so a comma goes before
				// every argument but the first, e.g. array<array<integer>, string>.
				if (result.charAt(result.length() - 1) != '<') {
					result.append(", ");
				}
				result.append(getTargetLanguageName(argument));
			}
			result.append('>');
		}
		return result.toString();
	}
}
