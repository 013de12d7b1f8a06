/*
 * Generates Java source text for expression model elements, extending an inherited Java expression
 * generator with two special cases. A static operation named "new" is written as a constructor
 * call, and a property declared in a complex type with no supertype named "Statemachine" is
 * written as its bare name. The public code method routes each element, by its runtime class, to
 * the matching _code overload. operationCall and _code(Property) pass every other case to the
 * superclass, and ctorCall calls back into code to render each argument.
 */
package com.syvilia.sct.domain.java.generator;

import com.google.common.base.Objects;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.java.JavaExpressionsGenerator;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.sct.model.stext.stext.OperationDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Extended Expression Generator for java.
 * 
 */
@SuppressWarnings("all")
public class JavaDomainExpressionsGenerator extends JavaExpressionsGenerator {
    /**
     * Operation name that, together with the static flag, marks an operation as a constructor.
     */
    private final static String CONSTRUCTOR = "new";
    
    /**
     * Chooses between constructor rendering and the inherited call rendering. For example, a
     * static operation named new goes to ctorCall, and a non-static one goes to
     * super.operationCall.
     */
    protected String operationCall(final Operation it, final ArgumentExpression exp) {
        String result = null;
        boolean _isConstructor = this.isConstructor(it);
        if (_isConstructor) {
            result = this.ctorCall(it, exp);
        } else {
            result = super.operationCall(it, exp);
        }
        return result;
    }
    
    /**
     * Returns true only when the name equals "new" and the operation is static. Objects.equal
     * keeps a null name from throwing and simply yields false.
     */
    protected boolean isConstructor(final Operation it) {
        boolean _and = false;
        boolean _equals = Objects.equal(it.getName(), JavaDomainExpressionsGenerator.CONSTRUCTOR);
        if (!_equals) {
            _and = false;
        } else {
            boolean _isStatic = it.isStatic();
            _and = (_equals && _isStatic);
        }
        if (_and) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds "new " + context prefix + type name, then an optional "<>", then the parenthesized
     * argument list. For example, type name List, one type parameter and arguments x and 1 give
     * "new " + context + "List<>(x, 1)".
     */
    protected String ctorCall(final Operation it, final ArgumentExpression exp) {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("new ");
        String _context = this.getContext(it);
        // The operation's type supplies the class being constructed, so the operation must have a
        // type here.
        String _name = it.getType().getName();
        String _plus = (_context + _name);
        _builder.append(_plus, "");
        // The diamond is emitted whenever the operation declares type parameters, which leaves the
        // type arguments to Java's inference rather than writing them out.
        boolean _isEmpty = it.getTypeParameters().isEmpty();
        boolean _not = (!_isEmpty);
        if (_not) {
            _builder.append("<>");
        }
        _builder.append("(");
        {
            EList<Expression> _expressions = exp.getExpressions();
            // The flag places ", " before every argument except the first, so no arguments give
            // "()" and one argument gets no separator.
            boolean _hasElements = false;
            for(final Expression arg : _expressions) {
                if (!_hasElements) {
                    _hasElements = true;
                } else {
                    _builder.appendImmediate(", ", "");
                }
                // Each argument goes back through the dispatching code method, so nested
                // expressions, including further constructor calls, are rendered the same way.
                CharSequence _code = this.code(arg);
                _builder.append(_code, "");
            }
        }
        _builder.append(")");
        return _builder.toString();
    }
    
    /**
     * Returns the plain property name when the property sits directly in a ComplexType whose
     * supertypes include none with a type named "Statemachine". In every other case the inherited
     * rendering is used.
     */
    protected String _code(final Property it) {
        String result = null;
        boolean _and = false;
        EObject _eContainer = it.eContainer();
        // A property whose container is not a ComplexType skips the supertype check and falls
        // through to super._code.
        if (!(_eContainer instanceof ComplexType)) {
            _and = false;
        } else {
            // exists is false for an empty supertype list, so a complex type with no supertypes
            // still gets the bare-name form.
            boolean _exists = IterableExtensions.<TypeSpecifier>exists(((ComplexType) it.eContainer()).getSuperTypes(), new Functions.Function1<TypeSpecifier, Boolean>() {
                public Boolean apply(final TypeSpecifier it) {
                    String _name = it.getType().getName();
                    return Boolean.valueOf(Objects.equal(_name, "Statemachine"));
                }
            });
            boolean _not = (!_exists);
            // Inside this branch the instanceof test always holds, so the result depends only on
            // the absence of a "Statemachine" supertype.
            _and = ((_eContainer instanceof ComplexType) && _not);
        }
        if (_and) {
            return it.getName();
        }
        String _code = super._code(it);
        result = _code;
        return result;
    }
    
    /**
     * Dispatches on runtime class through an instanceof chain where the first match wins. That is
     * why specific classes come first and Literal and Expression come last as catch-alls, and
     * moving a general class earlier would hide the overloads below it. Property comes before
     * Declaration, so properties reach the overridden _code(Property) above.
     */
    public CharSequence code(final EObject it) {
        if (it instanceof TimeEvent) {
            return _code((TimeEvent)it);
        } else if (it instanceof OperationDefinition) {
            return _code((OperationDefinition)it);
        } else if (it instanceof BinaryLiteral) {
            return _code((BinaryLiteral)it);
        } else if (it instanceof MetaCall) {
            return _code((MetaCall)it);
        } else if (it instanceof Property) {
            return _code((Property)it);
        } else if (it instanceof ElementReferenceExpression) {
            return _code((ElementReferenceExpression)it);
        } else if (it instanceof FeatureCall) {
            return _code((FeatureCall)it);
        } else if (it instanceof HexLiteral) {
            return _code((HexLiteral)it);
        } else if (it instanceof LogicalRelationExpression) {
            return _code((LogicalRelationExpression)it);
        } else if (it instanceof PostFixUnaryExpression) {
            return _code((PostFixUnaryExpression)it);
        } else if (it instanceof AssignmentExpression) {
            return _code((AssignmentExpression)it);
        } else if (it instanceof BinaryExpression) {
            return _code((BinaryExpression)it);
        } else if (it instanceof BoolLiteral) {
            return _code((BoolLiteral)it);
        } else if (it instanceof ConditionalExpression) {
            return _code((ConditionalExpression)it);
        } else if (it instanceof DoubleLiteral) {
            return _code((DoubleLiteral)it);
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
        } else if (it instanceof Declaration) {
            return _code((Declaration)it);
        } else if (it instanceof ActiveStateReferenceExpression) {
            return _code((ActiveStateReferenceExpression)it);
        } else if (it instanceof EventRaisingExpression) {
            return _code((EventRaisingExpression)it);
        } else if (it instanceof EventValueReferenceExpression) {
            return _code((EventValueReferenceExpression)it);
        } else if (it instanceof Literal) {
            return _code((Literal)it);
        } else if (it instanceof Expression) {
            return _code((Expression)it);
        } else {
            // Any element that matches no branch, including null, ends here, and the message shows
            // the element wrapped in a one-element list.
            throw new IllegalArgumentException("Unhandled parameter types: " +
                Arrays.<Object>asList(it).toString());
        }
    }
}
