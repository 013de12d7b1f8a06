package com.syvilia.sct.generator.typescript.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The TypeScript names of types: numbers are <code>number</code>, <code>boolean</code>,
 * <code>string</code> and <code>void</code> keep their names, any other type is <code>any</code>.
 */
public class TypescriptTypeSystemAccess implements ICodegenTypeSystemAccess {

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Override
	public String getTargetLanguageName(Type type) {
		// A missing type, as for an event without a value, is void.
		if (type == null || _iTypeSystem.isVoid(type)) {
			return "void";
		}
		// Integers and reals both map to number, the only numeric type TypeScript has.
		if (_iTypeSystem.isInteger(type) || _iTypeSystem.isReal(type)) {
			return "number";
		}
		if (_iTypeSystem.isBoolean(type)) {
			return "boolean";
		}
		if (_iTypeSystem.isString(type)) {
			return "string";
		}
		// Every other type becomes any, so the generated code type-checks whatever the model's
		// type is.
		return "any";
	}

	@Override
	public String getTargetLanguageName(TypeSpecifier typeSpecifier) {
		return getTargetLanguageName(typeSpecifier == null ? null : typeSpecifier.getType());
	}
}
