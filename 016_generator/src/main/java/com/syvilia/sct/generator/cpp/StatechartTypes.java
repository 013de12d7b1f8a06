package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.naming.INamingService;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C++ code of the types that a statechart defines for itself (structs).
 */
public class StatechartTypes {

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected INamingService _iNamingService;

	/**
	 * A member of a struct: its type and name.
	 */
	public CharSequence structMember(Declaration it) {
		// A declaration without a type specifier becomes a void* member. The name is escaped so it
		// can stand as a C++ identifier.
		String type = it instanceof TypedDeclaration ? _iCodegenTypeSystemAccess.getTargetLanguageName(((TypedDeclaration) it).getTypeSpecifier()) : "void*";
		return type + " " + _iNamingService.asEscapedIdentifier(it.getName()) + ";";
	}
}
