/*
 * Picks the C++ access token written between an owner and the member it reaches in generated code:
 * ".", "->", "::" or the interface accessor from CppNaming. The public callSep chooses a _callSep
 * overload by the owner's runtime type. Argument expressions are first checked for a
 * statechart-typed variable, then resolved to the element they refer to or to their inferred type.
 * Typed elements and inference results hand their type to originCallSep, which weighs origin
 * traces, statechart and statemachine checks, and reference or pointer typing. Every helper is
 * field-injected, so an instance built with plain new would hit null helpers.
 */
package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.c.types.CTypeAnnotations;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;
import com.syvilia.sct.model.sexec.extensions.StatemachineTypes;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.concepts.LoggerTypeLibrary;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class FeatureCallSeparator {

	@Inject @Extension
	protected ExpressionExtensions _expressionExtensions;

	@Inject @Extension
	private OriginTracing _originTracing;
	
	@Inject @Extension
	private CppNaming _cppNaming;
	
	@Inject @Extension
	private TypeAnnotations _typeAnnotations;
	
	@Inject @Extension
	private StatechartUtil _statechartUtil;
	
	@Inject @Extension
	protected StatemachineTypes _statemachineTypes;

	@Inject @Extension
	protected CTypeAnnotations _cTypeAnnotations;

	@Inject @Extension
	protected CTypeSystemAccess typeSystemAccess;
	
	@Inject @Extension
	protected ITypeSystemInferrer _iTypeSystemInferrer;
	
	@Inject @Extension
	protected LoggerTypeLibrary _loggerTypeLibrary;
	
	/**
	 * Reached only from callSep when the owner is null, which then yields ".".
	 */
	protected CharSequence _callSep(final Void it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(".");
		return _builder;
	}
	
	/**
	 * Fallback for any model object that no more specific overload matches.
	 */
	protected CharSequence _callSep(final EObject it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(".");
		return _builder;
	}

	protected CharSequence _callSep(final com.syvilia.base.types.Package it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("::");
		return _builder;
	}

	/**
	 * C structs and types directly contained in the logger package are used as objects: "->" when
	 * reference-annotated, "." otherwise. Any other complex type is treated as a class scope and
	 * gets "::".
	 */
	protected CharSequence _callSep(final ComplexType it) {
		if (_cTypeAnnotations.isCStruct(it) || it.eContainer() == _loggerTypeLibrary.getLoggerPackage()) {
			boolean _isReferenceTypeAnnotated = _typeAnnotations.isReferenceTypeAnnotated(it);
			if (_isReferenceTypeAnnotated) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("->");
				return _builder;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				_builder_1.append(".");
				return _builder_1;
			}
		} else {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("::");
			return _builder;
		}
	}
	
	/**
	 * The statechart-pointer check runs first, so a call on a variable typed with a statechart
	 * argument gets "->" even when the rules below would give something else.
	 */
	protected CharSequence _callSep(ArgumentExpression it) {
		if (pointerForStatechart(it)) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("->");
			return _builder;
		}
		if(_expressionExtensions.featureOrReference(it) instanceof InterfaceScope || 
				_expressionExtensions.featureOrReference(it) instanceof ComplexType ||
				_expressionExtensions.featureOrReference(it) instanceof com.syvilia.base.types.Package) {
			StringConcatenation _builder = new StringConcatenation();
			// callSep dispatches again on the referenced element, so an interface scope yields the
			// interface accessor and a complex type follows the struct and logger rules.
			CharSequence callSep = callSep(_expressionExtensions.featureOrReference(it));
			_builder.append(callSep);
			return _builder;
		} else {
			// For example, a plain variable of pointer type is inferred to a result whose type
			// makes originCallSep return "->".
			return callSep(_iTypeSystemInferrer.infer(it));
		}
	}
	
	protected CharSequence _callSep(InterfaceScope it) {
		return _cppNaming.ifaceAcces();
	}
	
	/**
	 * The separator depends on the element's declared type, not on the element itself.
	 */
	protected CharSequence _callSep(TypedElement it) {
		return originCallSep(it.getType());
	}
	
	protected CharSequence _callSep(ITypeSystemInferrer.InferenceResult it) {
		return originCallSep(it.getType());
	}
	
	/**
	 * The checks run in a fixed order and the first match wins. An interface-scope origin gives
	 * the interface accessor. A statechart origin, an internal statemachine type, or a complex
	 * type that is a reference or pointer gives "->". Anything else gives ".".
	 */
	public CharSequence originCallSep(EObject it) {
		CharSequence result = null;
		boolean switchResult = false;
		{
			if (!switchResult) {
				// Matches when any element in the origin traces is an interface scope.
				Functions.Function1<Object, Boolean> _function = _it -> _it instanceof InterfaceScope;
				boolean _exists = IterableExtensions.exists(_originTracing.getOriginTraces(it), _function);
				if (_exists) {
					switchResult = true;
					CharSequence _ifaceAcces = this._cppNaming.ifaceAcces();
					result = _ifaceAcces;
				}
			}
			if (!switchResult) {
				boolean _isOriginStatechart = _statechartUtil.isOriginStatechart(it);
				if (_isOriginStatechart) {
					switchResult = true;
				}
			}
			if (!switchResult) {
				boolean _isInternalStatemachineType = _statemachineTypes.isInternalStatemachineType(it);
				if (_isInternalStatemachineType) {
					switchResult = true;
				}
			}
			if (!switchResult) {
				if(it instanceof ComplexType && (typeSystemAccess.isReferenceType((ComplexType) it) || 
					typeSystemAccess.isPointerType(it))) {
					switchResult = true;
				} 
			}
			// Reached with switchResult set by the first check as well, whose accessor must not be
			// overwritten with "->"; here result is rebuilt only when a later check matched.
			if (switchResult && result == null) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("->");
				result = _builder;
			}
		}
		// No check matched, so the value is used directly as an object.
		if (!switchResult) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append(".");
			result = _builder;
		}
		return result;
	}
	
	/**
	 * Base case: an argument expression that is not a feature call never counts as a statechart
	 * pointer.
	 */
	protected boolean _pointerForStatechart(ArgumentExpression it) {
		return false;
	}
	
	/**
	 * True only when the call's owner refers to a variable whose first type argument is a
	 * statechart, e.g. a variable declared with a statechart as its type argument. Such a variable
	 * is accessed with "->".
	 */
	protected boolean _pointerForStatechart(FeatureCall it) {
		if(_expressionExtensions.featureOrReference(it.getOwner()) instanceof VariableDefinition) {
			VariableDefinition varDef = (VariableDefinition) _expressionExtensions.featureOrReference(it.getOwner());
			// The null guards make a variable without a type specifier or type arguments stay
			// false.
			TypeSpecifier typeSpecifier = varDef != null ? varDef.getTypeSpecifier() : null;
			EList<TypeSpecifier> typeArguments = typeSpecifier != null ? typeSpecifier.getTypeArguments() : null;
			boolean isStatechartTyped = false;
			if (typeArguments != null) {
				// Only the first type argument is examined; for an empty list, head is null and
				// null is passed on as the type.
				TypeSpecifier head = IterableExtensions.head(typeArguments);
				Type type = head != null ? head.getType() : null;
				isStatechartTyped = _statechartUtil.isOriginStatechart(type);
			}
			if(isStatechartTyped) 
				return true;
		}
		return false;
	}

	// Dispatches to the most specific _callSep overload for the runtime type
	@XbaseGenerated
	public CharSequence callSep(Object owner) {
		// The checks run from specific to general. Because the EObject test comes before the
		// InferenceResult test, an inference result reaches its overload only if it is not an
		// EObject.
		if (owner instanceof ComplexType) {
			return _callSep((ComplexType) owner);
		}
		if (owner instanceof com.syvilia.base.types.Package) {
			return _callSep((com.syvilia.base.types.Package) owner);
		}
		if (owner instanceof InterfaceScope) {
			return _callSep((InterfaceScope) owner);
		}
		if (owner instanceof ArgumentExpression) {
			return _callSep((ArgumentExpression) owner);
		}
		if (owner instanceof TypedElement) {
			return _callSep((TypedElement) owner);
		}
		if (owner instanceof EObject) {
			return _callSep((EObject) owner);
		}
		if (owner instanceof ITypeSystemInferrer.InferenceResult) {
			return _callSep((ITypeSystemInferrer.InferenceResult) owner);
		}
		// A null owner maps to "."; any other unmatched type throws.
		if (owner == null) {
			return _callSep((Void) null);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(owner).toString());
	}

	// Dispatches to the most specific _pointerForStatechart overload for the runtime type
	@XbaseGenerated
	public boolean pointerForStatechart(ArgumentExpression it) {
		// Feature calls get the variable check, other non-null expressions return false, and null
		// throws.
		if (it instanceof FeatureCall) {
			return _pointerForStatechart((FeatureCall) it);
		}
		if (it != null) {
			return _pointerForStatechart(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
}
