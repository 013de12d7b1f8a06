/*
 * Renders expression model elements as C++ source text for the C domain, extending the base C++
 * expression generator. Most overrides take the base output and append one bracketed index per
 * array selector, so a reference a with selectors 1 and i becomes a[1][i]. Pointers get special
 * handling: the extension property named pointer becomes an address-of, and a feature named value
 * on an owner whose inferred type is the pointer type becomes a dereference. The two code methods
 * pick the matching _code overload by runtime type, checked top to bottom, and throw
 * IllegalArgumentException when no branch matches.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp;

import com.google.common.base.Objects;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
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
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class CDomainCppExpressionCode extends CppExpressionsGenerator {
	/**
	 * A reference to a package emits only the namespace name, with no qualification.
	 */
	protected CharSequence _code(final ElementReferenceExpression it, final Package namespace) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = namespace.getName();
		_builder.append(_name, "");
		return _builder;
	}
	
	/**
	 * A reference to a complex type emits only the bare type name.
	 */
	protected CharSequence _code(final ElementReferenceExpression it, final ComplexType target) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = target.getName();
		_builder.append(_name, "");
		return _builder;
	}
	
	/**
	 * Qualifies the type name with the owner's rendered code, so owner ns and type Foo give
	 * ns::Foo.
	 */
	protected CharSequence _code(final FeatureCall it, final ComplexType target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it.getOwner());
		_builder.append(_code, "");
		_builder.append("::");
		String _name = target.getName();
		_builder.append(_name, "");
		return _builder;
	}
	
	/**
	 * Builds nested namespace paths. The owner prefix is left out when the owner resolves to a
	 * top-level package, so outer.inner gives just inner. Otherwise the owner is rendered
	 * recursively through the two-argument dispatcher, giving a::b.
	 */
	protected CharSequence _code(final FeatureCall it, final Package namespace) {
		StringConcatenation _builder = new StringConcatenation();
		Expression _owner = it.getOwner();
		EObject _featureOrReference = this._expressionExtensions.featureOrReference(_owner);
		boolean _isTopLevelPackage = this._cppNaming.isTopLevelPackage(_featureOrReference);
		boolean _not = (!_isTopLevelPackage);
		if (_not) {
			Expression _owner_1 = it.getOwner();
			EObject _featureOrReference_1 = this._expressionExtensions.featureOrReference(_owner_1);
			// Passes the owner's resolved feature as target so the dispatcher can choose the
			// Package or ComplexType overload for the owner.
			CharSequence _code = this.code(it.getOwner(), _featureOrReference_1);
			_builder.append(_code, "");
			_builder.append("::");
		}
		String _name = namespace.getName();
		_builder.append(_name, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final ElementReferenceExpression it, final VariableDefinition target) {
		StringConcatenation _builder = new StringConcatenation();
		// The base class renders the name, and this subclass only adds any array indices.
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final ElementReferenceExpression it, final Property target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final ElementReferenceExpression it, final Operation target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final FeatureCall it, final VariableDefinition target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final FeatureCall it, final OperationDefinition target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	@Override
	protected CharSequence _code(final FeatureCall it, final Operation target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = super._code(it, target);
		_builder.append(_code, "");
		CharSequence _arrayCode = this.arrayCode(it);
		_builder.append(_arrayCode, "");
		return _builder;
	}
	
	/**
	 * The order matters. The extension property pointer is checked first and gives &(owner), so
	 * p.pointer becomes &(p). An extension property with any other name falls through. Next, value
	 * on a pointer-typed owner gives (*(owner)), so p.value becomes (*(p)). Everything else goes
	 * to propertyCode.
	 */
	@Override
	protected CharSequence _code(final FeatureCall it, final Property target) {
		CharSequence _xifexpression = null;
		boolean _isExtensionProperty = this._iTypeSystem.isExtensionProperty(target);
		if (_isExtensionProperty) {
			boolean _equals = "pointer".equals(target.getName());
			if (_equals) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("&(");
				CharSequence _code = this.code(it.getOwner());
				_builder.append(_code, "");
				_builder.append(")");
				return _builder;
			}
		}
		CharSequence _xifexpression_1 = null;
		boolean _isValueOnPointer = this.isValueOnPointer(it);
		if (_isValueOnPointer) {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("(*(");
			CharSequence _code_1 = this.code(it.getOwner());
			_builder_1.append(_code_1, "");
			_builder_1.append("))");
			return _builder_1;
		} else {
			CharSequence _propertyCode = this.propertyCode(it, target);
			_xifexpression_1 = _propertyCode;
		}
		_xifexpression = _xifexpression_1;
		return _xifexpression;
	}
	
	/**
	 * When the owner is itself a value-on-pointer call, the owner's dereference text is wrapped in
	 * another pair of parentheses before the member access. For example, p.value.x renders the
	 * owner as (*(p)) and then appends ")." and the access name from the naming helper, followed
	 * by any indices. Otherwise the base rendering is used plus indices.
	 */
	protected CharSequence propertyCode(final FeatureCall it, final Property target) {
		CharSequence _xifexpression = null;
		Expression _owner = it.getOwner();
		if (_owner instanceof FeatureCall) {
			boolean _isValueOnPointer = this.isValueOnPointer(((FeatureCall)_owner));
			if (_isValueOnPointer) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("(");
				CharSequence _code = this.code(it.getOwner());
				_builder.append(_code, "");
				_builder.append(").");
				CharSequence _access = this._cppNaming.access(target);
				_builder.append(_access, "");
				CharSequence _arrayCode = this.arrayCode(it);
				_builder.append(_arrayCode, "");
				// Returns a String here, whereas the other branch returns the builder. Callers see
				// both only as CharSequence.
				return _builder.toString();
			}
		}
		StringConcatenation _builder_1 = new StringConcatenation();
		CharSequence _code_1 = super._code(it, target);
		_builder_1.append(_code_1, "");
		CharSequence _arrayCode_1 = this.arrayCode(it);
		_builder_1.append(_arrayCode_1, "");
		_xifexpression = _builder_1;
		return _xifexpression;
	}
	
	/**
	 * True only when both checks hold: the owner's inferred type is the same as the type system's
	 * "pointer" type, and the called feature's definition is named "value".
	 */
	protected boolean isValueOnPointer(final FeatureCall it) {
		boolean _xifexpression = false;
		ITypeSystemInferrer.InferenceResult _infer = this._iTypeSystemInferrer.infer(it.getOwner());
		Type _type = null;
		// infer may return null, in which case the type passed to isSame stays null.
		if (_infer!=null) {
			_type=_infer.getType();
		}
		Type _type_1 = this._iTypeSystem.getType("pointer");
		boolean _isSame = this._iTypeSystem.isSame(_type, _type_1);
		if (_isSame) {
			String _name = this._sExecExtensions.definition(it).getName();
			boolean _equals = Objects.equal(_name, "value");
			_xifexpression = _equals;
		} else {
			_xifexpression = false;
		}
		return _xifexpression;
	}
	
	/**
	 * Appends the C++ float suffix to Float's text form, so 1.5 becomes "1.5f". Large values come
	 * out in exponent form, such as "1.0E7f".
	 */
	protected CharSequence _code(final FloatLiteral it) {
		float _value = it.getValue();
		return (Float.valueOf(_value) + "f");
	}
	
	/**
	 * Emits one [index] per selector, in list order, with each index rendered recursively. An
	 * empty selector list yields empty text.
	 */
	protected CharSequence arrayCode(final ElementReferenceExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		EList<Expression> _arraySelector = it.getArraySelector();
		for(final Expression arrSel : _arraySelector) {
			_builder.append("[");
			CharSequence _code = this.code(arrSel);
			_builder.append(_code, "");
			_builder.append("]");
		}
		return _builder;
	}
	
	/**
	 * The same index rendering as above, for feature calls.
	 */
	protected CharSequence arrayCode(final FeatureCall it) {
		StringConcatenation _builder = new StringConcatenation();
		EList<Expression> _arraySelector = it.getArraySelector();
		for(final Expression arrSel : _arraySelector) {
			_builder.append("[");
			CharSequence _code = this.code(arrSel);
			_builder.append(_code, "");
			_builder.append("]");
		}
		return _builder;
	}
	
	/**
	 * Dispatches on both the expression and its target. The first matching branch wins, so when a
	 * target fits more than one listed type, the earlier branch decides. New cases must go above
	 * the broader ones. After the specific pairs, any non-null expression with a
	 * VariableDefinition or Event target goes to the generic overloads. Any other non-null pair
	 * goes to the fully generic _code, and a null on either side raises IllegalArgumentException.
	 */
	public CharSequence code(final Expression it, final EObject target) {
		if (it instanceof MetaCall
			&& target instanceof Declaration) {
			return _code((MetaCall)it, (Declaration)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Method) {
			return _code((ElementReferenceExpression)it, (Method)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof OperationDefinition) {
			return _code((ElementReferenceExpression)it, (OperationDefinition)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof VariableDefinition) {
			return _code((ElementReferenceExpression)it, (VariableDefinition)target);
		} else if (it instanceof FeatureCall
			&& target instanceof EventDefinition) {
			return _code((FeatureCall)it, (EventDefinition)target);
		} else if (it instanceof FeatureCall
			&& target instanceof OperationDefinition) {
			return _code((FeatureCall)it, (OperationDefinition)target);
		} else if (it instanceof FeatureCall
			&& target instanceof VariableDefinition) {
			return _code((FeatureCall)it, (VariableDefinition)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof ComplexType) {
			return _code((ElementReferenceExpression)it, (ComplexType)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Event) {
			return _code((ElementReferenceExpression)it, (Event)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Operation) {
			return _code((ElementReferenceExpression)it, (Operation)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Property) {
			return _code((ElementReferenceExpression)it, (Property)target);
		} else if (it instanceof FeatureCall
			&& target instanceof ComplexType) {
			return _code((FeatureCall)it, (ComplexType)target);
		} else if (it instanceof FeatureCall
			&& target instanceof Enumerator) {
			return _code((FeatureCall)it, (Enumerator)target);
		} else if (it instanceof FeatureCall
			&& target instanceof Event) {
			return _code((FeatureCall)it, (Event)target);
		} else if (it instanceof FeatureCall
			&& target instanceof Operation) {
			return _code((FeatureCall)it, (Operation)target);
		} else if (it instanceof FeatureCall
			&& target instanceof Property) {
			return _code((FeatureCall)it, (Property)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Package) {
			return _code((ElementReferenceExpression)it, (Package)target);
		} else if (it instanceof FeatureCall
			&& target instanceof Package) {
			return _code((FeatureCall)it, (Package)target);
		} else if (it instanceof ElementReferenceExpression
			&& target instanceof Parameter) {
			return _code((ElementReferenceExpression)it, (Parameter)target);
		} else if (it != null
			&& target instanceof VariableDefinition) {
			return _code(it, (VariableDefinition)target);
		} else if (it != null
			&& target instanceof Event) {
			return _code(it, (Event)target);
		} else if (it != null
			&& target != null) {
			return _code(it, target);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it, target).toString());
		}
	}
	
	/**
	 * Dispatches a single element by runtime type in the order listed, so earlier types take
	 * precedence. Literal and Expression near the end catch whatever earlier branches missed.
	 * Anything reaching the final else, including null, raises IllegalArgumentException.
	 */
	public CharSequence code(final EObject it) {
		if (it instanceof BinaryLiteral) {
			return _code((BinaryLiteral)it);
		} else if (it instanceof ElementReferenceExpression) {
			return _code((ElementReferenceExpression)it);
		} else if (it instanceof FeatureCall) {
			return _code((FeatureCall)it);
		} else if (it instanceof HexLiteral) {
			return _code((HexLiteral)it);
		} else if (it instanceof LogicalAndExpression) {
			return _code((LogicalAndExpression)it);
		} else if (it instanceof LogicalOrExpression) {
			return _code((LogicalOrExpression)it);
		} else if (it instanceof LogicalRelationExpression) {
			return _code((LogicalRelationExpression)it);
		} else if (it instanceof NumericalMultiplyDivideExpression) {
			return _code((NumericalMultiplyDivideExpression)it);
		} else if (it instanceof PostFixUnaryExpression) {
			return _code((PostFixUnaryExpression)it);
		} else if (it instanceof AssignmentExpression) {
			return _code((AssignmentExpression)it);
		} else if (it instanceof BinaryExpression) {
			return _code((BinaryExpression)it);
		} else if (it instanceof BlockExpression) {
			return _code((BlockExpression)it);
		} else if (it instanceof BoolLiteral) {
			return _code((BoolLiteral)it);
		} else if (it instanceof ConditionalExpression) {
			return _code((ConditionalExpression)it);
		} else if (it instanceof DoubleLiteral) {
			return _code((DoubleLiteral)it);
		} else if (it instanceof EventRaisingExpression) {
			return _code((EventRaisingExpression)it);
		} else if (it instanceof EventValueReferenceExpression) {
			return _code((EventValueReferenceExpression)it);
		} else if (it instanceof FloatLiteral) {
			return _code((FloatLiteral)it);
		} else if (it instanceof IntLiteral) {
			return _code((IntLiteral)it);
		} else if (it instanceof NullLiteral) {
			return _code((NullLiteral)it);
		} else if (it instanceof ParenthesizedExpression) {
			return _code((ParenthesizedExpression)it);
		} else if (it instanceof PrimitiveValueExpression) {
			return _code((PrimitiveValueExpression)it);
		} else if (it instanceof StringLiteral) {
			return _code((StringLiteral)it);
		} else if (it instanceof TypeCastExpression) {
			return _code((TypeCastExpression)it);
		} else if (it instanceof UnaryExpression) {
			return _code((UnaryExpression)it);
		} else if (it instanceof ActiveStateReferenceExpression) {
			return _code((ActiveStateReferenceExpression)it);
		} else if (it instanceof Literal) {
			return _code((Literal)it);
		} else if (it instanceof Expression) {
			return _code((Expression)it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
