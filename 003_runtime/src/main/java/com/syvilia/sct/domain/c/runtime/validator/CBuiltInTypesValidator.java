/*
 * Validates array access expressions against the declared types of the elements they index. One
 * check rejects more selectors than the type has array dimensions, with a pointer counted as one
 * dimension. The other rejects array access whose target type is a smart pointer. It looks at the
 * accessed element and, for value access through a pointer, at the owner too. Type specifiers are
 * followed through elements whose type is itself a typed element. The public dispatch methods
 * route an expression to the overload that matches its runtime class.
 */
package com.syvilia.sct.domain.c.runtime.validator;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.EValidatorRegistrar;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class CBuiltInTypesValidator extends AbstractDeclarativeValidator {

	/**
	 * The format arguments are the type's dimension count first and the selector count second.
	 */
	public final static String ARRAY_DIMENSIONS_OUT_OF_BOUNDS = "Array type has %s dimensions, not %s.";
	public final static String ARRAY_ACCESS_NOT_SUPPORTED_WITH_SMART_PTR = "Array access is not supported on smart pointers.";

	@Inject
	protected ITypeSystem ts;

	@Inject @Extension
	protected CTypeUtils _cTypeUtils;

	@Override
	@Inject
	public void register(EValidatorRegistrar registrar) {
		// intentionally not registered
	}

	@Check
	protected void _checkArrayAccesForSmartPointer(ElementReferenceExpression e) {
		// The check applies when e is indexed itself or sits directly inside an indexing reference
		// or feature call.
		boolean applies = true;
		if (!e.isArrayAccess()) {
			EObject container = e.eContainer();
			applies = false;
			if (container != null) {
				applies = isArrayAcces(container);
			}
		}
		applies = applies && e.getReference() instanceof TypedElement;
		if (applies) {
			// A typed element without a type specifier is not treated as a smart pointer.
			TypeSpecifier typeSpec = getArrayTypeSpecifier((TypedElement) e.getReference());
			boolean isSmartPointer = typeSpec != null && _cTypeUtils.isSmartPointerType(typeSpec.getType());
			if (isSmartPointer) {
				error("Array access is not supported on smart pointers.", e, null);
			}
		}
	}

	@Check
	protected void _checkArrayAccesForSmartPointer(FeatureCall e) {
		if (e.isArrayAccess() && e.getFeature() instanceof TypedElement) {
			// For value access through a pointer, the owner expression is checked too, so an error
			// can be reported on it as well as on e.
			boolean isValueOnPointer = _cTypeUtils.isValueOnPointer(e);
			if (isValueOnPointer) {
				checkArrayAccesForSmartPointer(e.getOwner());
			}
			TypeSpecifier typeSpec = getArrayTypeSpecifier((TypedElement) e.getFeature());
			boolean isSmartPointer = typeSpec != null && _cTypeUtils.isSmartPointerType(typeSpec.getType());
			if (isSmartPointer) {
				error("Array access is not supported on smart pointers.", e, null);
			}
		}
	}
	
	protected boolean _isArrayAcces(EObject it) {
		return false;
	}
	
	protected boolean _isArrayAcces(ElementReferenceExpression it) {
		return it.isArrayAccess();
	}
	
	protected boolean _isArrayAcces(FeatureCall it) {
		return it.isArrayAccess();
	}
	
	protected void _checkArrayAccesForSmartPointer(Expression e) {
		// catch all case: do nothing
	}

	@Check
	public void checkArrayDimension(ElementReferenceExpression e) {
		if (e.isArrayAccess() && e.getReference() instanceof TypedElement) {
			TypeSpecifier typeSpec = getArrayTypeSpecifier((TypedElement) e.getReference());
			int arrayDims = typeSpec != null ? getArrayDimensions(typeSpec) : 0;
			// With no type specifier the element has 0 dimensions, so any selector fails;
			// accessing a one-dimensional array as x[i][j] reports 1 dimension, not 2.
			if (e.getArraySelector().size() > arrayDims) {
				error(String.format(ARRAY_DIMENSIONS_OUT_OF_BOUNDS, arrayDims, e.getArraySelector().size()), e, null);
			}
		}
	}
	
	@Check
	public void checkArrayDimension(FeatureCall e) {
		if (e.isArrayAccess() && e.getFeature() instanceof TypedElement) {
			TypeSpecifier typeSpec = getArrayTypeSpecifier((TypedElement) e.getFeature());
			int arrayDims = typeSpec != null ? getArrayDimensions(typeSpec) : 0;
			if (e.getArraySelector().size() > arrayDims) {
				error(String.format(ARRAY_DIMENSIONS_OUT_OF_BOUNDS, arrayDims, e.getArraySelector().size()), e, null);
			}
		}
	}
	
	/**
	 * A pointer counts as exactly one dimension without looking further. An array adds one to the
	 * dimensions of its first type argument, which must exist. An array of arrays of int gives 2,
	 * an array of pointers gives 2, and a plain int gives 0.
	 */
	protected int getArrayDimensions(TypeSpecifier typeSpecifier) {
		boolean isPointer = _cTypeUtils.isPointerType(typeSpecifier.getType());
		if(isPointer) {
			return 1;
		}
		boolean isArray = _cTypeUtils.isArrayType(typeSpecifier.getType());
		if(isArray) {
			return 1 + getArrayDimensions(typeSpecifier.getTypeArguments().get(0));
		} 
		return 0;
	}
	
	/**
	 * Returns an array specifier directly and null when there is no specifier. Otherwise it
	 * follows the specified type while that type is itself a typed element and returns the last
	 * specifier reached.
	 */
	protected TypeSpecifier getArrayTypeSpecifier(TypedElement element) {
		TypeSpecifier typeSpecifier = element.getTypeSpecifier();
		if (typeSpecifier instanceof ArrayTypeSpecifier) {
			return (ArrayTypeSpecifier) typeSpecifier;
		}
		TypeSpecifier typeSpec = element.getTypeSpecifier();
		if (typeSpec == null) {
			return null;
		}
		Type type = typeSpec.getType();
		if (type instanceof TypedElement) {
			return getArrayTypeSpecifier((TypedElement) typeSpec.getType());
		} else {
			return typeSpec;
		}
	}

	/**
	 * Dispatches on the runtime type of the expression.
	 */
	@XbaseGenerated
	public void checkArrayAccesForSmartPointer(Expression e) {
		// Specific subtypes are tested before the general fallback; a null expression reaches the
		// exception.
		if (e instanceof ElementReferenceExpression) {
			_checkArrayAccesForSmartPointer((ElementReferenceExpression) e);
			return;
		}
		if (e instanceof FeatureCall) {
			_checkArrayAccesForSmartPointer((FeatureCall) e);
			return;
		}
		if (e != null) {
			_checkArrayAccesForSmartPointer(e);
			return;
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[] { e }).toString());
	}

	/**
	 * Dispatches on the runtime type of the object.
	 */
	@XbaseGenerated
	public boolean isArrayAcces(EObject it) {
		// Anything other than an ElementReferenceExpression or FeatureCall counts as no array
		// access; null throws.
		if (it instanceof ElementReferenceExpression) {
			return _isArrayAcces((ElementReferenceExpression) it);
		}
		if (it instanceof FeatureCall) {
			return _isArrayAcces((FeatureCall) it);
		}
		if (it != null) {
			return _isArrayAcces(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[] { it }).toString());
	}
	
}
