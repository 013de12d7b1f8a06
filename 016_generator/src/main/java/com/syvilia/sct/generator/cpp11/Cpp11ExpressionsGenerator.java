/*
 * Turns expression and type model elements into C++11 source text, building on the C++ expression
 * generator with overrides for brace initializers, static_cast, reference and smart pointer types,
 * lambdas, enumerators and queued event meta calls. Public entry points such as code(EObject),
 * code(Expression, Object), moveIfNecessary, metaCallCode, block and castToReciever pick a
 * protected underscore-prefixed overload by instanceof checks in a fixed order, and the first
 * match wins. Most overloads fill a StringConcatenation and call back into code for
 * sub-expressions, so output nests the same way the model does. The injected helpers supply
 * naming, pointer spelling, event queue access and type facts, and no method here reassigns them.
 * References typed unique_ptr are passed through the stdMove helper of CppPointers unless they sit
 * directly in an assignment.
 */
package com.syvilia.sct.generator.cpp11;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.model.core.EventModel;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.concepts.CppReference;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp11.codemodel.EventAccessors;
import com.syvilia.sct.generator.cpp11.types.Cpp11TypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.util.Strings;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Replaces the inherited dispatch methods, so every recursive call to code, including calls made
 * from the parent class, can reach the overloads declared here.
 */
public class Cpp11ExpressionsGenerator extends CppExpressionsGenerator {
	/**
	 * Supplies the state enumerators used by stateEnumerator: the no-state enumerator of a
	 * statechart, or the enumerator of a state.
	 */
	@Inject
	@Extension
	protected StateEnum _stateEnum;

	/**
	 * Gives the default value of a type. calculateInitialValue uses it when a property has no
	 * initial value, and a null result there means the type has no default.
	 */
	@Inject
	@Extension
	protected ITypeValueProvider _iTypeValueProvider;

	/**
	 * Spells the pointer pieces: the shared_ptr prefix, the make-shared prefix, the closing
	 * pointer-type text and the stdMove wrapper.
	 */
	@Inject
	@Extension
	protected CppPointers _cppPointers;

	/**
	 * Provides the store-event concept that _metaCallCode tests a meta operation against.
	 */
	@Inject
	@Extension
	protected EventModel _eventModel;

	/**
	 * Tells whether an event is queued and whether a flow needs an incoming event queue, and both
	 * must hold before a store meta call can be generated.
	 */
	@Inject
	@Extension
	protected EventQueue _eventQueue;

	/**
	 * Renders local access to typed declarations and the code that queues an event.
	 */
	@Inject
	@Extension
	protected EventAccessors _eventAccessors;

	/**
	 * Looks up the incoming event queue of an execution flow for queued store calls.
	 */
	@Inject
	@Extension
	protected EventQueueExtension _eventQueueExtension;

	/**
	 * Recognizes the C++ reference type concept, so _code(TypeSpecifier) can emit T& instead of
	 * the parent spelling.
	 */
	@Inject
	@Extension
	protected CppReference _cppReference;

	/**
	 * Generator entry whose settings, read through useSmartPointers, choose between make_shared
	 * and raw new for reference-type parts.
	 */
	@Inject
	protected GeneratorEntry entry;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;

	/**
	 * Type system access that decides which complex types count as reference types in
	 * isReferenceType.
	 */
	@Inject
	protected Cpp11TypeSystemAccess tsa;

	/**
	 * Emits a brace initializer. When every argument names its parameter and the inferred type is
	 * a ComplexType, values follow the order of the type's Property features, not the order
	 * written. For example, a type with properties x then y and the arguments y=2, x=1 gives
	 * {1,2}. Otherwise the values go out in argument order.
	 */
	@Override
	protected CharSequence _code(InitializationExpression init) {
		// Inference result, consulted only on the named path to find the complex type whose
		// properties fix the value order.
		ITypeSystemInferrer.InferenceResult inferred = _iTypeSystemInferrer.infer(init);

		// True when every argument has a parameter with a name. An empty argument list also
		// counts, because forall over nothing is true.
		boolean allNamed = IterableExtensions.forall(init.getArguments(),
				arg -> (arg.getParameter() != null && arg.getParameter().getName() != null));

		if (allNamed) {
			if (inferred.getType() instanceof ComplexType) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("{");

				// Keeps only Property features, so operations and other features of the type take
				// no slot in the initializer.
				Iterable<Property> properties = Iterables
						.filter(((ComplexType) inferred.getType()).getFeatures(), Property.class);

				boolean _hasElements = false;
				for (final Property p : properties) {
					if (!_hasElements) {
						_hasElements = true;
					} else {
						// appendImmediate places the comma straight after the previous value. The
						// first pass sets the flag instead, so n values get n-1 commas.
						_builder.appendImmediate(",", "");
					}

					// Matches the argument whose parameter name equals the current property name.
					// If several match, head takes the first.
					Functions.Function1<Argument, Boolean> matchesProperty = pr -> pr.getParameter().getName().equals(p.getName());

					// Emits only the argument's value expression, not the parameter name, since
					// C++ aggregate initialization is positional.
					CharSequence _code = this.code(IterableExtensions
							.head(IterableExtensions.filter(init.getArguments(), matchesProperty)).getValue());
					_builder.append(_code);
				}
				_builder.append("}");

				return _builder;
			}
		}

		// Positional fallback, reached when some argument is unnamed or the type is not complex.
		// Arguments 1 and 2 give {1,2}.
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("{");

		EList<Argument> _arguments = init.getArguments();
		boolean _hasElements = false;
		for (final Argument a : _arguments) {
			if (!_hasElements) {
				_hasElements = true;
			} else {
				_builder.appendImmediate(",", "");
			}
			CharSequence _code = this.code(a.getValue());
			_builder.append(_code);
		}
		_builder.append("}");
		return _builder;
	}

	/**
	 * Hands the event and the rendered payload to _eventRaisingCode. Without a value, null is
	 * passed, so the raise code decides how a payload-free event looks.
	 */
	@Override
	protected CharSequence _code(EventRaisingExpression raising) {
		StringConcatenation _builder = new StringConcatenation();
		Expression _value = raising.getValue();
		CharSequence _xifexpression = null;
		if (_value != null) {
			_xifexpression = this.code(_value);
		}
		CharSequence _raiseEvent = this._eventRaisingCode.raiseEvent(raising, _xifexpression);
		_builder.append(_raiseEvent);
		return _builder;
	}

	/**
	 * Renders (static_cast<T> (operand)), with T spelled by code(TypeSpecifier), so reference
	 * types come out as U&. The outer parentheses keep the cast a single operand inside larger
	 * expressions.
	 */
	@Override
	protected CharSequence _code(TypeCastExpression cast) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("(static_cast<");
		CharSequence _code = this.code(cast.getTypeSpecifier());
		_builder.append(_code);
		_builder.append("> (");
		CharSequence _code_1 = this.code(cast.getOperand());
		_builder.append(_code_1);
		_builder.append("))");
		return _builder;
	}

	/**
	 * The value is first passed through escaped, then Strings.convertToJavaString adds Java-style
	 * backslash escapes, so quotes and control characters cannot end the double-quoted C++ literal
	 * early.
	 */
	@Override
	protected CharSequence _code(StringLiteral literal) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("\"");
		String _convertToJavaString = Strings.convertToJavaString(this.escaped(literal.getValue()));
		_builder.append(_convertToJavaString);
		_builder.append("\"");
		return _builder;
	}

	/**
	 * Emits a call of the is-state-active function named for the flow that holds the reference,
	 * with the referenced state's name as its only argument, both names taken from _cppNaming.
	 */
	@Override
	protected CharSequence _code(ActiveStateReferenceExpression reference) {
		StringConcatenation _builder = new StringConcatenation();
		String _isStateActiveFctID = this._cppNaming.isStateActiveFctID(this._sExecExtensions.flow(reference));
		_builder.append(_isStateActiveFctID);
		_builder.append("(");
		String _stateName = this._cppNaming.stateName(reference.getValue());
		_builder.append(_stateName);
		_builder.append(")");
		return _builder;
	}

	/**
	 * For the C++ reference concept, the first type argument is rendered and followed by &, so a
	 * reference to int becomes int&. Every other specifier keeps the parent rendering.
	 */
	@Override
	protected CharSequence _code(TypeSpecifier specifier) {
		CharSequence _xifexpression = null;
		boolean _isCppReferenceType = this._cppReference.isCppReferenceType(specifier.getType());
		if (_isCppReferenceType) {
			StringConcatenation _builder = new StringConcatenation();
			// The cast to EObject routes the type argument through code(EObject), where a
			// TypeSpecifier reaches this method again, so nested type arguments also get the
			// reference handling.
			CharSequence _code = this.code((EObject) IterableExtensions.head(specifier.getTypeArguments()));
			_builder.append(_code);
			_builder.append("&");
			_xifexpression = _builder;
		} else {
			CharSequence _code_1 = super._code(specifier);
			_xifexpression = _code_1;
		}
		return _xifexpression;
	}

	/**
	 * Joins call arguments with ", " and sends each through moveIfNecessary, so unique_ptr-typed
	 * references are wrapped by stdMove. _code(ArgumentExpression) below joins with a bare comma
	 * and never moves.
	 */
	@Override
	public CharSequence argumentsCode(ArgumentExpression args) {
		StringConcatenation _builder = new StringConcatenation();
		EList<Expression> _expressions = args.getExpressions();
		boolean _hasElements = false;
		for (final Expression arg : _expressions) {
			if (!_hasElements) {
				_hasElements = true;
			} else {
				_builder.appendImmediate(", ", "");
			}
			CharSequence _moveIfNecessary = this.moveIfNecessary(arg);
			_builder.append(_moveIfNecessary);
		}
		return _builder;
	}

	/**
	 * Reads a variable. When the reference is a direct child of an AssignmentExpression, on either
	 * side, it renders plainly. Anywhere else a unique_ptr variable is wrapped by stdMove.
	 */
	@Override
	protected CharSequence _code(ElementReferenceExpression reference, VariableDefinition target) {
		CharSequence _xifexpression = null;
		EObject _eContainer = reference.eContainer();
		if ((_eContainer instanceof AssignmentExpression)) {
			_xifexpression = super._code(reference, target);
		} else {
			CharSequence _xifexpression_1 = null;
			// Only the type name is compared, so any type named unique_ptr qualifies, and the
			// variable must have a type specifier with a type.
			boolean _equals = target.getTypeSpecifier().getType().getName().equals("unique_ptr");
			if (_equals) {
				CharSequence _stdMove = this._cppPointers.stdMove(super._code(reference, target));
				_xifexpression_1 = _stdMove;
			} else {
				CharSequence _code = super._code(reference, target);
				_xifexpression_1 = _code;
			}
			_xifexpression = _xifexpression_1;
		}
		return _xifexpression;
	}

	/**
	 * Builds the pointer type of the feature or reference behind the given
	 * expression, nesting shared_ptr owners of feature calls.
	 */
	public CharSequence getPointerType(Expression value) {
		// If the feature or reference behind value has type shared_ptr, the result is the
		// shared_ptr prefix, then, for a feature call, the owner's pointer type found recursively,
		// then the closing pointer-type text. Otherwise the type itself is appended. The recursion
		// stops at the first owner that is not shared_ptr or not a feature call.
		boolean _equals = this.getType(this._expressionExtensions.featureOrReference(value)).getName()
				.equals("shared_ptr");
		if (_equals) {
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _sharedPtr = this._cppPointers.sharedPtr();
			_builder.append(_sharedPtr);
			{
				if ((value instanceof FeatureCall)) {
					CharSequence _pointerType = this.getPointerType(((FeatureCall) value).getOwner());
					_builder.append(_pointerType);
				}
			}
			CharSequence _pointerType_1 = this._cppPointers.pointerType();
			_builder.append(_pointerType_1);
			return _builder;
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			Type _type = this.getType(this._expressionExtensions.featureOrReference(value));
			_builder_1.append(_type);
			return _builder_1;
		}
	}

	/**
	 * Elements without a declared type have no type.
	 */
	protected Type _getType(EObject element) {
		return null;
	}

	/**
	 * Returns the declared type of a typed declaration.
	 */
	protected Type _getType(TypedDeclaration element) {
		return element.getType();
	}

	/**
	 * Handles three cases in order. The extension property shared_ptr builds a make-shared
	 * expression around the owner. A value read through a pointer becomes the dereference
	 * (*(owner)). Everything else keeps the parent rendering.
	 */
	@Override
	protected CharSequence _code(FeatureCall call, Property target) {
		CharSequence _xifexpression = null;
		if ((this._iTypeSystem.isExtensionProperty(target) && "shared_ptr".equals(target.getName()))) {
			// For owner.shared_ptr the text is the make-shared prefix, the owner's pointer type
			// from getPointerType, the closing pointer text, then (owner), so the new shared
			// pointer is built from the owner's current value.
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _makeSharedPtr = this._cppPointers.makeSharedPtr();
			_builder.append(_makeSharedPtr);
			CharSequence _pointerType = this.getPointerType(call.getOwner());
			_builder.append(_pointerType);
			CharSequence _pointerType_1 = this._cppPointers.pointerType();
			_builder.append(_pointerType_1);
			_builder.append("(");
			CharSequence _code = this.code(call.getOwner());
			_builder.append(_code);
			_builder.append(")");
			return _builder;
		} else {
			boolean _isValueOnPointer = this.isValueOnPointer(call);
			if (_isValueOnPointer) {
				StringConcatenation _builder_1 = new StringConcatenation();
				// The inner parentheses keep the owner a single operand, so the * applies to the
				// whole owner expression, not only its last part.
				_builder_1.append("(*(");
				CharSequence _code_1 = this.code(call.getOwner());
				_builder_1.append(_code_1);
				_builder_1.append("))");
				return _builder_1;
			} else {
				CharSequence _code_2 = super._code(call, target);
				_xifexpression = _code_2;
			}
		}
		return _xifexpression;
	}

	/**
	 * Moves a referenced value only when the reference resolves to a definition that is not a
	 * Property, has a type, and that type is named unique_ptr. Then the definition is handed to
	 * _moveIfNecessary(Declaration), which picks the access spelling. Every other case renders
	 * through code(reference, target).
	 */
	protected CharSequence _moveIfNecessary(ElementReferenceExpression reference) {
		CharSequence _xifexpression = null;
		Declaration _definition = this._sExecExtensions.definition((ElementReferenceExpression) reference);
		// A reference with no resolvable definition has nothing to inspect, so it is rendered as
		// is.
		boolean _tripleNotEquals = (_definition != null);
		if (_tripleNotEquals) {
			CharSequence _xifexpression_1 = null;
			// Properties are never moved here, and an untyped definition is excluded before
			// getName is called on its type.
			if ((!(this._sExecExtensions.definition((ElementReferenceExpression) reference) instanceof Property))
					&& this.getType(this._sExecExtensions.definition((ElementReferenceExpression) reference)) != null) {
				CharSequence _xifexpression_2 = null;
				boolean _equals = this.getType(this._sExecExtensions.definition((ElementReferenceExpression) reference))
						.getName().equals("unique_ptr");
				if (_equals) {
					CharSequence _moveIfNecessary = this
							.moveIfNecessary(this._sExecExtensions.definition((ElementReferenceExpression) reference));
					_xifexpression_2 = _moveIfNecessary;
				} else {
					// Dispatches on the referenced target, so variables, operations, events and
					// parameters keep their own target-specific rendering.
					CharSequence _code = this.code(reference, reference.getReference());
					_xifexpression_2 = _code;
				}
				_xifexpression_1 = _xifexpression_2;
			} else {
				CharSequence _code = this.code(reference, reference.getReference());
				_xifexpression_1 = _code;
			}
			_xifexpression = _xifexpression_1;
		} else {
			CharSequence _code = this.code(reference, reference.getReference());
			_xifexpression = _code;
		}
		return _xifexpression;
	}

	/**
	 * Picks the access spelling by kind: value access for an event, local access for a variable,
	 * plain code for anything else. Each is wrapped by stdMove when the relevant declared type is
	 * named unique_ptr.
	 */
	protected CharSequence _moveIfNecessary(Declaration declaration) {
		CharSequence _xifexpression = null;
		if ((declaration instanceof EventDefinition)) {
			CharSequence _xifexpression_1 = null;
			boolean _equals = ((EventDefinition) declaration).getTypeSpecifier().getType().getName()
					.equals("unique_ptr");
			if (_equals) {
				// An event payload of type unique_ptr is read through the event's value access and
				// moved out of it.
				CharSequence _stdMove = this._cppPointers.stdMove(this._cppNaming.valueAccess(declaration));
				_xifexpression_1 = _stdMove;
			} else {
				CharSequence _valueAccess = this._cppNaming.valueAccess(declaration);
				_xifexpression_1 = _valueAccess;
			}
			_xifexpression = _xifexpression_1;
		} else {
			CharSequence _xifexpression_2 = null;
			// Local variables are read through the local access of _eventAccessors, not through
			// member naming.
			if ((declaration instanceof VariableDefinition)) {
				CharSequence _xifexpression_3 = null;
				boolean _equals_1 = ((VariableDefinition) declaration).getTypeSpecifier().getType().getName()
						.equals("unique_ptr");
				if (_equals_1) {
					CharSequence _stdMove_1 = this._cppPointers
							.stdMove(this._eventAccessors.localAccess(((TypedDeclaration) declaration)));
					_xifexpression_3 = _stdMove_1;
				} else {
					CharSequence _localAccess = this._eventAccessors.localAccess(((TypedDeclaration) declaration));
					_xifexpression_3 = _localAccess;
				}
				_xifexpression_2 = _xifexpression_3;
			} else {
				CharSequence _xifexpression_4 = null;
				// The null and instanceof tests run first and short-circuit, so the cast to
				// VariableDefinition and the type-name lookup only run on a resolved variable.
				if ((this._sExecExtensions.definition(((Declaration) declaration)) != null)
						&& (this._sExecExtensions
								.definition(((Declaration) declaration)) instanceof VariableDefinition)
						&& ((VariableDefinition) this._sExecExtensions.definition(((Declaration) declaration))).getTypeSpecifier()
								.getType().getName().equals("unique_ptr")) {
					CharSequence _stdMove_2 = this._cppPointers.stdMove(this.code(declaration));
					_xifexpression_4 = _stdMove_2;
				} else {
					CharSequence _code = this.code(declaration);
					_xifexpression_4 = _code;
				}
				_xifexpression_2 = _xifexpression_4;
			}
			_xifexpression = _xifexpression_2;
		}
		return _xifexpression;
	}

	/**
	 * Fallback for every other expression: plain rendering with no move.
	 */
	protected CharSequence _moveIfNecessary(Expression expr) {
		return this.code(expr);
	}

	/**
	 * Maps a state enumerator to its literal. Without an origin state it uses the statechart's
	 * no-state enumerator, otherwise the enumerator of that state, and asLiteral renders either
	 * one.
	 */
	@Override
	public String stateEnumerator(Enumerator enumerator) {
		String _xifexpression = null;
		// The statechart is found from the enumerator's container, because the no-state enumerator
		// belongs to the statechart, not to a single state.
		Statechart statechart = this._statechartUtil.getOriginStatechart((EObject) enumerator.eContainer());
		RegularState state = this._statechartUtil.getOriginState(enumerator);
		String _xifexpression_1 = null;
		if ((state == null)) {
			String _asLiteral = this._literals.asLiteral(this._stateEnum.noStateEnumerator(statechart));
			_xifexpression_1 = _asLiteral;
		} else {
			String _asLiteral_1 = this._literals.asLiteral(this._stateEnum.enumerator(state));
			_xifexpression_1 = _asLiteral_1;
		}
		_xifexpression = _xifexpression_1;
		return _xifexpression;
	}

	/**
	 * A feature call that names an enumerator is rendered like any other enumerator reference,
	 * through enumeratorCode.
	 */
	@Override
	protected CharSequence _code(FeatureCall call, Enumerator target) {
		return this.enumeratorCode(call, target);
	}

	/**
	 * Reached from code(Expression, Object) for any non-null expression whose target is an
	 * Enumerator, after the more specific pairs have been checked.
	 */
	protected CharSequence _code(Expression expr, Enumerator target) {
		return this.enumeratorCode(expr, target);
	}

	/**
	 * Plain argument list joined with a bare comma, with no moves. For example, a and b give a,b.
	 */
	protected CharSequence _code(ArgumentExpression args) {
		StringConcatenation _builder = new StringConcatenation();
		EList<Expression> _expressions = args.getExpressions();
		boolean _hasElements = false;
		for (final Expression a : _expressions) {
			if (!_hasElements) {
				_hasElements = true;
			} else {
				_builder.appendImmediate(",", "");
			}
			CharSequence _code = this.code(a);
			_builder.append(_code);
		}
		return _builder;
	}

	/**
	 * Enumerators of the origin statechart become state enumerator literals. Any other enumerator
	 * is qualified by its type, so a type literal Color and an access of Red give Color::Red. The
	 * expression argument is not read.
	 */
	protected String enumeratorCode(Expression expr, Enumerator target) {
		boolean _isOriginStatechart = this._statechartUtil.isOriginStatechart(target.eContainer());
		if (_isOriginStatechart) {
			return this.stateEnumerator(target);
		} else {
			StringConcatenation _builder = new StringConcatenation();
			String _asLiteral = this._literals.asLiteral(target.getType());
			_builder.append(_asLiteral);
			_builder.append("::");
			CharSequence _access = this._cppNaming.access(target);
			_builder.append(_access);
			return _builder.toString();
		}
	}

	/**
	 * Chosen by code(relation, lType, rType) when both operand types are PString. The operands are
	 * compared with the operator literal as written, so a == b gives (a == b).
	 */
	protected CharSequence _code(LogicalRelationExpression relation, CTypes.PString lType, CTypes.PString rType) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("(");
		CharSequence _code = this.code(relation.getLeftOperand());
		_builder.append(_code);
		_builder.append(" ");
		String _literal = relation.getOperator().getLiteral();
		_builder.append(_literal);
		_builder.append(" ");
		CharSequence _code_1 = this.code(relation.getRightOperand());
		_builder.append(_code_1);
		_builder.append(")");
		return _builder;
	}

	/**
	 * Builds a C++ lambda that captures this, lists its parameters as type and name joined by ",
	 * ", and always returns void. For one int parameter x whose body renders as y = x, the result
	 * is [this] (int x) -> void {y = x;}.
	 */
	protected CharSequence _code(LambdaExpression lambda) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("[this] (");
		EList<Parameter> _parameters = lambda.getParameters();
		boolean _hasElements = false;
		for (final Parameter p : _parameters) {
			if (!_hasElements) {
				_hasElements = true;
			} else {
				_builder.appendImmediate(", ", "");
			}
			String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(p.getTypeSpecifier());
			_builder.append(_targetLanguageName);
			_builder.append(" ");
			String _name = p.getName();
			_builder.append(_name);
		}
		_builder.append(") -> void ");
		// block adds braces and a terminator only when the body is not already a BlockExpression.
		CharSequence _block = this.block(lambda.getExpression());
		_builder.append(_block);
		return _builder;
	}

	/**
	 * The only supported case is the store-event meta operation on an incoming event that is
	 * queued, when the flow needs an incoming event queue. That case becomes queue-event code on
	 * the flow's incoming queue, with a null value and an empty suffix. Every other combination
	 * throws.
	 */
	protected CharSequence _metaCallCode(MetaCall metaCall, Event subject, Operation metaOp) {
		ExecutionFlow _flow = this._sExecExtensions.flow(metaCall);
		boolean _appliesTo = this._eventModel.getStoreEventConcept().appliesTo(metaOp);
		if (_appliesTo) {
			Direction _direction = subject.getDirection();
			boolean _equals = Objects.equals(_direction, Direction.IN);
			// All three conditions must hold, and the && operators short-circuit, so the queue
			// checks run only for incoming events.
			if (_equals && (this._eventQueue.isQueued(subject) && (this._eventQueue.requiresIncomingEventQueue(_flow)))) {
				return this._eventAccessors
						.queueEventCode(this._eventQueueExtension.incomingEventQueue(this._sExecExtensions.flow(metaCall)), null, subject, "");
			}
		}
		// The message names the event and the operation, as in Cannot handle meta call
		// <event>:<operation>.
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("Cannot handle meta call ");
		String _name = subject.getName();
		_builder.append(_name);
		_builder.append(":");
		String _name_1 = metaOp.getName();
		_builder.append(_name_1);
		_builder.append(".");
		throw new IllegalArgumentException(_builder.toString());
	}

	/**
	 * A non-block body is wrapped in braces and ended with a statement terminator. A block already
	 * brings its own braces.
	 */
	protected CharSequence _block(Expression expr) {
		// For example, the assignment x = 1 gives {x = 1;}, provided code renders the assignment
		// as x = 1.
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("{");
		CharSequence _code = this.code(expr);
		_builder.append(_code);
		_builder.append(";}");
		return _builder;
	}

	/**
	 * A BlockExpression renders with its own braces, so adding another pair or a trailing
	 * semicolon here would double them.
	 */
	protected CharSequence _block(BlockExpression block) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(block);
		_builder.append(_code);
		return _builder;
	}

	/**
	 * Produces the initializer text for a member property. Each result is either a brace
	 * initializer or starts with "= ", so it is written straight after the member name. The branch
	 * depends on whether there is an initial value, its kind, whether the property is a Part of
	 * reference type, and the smart pointer setting.
	 */
	@Override
	public CharSequence calculateInitialValue(Property property) {
		CharSequence _xifexpression = null;
		boolean _tripleNotEquals = (property.getInitialValue() != null);
		if (_tripleNotEquals) {
			CharSequence _xifexpression_1 = null;
			Expression _initialValue = property.getInitialValue();
			if ((_initialValue instanceof InitializationExpression)) {
				CharSequence _xifexpression_2 = null;
				// Only a Part whose type is a reference type is allocated on the heap. Other parts
				// and plain properties use the ordinary initializer rendering.
				if ((property instanceof Part)) {
					boolean _isReferenceType = this.isReferenceType(((Part) property).getType());
					if (_isReferenceType) {
						boolean _useSmartPointers = this._genmodelEntriesExtension.useSmartPointers(this.entry);
						if (_useSmartPointers) {
							StringConcatenation _builder = new StringConcatenation();
							// For a part whose type literal is Motor and whose arguments are 1 and
							// 2, this gives { std::make_shared<Motor>(1, 2) }.
							_builder.append("{ std::make_shared<");
							String _asLiteral = this._literals.asLiteral(((Part) property).getType());
							_builder.append(_asLiteral);
							_builder.append(">(");
							EList<Argument> _arguments = ((InitializationExpression) property
									.getInitialValue()).getArguments();
							boolean _hasElements = false;
							for (final Argument a : _arguments) {
								if (!_hasElements) {
									_hasElements = true;
								} else {
									_builder.appendImmediate(", ", "");
								}
								// code on an Argument dispatches to _code(Argument), which differs
								// from _code(InitializationExpression), which renders only each
								// argument's value.
								CharSequence _code = this.code(a);
								_builder.append(_code);
							}
							_builder.append(") }");
							return _builder;
						} else {
							StringConcatenation _builder_1 = new StringConcatenation();
							// Without smart pointers, the same part becomes = new Motor(1, 2).
							// This branch uses the plain type name, while the smart pointer branch
							// uses asLiteral.
							_builder_1.append("= new ");
							String _name = ((Part) property).getType().getName();
							_builder_1.append(_name);
							_builder_1.append("(");
							EList<Argument> _arguments_1 = ((InitializationExpression) property
									.getInitialValue()).getArguments();
							boolean _hasElements_1 = false;
							for (final Argument a_1 : _arguments_1) {
								if (!_hasElements_1) {
									_hasElements_1 = true;
								} else {
									_builder_1.appendImmediate(", ", "");
								}
								CharSequence _code_1 = this.code(a_1);
								_builder_1.append(_code_1);
							}
							_builder_1.append(")");
							return _builder_1;
						}
					} else {
						_xifexpression_2 = this.code(property.getInitialValue());
					}
				} else {
					// Non-part properties with an initialization expression get the brace
					// initializer from _code(InitializationExpression).
					_xifexpression_2 = this.code(property.getInitialValue());
				}
				_xifexpression_1 = _xifexpression_2;
			} else {
				// Any other initial value is wrapped in braces, so 5 becomes {5}.
				StringConcatenation _builder_2 = new StringConcatenation();
				_builder_2.append("{");
				CharSequence _code_2 = this.code(property.getInitialValue());
				_builder_2.append(_code_2);
				_builder_2.append("}");
				_xifexpression_1 = _builder_2;
			}
			_xifexpression = _xifexpression_1;
		} else {
			CharSequence _xifexpression_3 = null;
			// Asks the provider for a default of the declared type. A null result means no default
			// exists, and the next branch runs.
			Object _defaultValue = this._iTypeValueProvider.defaultValue(property.getTypeSpecifier().getType());
			boolean _tripleNotEquals_1 = (_defaultValue != null);
			if (_tripleNotEquals_1) {
				StringConcatenation _builder_3 = new StringConcatenation();
				_builder_3.append("{");
				String _asLiteral_1 = this._literals.asLiteral(this._iTypeValueProvider.defaultValue(property
						.getTypeSpecifier().getType()));
				_builder_3.append(_asLiteral_1);
				_builder_3.append("}");
				_xifexpression_3 = _builder_3;
			} else {
				CharSequence _xifexpression_4 = null;
				// True for a type argument that is a ComplexType whose name is not in
				// CTypeSystem.POINTER_TYPES. exists over an empty argument list is false, which
				// leads to {}.
				Functions.Function1<TypeSpecifier, Boolean> _function = (TypeSpecifier specifier) -> {
					return Boolean.valueOf(((specifier.getType() instanceof ComplexType) &&
							!IterableExtensions.exists(CTypeSystem.POINTER_TYPES,
									(String pt) -> Objects.equals(specifier.getType().getName(), pt))));
				};
				boolean _exists = IterableExtensions.exists(property.getTypeSpecifier().getTypeArguments(), _function);
				if (_exists) {
					StringConcatenation _builder_4 = new StringConcatenation();
					// instantiateSmartPointer inspects the property's own outer type name, not the
					// type argument that matched the predicate.
					String _instantiateSmartPointer = this.instantiateSmartPointer(property.getTypeSpecifier());
					_builder_4.append(_instantiateSmartPointer);
					_xifexpression_4 = _builder_4;
				} else {
					StringConcatenation _builder_5 = new StringConcatenation();
					_builder_5.append("{}");
					_xifexpression_4 = _builder_5;
				}
				_xifexpression_3 = _xifexpression_4;
			}
			_xifexpression = _xifexpression_3;
		}
		return _xifexpression;
	}

	/**
	 * Only complex types are asked. Null and every other type give false, since instanceof fails
	 * on them.
	 */
	public boolean isReferenceType(Type type) {
		if ((type instanceof ComplexType)) {
			return this.tsa.isReferenceType(((ComplexType) type));
		}
		return false;
	}

	/**
	 * Returns the initializer code for a smart pointer type specifier, or an
	 * empty initializer for other types.
	 */
	public String instantiateSmartPointer(final TypeSpecifier specifier) {
		// shared_ptr<Foo> gives "= " followed by the make-shared prefix, Foo, the closing pointer
		// text and (), while unique_ptr<Foo> gives {new Foo{}}. Only the first type argument is
		// read in both cases.
		String _xifexpression = null;
		boolean _equals = Objects.equals(specifier.getType().getName(), "shared_ptr");
		if (_equals) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("= ");
			CharSequence _makeSharedPtr = this._cppPointers.makeSharedPtr();
			_builder.append(_makeSharedPtr);
			String _targetLanguageName = this._iCodegenTypeSystemAccess
					.getTargetLanguageName(IterableExtensions.<TypeSpecifier>head(specifier.getTypeArguments()));
			_builder.append(_targetLanguageName);
			CharSequence _pointerType = this._cppPointers.pointerType();
			_builder.append(_pointerType);
			_builder.append("()");
			return _builder.toString();
		} else {
			String _xifexpression_1 = null;
			boolean _equals_1 = Objects.equals(specifier.getType().getName(), "unique_ptr");
			if (_equals_1) {
				StringConcatenation _builder_1 = new StringConcatenation();
				_builder_1.append("{new ");
				String _targetLanguageName_1 = this._iCodegenTypeSystemAccess
						.getTargetLanguageName(IterableExtensions.<TypeSpecifier>head(specifier.getTypeArguments()));
				_builder_1.append(_targetLanguageName_1);
				_builder_1.append("{}}");
				return _builder_1.toString();
			} else {
				StringConcatenation _builder_2 = new StringConcatenation();
				_builder_2.append("{}");
				_xifexpression_1 = _builder_2.toString();
			}
			_xifexpression = _xifexpression_1;
		}
		return _xifexpression;
	}

	/**
	 * When the feature or reference behind args is a VariableDefinition, the expression is wrapped
	 * as static_cast<T> (expression), with T the target-language name of that variable's inferred
	 * type. Otherwise the result is null, so callers must handle a missing cast.
	 */
	protected CharSequence _castToReciever(ArgumentExpression args, String expression) {
		EObject _featureOrReference = this._expressionExtensions.featureOrReference(args);
		if ((_featureOrReference instanceof VariableDefinition)) {
			ITypeSystemInferrer.InferenceResult originalType = this._iTypeSystemInferrer
					.infer(this._expressionExtensions.featureOrReference(args));
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("static_cast<");
			String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(originalType.getType());
			_builder.append(_targetLanguageName);
			_builder.append("> (");
			_builder.append(expression);
			_builder.append(")");
			return _builder;
		}
		return null;
	}

	/**
	 * Selects the _code overload by instanceof in the order written, and the first match wins.
	 * Specific kinds come before the broad Literal, Argument and Expression branches, and
	 * TypeSpecifier comes last, so a new case must go above any supertype it extends. Null or an
	 * unlisted type throws IllegalArgumentException.
	 */
	@Override
	@XbaseGenerated
	public CharSequence code(final EObject element) {
		if ((element instanceof BinaryLiteral)) {
			return _code((BinaryLiteral) element);
		} else if ((element instanceof ElementReferenceExpression)) {
			return _code((ElementReferenceExpression) element);
		} else if ((element instanceof FeatureCall)) {
			return _code((FeatureCall) element);
		} else if ((element instanceof HexLiteral)) {
			return _code((HexLiteral) element);
		} else if ((element instanceof LogicalAndExpression)) {
			return _code((LogicalAndExpression) element);
		} else if ((element instanceof LogicalOrExpression)) {
			return _code((LogicalOrExpression) element);
		} else if ((element instanceof LogicalRelationExpression)) {
			return _code((LogicalRelationExpression) element);
		} else if ((element instanceof NumericalMultiplyDivideExpression)) {
			return _code((NumericalMultiplyDivideExpression) element);
		} else if ((element instanceof PostFixUnaryExpression)) {
			return _code((PostFixUnaryExpression) element);
		} else if ((element instanceof WhileExpression)) {
			return _code((WhileExpression) element);
		} else if ((element instanceof ArgumentExpression)) {
			return _code((ArgumentExpression) element);
		} else if ((element instanceof AssignmentExpression)) {
			return _code((AssignmentExpression) element);
		} else if ((element instanceof BinaryExpression)) {
			return _code((BinaryExpression) element);
		} else if ((element instanceof BlockExpression)) {
			return _code((BlockExpression) element);
		} else if ((element instanceof BoolLiteral)) {
			return _code((BoolLiteral) element);
		} else if ((element instanceof ConditionalExpression)) {
			return _code((ConditionalExpression) element);
		} else if ((element instanceof DeclarationExpression)) {
			return _code((DeclarationExpression) element);
		} else if ((element instanceof DoubleLiteral)) {
			return _code((DoubleLiteral) element);
		} else if ((element instanceof EventRaisingExpression)) {
			return _code((EventRaisingExpression) element);
		} else if ((element instanceof EventValueReferenceExpression)) {
			return _code((EventValueReferenceExpression) element);
		} else if ((element instanceof FloatLiteral)) {
			return _code((FloatLiteral) element);
		} else if ((element instanceof IfExpression)) {
			return _code((IfExpression) element);
		} else if ((element instanceof InitializationExpression)) {
			return _code((InitializationExpression) element);
		} else if ((element instanceof IntLiteral)) {
			return _code((IntLiteral) element);
		} else if ((element instanceof LambdaExpression)) {
			return _code((LambdaExpression) element);
		} else if ((element instanceof NullLiteral)) {
			return _code((NullLiteral) element);
		} else if ((element instanceof ParenthesizedExpression)) {
			return _code((ParenthesizedExpression) element);
		} else if ((element instanceof PrimitiveValueExpression)) {
			return _code((PrimitiveValueExpression) element);
		} else if ((element instanceof ReturnExpression)) {
			return _code((ReturnExpression) element);
		} else if ((element instanceof StringLiteral)) {
			return _code((StringLiteral) element);
		} else if ((element instanceof TimeEventSpec)) {
			return _code((TimeEventSpec) element);
		} else if ((element instanceof TryExpression)) {
			return _code((TryExpression) element);
		} else if ((element instanceof TypeCastExpression)) {
			return _code((TypeCastExpression) element);
		} else if ((element instanceof UnaryExpression)) {
			return _code((UnaryExpression) element);
		} else if ((element instanceof VerbatimExpression)) {
			return _code((VerbatimExpression) element);
		} else if ((element instanceof ActiveStateReferenceExpression)) {
			// Active-state references must be tested before the general Literal and Expression
			// branches, or they would lose their is-state-active rendering.
			return _code((ActiveStateReferenceExpression) element);
		} else if ((element instanceof Literal)) {
			return _code((Literal) element);
		} else if ((element instanceof Argument)) {
			return _code((Argument) element);
		} else if ((element instanceof Expression)) {
			// Catch-all for expressions not matched above. It sits after every specific expression
			// kind.
			return _code((Expression) element);
		} else if ((element instanceof TypeSpecifier)) {
			return _code((TypeSpecifier) element);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(element).toString());
		}
	}

	@Override
	@XbaseGenerated
	public CharSequence code(final Expression element, final Object target) {
		if ((element instanceof MetaCall) && (target instanceof Declaration)) {
			return _code((MetaCall) element, (Declaration) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof Method)) {
			return _code((ElementReferenceExpression) element, (Method) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof OperationDefinition)) {
			return _code((ElementReferenceExpression) element, (OperationDefinition) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof VariableDefinition)) {
			// This pair leads to the variable override above, which adds stdMove outside
			// assignments.
			return _code((ElementReferenceExpression) element, (VariableDefinition) target);
		} else if ((element instanceof FeatureCall) && (target instanceof EnumerationType)) {
			return _code((FeatureCall) element, (EnumerationType) target);
		} else if ((element instanceof FeatureCall) && (target instanceof EventDefinition)) {
			return _code((FeatureCall) element, (EventDefinition) target);
		} else if ((element instanceof FeatureCall) && (target instanceof OperationDefinition)) {
			return _code((FeatureCall) element, (OperationDefinition) target);
		} else if ((element instanceof FeatureCall) && (target instanceof VariableDefinition)) {
			return _code((FeatureCall) element, (VariableDefinition) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof ComplexType)) {
			return _code((ElementReferenceExpression) element, (ComplexType) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof Event)) {
			return _code((ElementReferenceExpression) element, (Event) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof Operation)) {
			return _code((ElementReferenceExpression) element, (Operation) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof Parameter)) {
			return _code((ElementReferenceExpression) element, (Parameter) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof Property)) {
			return _code((ElementReferenceExpression) element, (Property) target);
		} else if ((element instanceof FeatureCall) && (target instanceof ComplexType)) {
			return _code((FeatureCall) element, (ComplexType) target);
		} else if ((element instanceof FeatureCall) && (target instanceof Enumerator)) {
			return _code((FeatureCall) element, (Enumerator) target);
		} else if ((element instanceof FeatureCall) && (target instanceof Event)) {
			return _code((FeatureCall) element, (Event) target);
		} else if ((element instanceof FeatureCall) && (target instanceof Operation)) {
			return _code((FeatureCall) element, (Operation) target);
		} else if ((element instanceof FeatureCall) && (target instanceof Property)) {
			// This pair leads to the property override above, which handles shared_ptr and
			// dereferencing.
			return _code((FeatureCall) element, (Property) target);
		} else if ((element instanceof ElementReferenceExpression) && (target instanceof com.syvilia.base.types.Package)) {
			return _code((ElementReferenceExpression) element, (com.syvilia.base.types.Package) target);
		} else if ((element instanceof FeatureCall) && (target instanceof com.syvilia.base.types.Package)) {
			return _code((FeatureCall) element, (com.syvilia.base.types.Package) target);
		} else if ((element instanceof DeclarationExpression) && (target instanceof Property)) {
			return _code((DeclarationExpression) element, (Property) target);
		} else if ((element instanceof DeclarationExpression) && (target instanceof Declaration)) {
			return _code((DeclarationExpression) element, (Declaration) target);
		} else if ((element != null) &&
				(target instanceof VariableDefinition)) {
			return _code(element, (VariableDefinition) target);
		} else if ((element != null) &&
				(target instanceof Enumerator)) {
			return _code(element, (Enumerator) target);
		} else if ((element != null) &&
				(target instanceof Event)) {
			return _code(element, (Event) target);
		} else if ((element != null) &&
				(target instanceof Type)) {
			return _code(element, (Type) target);
		} else if ((element != null) &&
				(target != null)) {
			return _code(element, target);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(element, target).toString());
		}
	}

	@XbaseGenerated
	public Type getType(final EObject element) {
		if ((element instanceof TypedDeclaration)) {
			return _getType((TypedDeclaration) element);
		} else if (element != null) {
			return _getType(element);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(element).toString());
		}
	}

	@XbaseGenerated
	public CharSequence moveIfNecessary(final EObject element) {
		if ((element instanceof ElementReferenceExpression)) {
			return _moveIfNecessary((ElementReferenceExpression) element);
		} else if ((element instanceof Declaration)) {
			return _moveIfNecessary((Declaration) element);
		} else if ((element instanceof Expression)) {
			return _moveIfNecessary((Expression) element);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(element).toString());
		}
	}

	@XbaseGenerated
	public CharSequence code(final LogicalRelationExpression relation, final Object lType, final Object rType) {
		if ((lType instanceof CTypes.CString) && (rType instanceof CTypes.CString)) {
			return _code(relation, (CTypes.CString) lType, (CTypes.CString) rType);
		} else if ((lType instanceof CTypes.PString) && (rType instanceof CTypes.PString)) {
			return _code(relation, (CTypes.PString) lType, (CTypes.PString) rType);
		} else if ((lType == null) && (rType == null)) {
			return _code(relation, (Void) null, (Void) null);
		} else if ((lType != null) &&
				(rType != null)) {
			return _code(relation, lType, rType);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(relation, lType, rType).toString());
		}
	}

	@XbaseGenerated
	public CharSequence metaCallCode(final MetaCall metaCall, final EObject subject, final EObject metaOp) {
		if ((subject instanceof Event) && (metaOp instanceof Operation)) {
			return _metaCallCode(metaCall, (Event) subject, (Operation) metaOp);
		} else if ((subject instanceof Event) && (metaOp instanceof Property)) {
			return _metaCallCode(metaCall, (Event) subject, (Property) metaOp);
		} else if ((subject != null) &&
				(metaOp != null)) {
			return _metaCallCode(metaCall, subject, metaOp);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(metaCall, subject, metaOp).toString());
		}
	}

	@XbaseGenerated
	protected CharSequence block(final Expression expr) {
		if ((expr instanceof BlockExpression)) {
			return _block((BlockExpression) expr);
		} else if (expr != null) {
			return _block(expr);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(expr).toString());
		}
	}

	@XbaseGenerated
	public CharSequence castToReciever(final EObject element, final String expression) {
		if ((element instanceof ArgumentExpression)) {
			return _castToReciever((ArgumentExpression) element, expression);
		} else if (element != null) {
			return _castToReciever(element, expression);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(element, expression).toString());
		}
	}
}
