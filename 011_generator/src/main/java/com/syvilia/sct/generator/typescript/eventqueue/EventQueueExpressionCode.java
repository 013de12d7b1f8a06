/*
 * Changes TypeScript expression generation so that events are read from a queue. An event value
 * becomes the data of the queue head, and an event check compares the source and identifier of the
 * queue head. Time events are named by their position in the time event list. code(EObject) and
 * codeDeclaration(EObject, ArgumentExpression) dispatch on the runtime type to the matching _code
 * or _codeDeclaration overload. Types not redefined here use the inherited overloads. Objects that
 * match no branch, including null, raise IllegalArgumentException.
 */
package com.syvilia.sct.generator.typescript.eventqueue;

import com.syvilia.sct.generator.typescript.TypescriptExpressionsGenerator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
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
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.sct.model.stext.stext.OperationDefinition;

@SuppressWarnings("all")
public class EventQueueExpressionCode extends TypescriptExpressionsGenerator {
  /**
   * Every event value reference becomes the payload of the event at the head of the queue,
   * whichever event it names. So it only gives the right value while that event is being
   * processed.
   */
  protected String _code(final EventValueReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("this.eventQueue.head.data");
    return _builder.toString();
  }
  
  protected String _code(final Declaration it) {
    StringConcatenation _builder = new StringConcatenation();
    // The context string and the escaped name are joined with no separator between them, so any
    // dot must come from getContext.
    String _context = this.getContext(it);
    _builder.append(_context);
    String _asEscapedIdentifier = this._naming.asEscapedIdentifier(it.getName());
    _builder.append(_asEscapedIdentifier);
    return _builder.toString();
  }
  
  protected String _code(final FeatureCall it) {
    String _xblockexpression = null;
    {
      // A feature that is an Operation becomes owner code plus "." plus the call text. Any other
      // declaration is passed to codeDeclaration together with this call expression.
      final Declaration decl = it.getFeature();
      this.code(it.getFeature());
      boolean matched = false;
      if (!matched) {
        if (decl instanceof Operation) {
          matched=true;
          CharSequence _code = this.code(it.getOwner());
          String _plus = (_code + ".");
          String _operation = this.operation(((Operation)decl), it.getArgs());
          return (_plus + _operation);
        }
      }
      if (!matched) {
        if (decl instanceof Declaration) {
          matched=true;
          return this.codeDeclaration(decl, it).toString();
        }
      }
      // Reached only when the feature is null, in which case the method returns null.
      _xblockexpression = null;
    }
    return _xblockexpression;
  }
  
  /**
   * Renders the call as the name followed by the comma-separated code of each argument in
   * parentheses, plus a trailing space. For example, an operation foo with arguments a and b gives
   * "foo(a, b) ", and no arguments give "foo() ".
   */
  protected String operation(final Operation it, final List<Expression> args) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = it.getName();
    _builder.append(_name);
    _builder.append("(");
    {
      boolean _hasElements = false;
      for(final Expression arg : args) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          // Added before every argument except the first, so no separator appears before the first
          // argument or after the last one.
          _builder.appendImmediate(", ", "");
        }
        CharSequence _code = this.code(arg);
        _builder.append(_code);
      }
    }
    _builder.append(") ");
    return _builder.toString();
  }
  
  protected CharSequence _codeDeclaration(final Declaration it, final ArgumentExpression exp) {
    // The branches are tested in order. A constant Property is checked before the general Property
    // branch, so constants get the static context while other properties get the instance context.
    boolean matched = false;
    if (!matched) {
      if (it instanceof Operation) {
        matched=true;
        CharSequence _operationCall = this.operationCall(((Operation)it), exp.getArgs());
        return _operationCall;
      }
    }
    if (!matched) {
      if (it instanceof Property) {
        if (((Property)it).isConst()) {
          matched=true;
          String _staticContext = this.getStaticContext(((Property)it));
          String _identifier = this._naming.identifier(((TypedDeclaration)it));
          return (_staticContext + _identifier);
        }
      }
    }
    if (!matched) {
      if (it instanceof Property) {
        matched=true;
        String _context = this.getContext(it);
        String _identifier = this._naming.identifier(((TypedDeclaration)it));
        return (_context + _identifier);
      }
    }
    if (!matched) {
      if (it instanceof Event) {
        matched=true;
        StringConcatenation _builder = new StringConcatenation();
        // Produces a test that holds only when the queue head comes from this machine and carries
        // the named event. For an event whose escaped name is go, the text is
        // this.eventQueue.head.source === this && this.eventQueue.head.identifier ===  "go". Note
        // the two spaces before the quote.
        _builder.append("this.eventQueue.head.source === this && this.eventQueue.head.identifier ===  \"");
        CharSequence _codeDeclaration = this.codeDeclaration(this._sExecExtensions.definition(exp));
        _builder.append(_codeDeclaration);
        _builder.append("\"");
        return _builder;
      }
    }
    if (!matched) {
      if (it instanceof Declaration) {
        matched=true;
        // A declaration of any other kind is rendered from the definition that the argument
        // expression refers to, not from the declaration itself.
        return this.code(this._sExecExtensions.definition(exp));
      }
    }
    return null;
  }
  
  protected String _code(final TimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("time_event_");
    // The name is the position of the time event in the getTimeEvents list. The third entry gives
    // time_event_2, and a time event missing from the list gives time_event_-1.
    int _indexOf = this.getTimeEvents(it).indexOf(it);
    _builder.append(_indexOf);
    return _builder.toString();
  }
  
  /**
   * Gives the identifier used inside event checks. A time event gets its indexed name, any other
   * declaration gets its escaped name, and null gives null.
   */
  public CharSequence codeDeclaration(final Declaration it) {
    boolean matched = false;
    if (!matched) {
      if (it instanceof TimeEvent) {
        matched=true;
        return this.code(it);
      }
    }
    if (!matched) {
      if (it instanceof Declaration) {
        matched=true;
        return this._naming.asEscapedIdentifier(it.getName());
      }
    }
    return null;
  }
  
  /**
   * The first matching branch wins. An object that fits several of these types goes to the
   * earliest one, so new types must be placed before any broader type they extend.
   */
  public CharSequence code(final EObject it) {
    if (it instanceof TimeEvent) {
      return _code((TimeEvent)it);
    } else if (it instanceof OperationDefinition) {
      return _code((OperationDefinition)it);
    } else if (it instanceof BinaryLiteral) {
      return _code((BinaryLiteral)it);
    } else if (it instanceof Enumerator) {
      return _code((Enumerator)it);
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
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Chooses the overload from the runtime type of the declaration. Null or any type not listed
   * throws, and the message lists both arguments.
   */
  protected CharSequence codeDeclaration(final EObject it, final ArgumentExpression exp) {
    if (it instanceof Declaration) {
      return _codeDeclaration((Declaration)it, exp);
    } else if (it instanceof Parameter) {
      return _codeDeclaration((Parameter)it, exp);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, exp).toString());
    }
  }
}
