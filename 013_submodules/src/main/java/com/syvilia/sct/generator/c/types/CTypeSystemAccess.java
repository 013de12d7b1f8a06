package com.syvilia.sct.generator.c.types;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.extensions.StatemachineTypes;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C names of types: the built-in types as the platform types of sc_types.h (integer is
 * <code>sc_integer</code>), a pointer as its target type and <code>*</code>, the types of C headers
 * with their tag where they are declared without typedef (<code>struct point</code>), a reference type
 * as a pointer to it, any other type by its name.
 */
public class CTypeSystemAccess implements ICodegenTypeSystemAccess {

	public static final String POINTER = "pointer";

	public static final String ARRAY = "array";

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	@Extension
	protected ITypeSemantics _iTypeSemantics;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected StatechartUtil _statechartUtil;

	@Inject
	@Extension
	protected StatemachineTypes _statemachineTypes;

	@Inject
	@Extension
	protected PlatformTypeMapping _platformTypeMapping;

	@Inject
	@Extension
	protected CTypeAnnotations _cTypeAnnotations;

	@Inject
	@Extension
	protected CTypes _cTypes;

	@Override
	public String getTargetLanguageName(Type type) {
		return targetLanguageName(type);
	}

	/**
	 * A missing specifier or type is void; a pointer or array is written by {@link #printBuiltInType},
	 * any other type by its name.
	 */
	@Override
	public String getTargetLanguageName(TypeSpecifier typeSpecifier) {
		// A null specifier or an unresolved type gives void, so a missing return type is written
		// as void.
		if (typeSpecifier == null || typeSpecifier.getType() == null) {
			return "void";
		}
		// Type arguments are written only for built-in types; a type that is not built in but has
		// arguments is written by its name alone.
		if (!typeSpecifier.getTypeArguments().isEmpty() && _iTypeSemantics.isBuiltInType(typeSpecifier.getType())) {
			return printBuiltInType(typeSpecifier);
		}
		return getTargetLanguageName(typeSpecifier.getType());
	}

	/**
	 * <code>pointer&lt;T&gt;</code> is <code>T*</code>; an array is declared by its element type.
	 */
	protected String printBuiltInType(TypeSpecifier typeSpecifier) {
		// A pointer without a type argument goes through the null case and becomes void*.
		// pointer<integer> gives sc_integer*.
		TypeSpecifier argument = typeSpecifier.getTypeArguments().isEmpty() ? null : typeSpecifier.getTypeArguments().get(0);
		String name = typeSpecifier.getType().getName();
		if (POINTER.equals(name)) {
			return getTargetLanguageName(argument) + "*";
		}
		if (ARRAY.equals(name)) {
			// The brackets of the array are not part of the name: array<integer> gives sc_integer.
			return getTargetLanguageName(argument);
		}
		// Any other built-in type is written without its type arguments.
		return getTargetLanguageName(typeSpecifier.getType());
	}

	/**
	 * A pointer type or a specifier of one.
	 */
	public boolean isPointerType(EObject it) {
		Type type = it instanceof TypeSpecifier ? ((TypeSpecifier) it).getType() : it instanceof Type ? (Type) it : null;
		// This compares the name of the origin type, not of the type itself; a type whose origin
		// type is null is never a pointer.
		return type != null && type.getOriginType() != null && POINTER.equals(type.getOriginType().getName());
	}

	/**
	 * Instances of the type, e.g. of a statechart, are handled by a pointer.
	 */
	public boolean isReferenceType(ComplexType type) {
		return _iTypeSemantics.isReferenceType(type);
	}

	protected String printReferenceType(ComplexType type) {
		return type.getName() + "*";
	}

	public String scBoolean() {
		return _cTypes.sc_bool().fqName();
	}

	protected String _targetLanguageName(Void type) {
		return "void";
	}

	protected String _targetLanguageName(Void type, TypeSpecifier typeSpecifier) {
		return "void";
	}

	/**
	 * The name of the type of the specifier, with its type arguments where the language writes them.
	 */
	protected String targetLanguageSpecifier(TypeSpecifier typeSpecifier) {
		return getTargetLanguageName(typeSpecifier);
	}

	protected String _targetLanguageName(Type type) {
		return type.getName();
	}

	protected String _targetLanguageName(TypeAlias type) {
		return type.getName();
	}

	/**
	 * A built-in type is its platform type; void and a type without platform type keep their names.
	 */
	protected String _targetLanguageName(PrimitiveType type) {
		if (_iTypeSystem.isVoid(type)) {
			return "void";
		}
		CTypes.PType platformType = _platformTypeMapping.platformType(type);
		// A primitive type without a platform type keeps its name from the model.
		return platformType != null ? platformType.fqName() : type.getName();
	}

	protected String _targetLanguageName(EnumerationType type) {
		return _cTypeAnnotations.isCEnum(type) ? "enum " + type.getName() : type.getName();
	}

	protected String _targetLanguageName(ComplexType type) {
		// The struct and union tags are tested before the reference check, so an annotated type
		// gets its tag and never a trailing *.
		if (_cTypeAnnotations.isCStruct(type)) {
			return "struct " + type.getName();
		}
		if (_cTypeAnnotations.isCUnion(type)) {
			return "union " + type.getName();
		}
		if (isReferenceType(type)) {
			return printReferenceType(type);
		}
		return type.getName();
	}

	protected String targetLanguageName(Type type) {
		// The branches are tried in order, so a type that matches several of them is written by
		// the first.
		if (type instanceof EnumerationType) {
			return _targetLanguageName((EnumerationType) type);
		} else if (type instanceof ComplexType) {
			return _targetLanguageName((ComplexType) type);
		} else if (type instanceof PrimitiveType) {
			return _targetLanguageName((PrimitiveType) type);
		} else if (type instanceof TypeAlias) {
			return _targetLanguageName((TypeAlias) type);
		} else if (type != null) {
			return _targetLanguageName(type);
		} else if (type == null) {
			// A null type is written as void.
			return _targetLanguageName((Void) null);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(type).toString());
		}
	}
}
