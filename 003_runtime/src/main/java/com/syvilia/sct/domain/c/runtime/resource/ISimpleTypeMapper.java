package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * C99StdTypeMapper is used unless a module binds otherwise. map returns only the resolved Type,
 * while mapTypeSpecifier also keeps type arguments, e.g. the T of unique_ptr<T>.
 */
@ImplementedBy(C99StdTypeMapper.class)
public interface ISimpleTypeMapper {

	/**
	 * Maps a {@link IASTSimpleDeclSpecifier} to a {@link Type} instance.
	 *
	 * Examples:
	 * "int" simple decl -> {@link Type} element of typesystem with logical name 'int'
	 * "const int" -> {@link Type} element of typesystem with logical name 'int'
	 * Type constness and handling of qualifiers is done on the using element
	 * ({@link VariableDefinition}, {@link AbstractParameter}, ...)
	 *
	 * @return {@code Type}
	 */
	Type map(IASTSimpleDeclSpecifier it);

	/**
	 * Maps a {@link IASTNamedTypeSpecifier} of a custom declared type to a {@link Type} instance.
	 */
	Type map(IASTNamedTypeSpecifier it);

	/**
	 * Creates a {@link TypeSpecifier} for a {@link IASTNamedTypeSpecifier} element.
	 * This is used to depict type usage (pointers, container types, std types like 'unique_ptr<T>')
	 */
	TypeSpecifier mapTypeSpecifier(IASTNamedTypeSpecifier it);

}
