/*
 * Supplies the C++ specifier fragments that the generator's templates splice into declarations. Of
 * the seven keyword-style fragment methods, only _virtual produces text; the rest return an empty
 * builder. The exception predicates return the empty _noexcept fragment when no exception is
 * expected, and null otherwise. The two public dispatchers pick an overload by runtime type and
 * throw IllegalArgumentException for any other type.
 */
package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Guice singleton. The three injected extensions are its only instance state, and only the
 * exception predicates read them.
 */
@SuppressWarnings("all")
@Singleton
public class CppSpecifiers {
  @Extension
  @Inject
  protected SExecExtensions _sExecExtensions;
  
  @Extension
  @Inject
  protected EventQueue _eventQueue;
  
  @Extension
  @Inject
  protected NamedInterfaceClasses _namedInterfaceClasses;
  
  /**
   * Annotation type name that noException looks up. Because it is a non-final static, a
   * reassignment changes the lookup for every user of the class.
   */
  public static String NO_EXCEPTION = "";
  
  /**
   * Returns an empty builder, so a template that splices this in emits no override keyword at all.
   */
  public CharSequence _override() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  public CharSequence _explicit() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  public CharSequence _noexcept() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * The only specifier fragment here that emits text: the literal virtual keyword with no trailing
   * space.
   */
  public CharSequence _virtual() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("virtual");
    return _builder;
  }
  
  public CharSequence _const() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  public CharSequence _constexpr() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * Ignores its argument and returns an empty builder, so no in-class initializer text reaches the
   * output.
   */
  public CharSequence multiStmInclassInit(final CharSequence it) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * True only when the element carries an annotation of the NO_EXCEPTION type. A null element
   * fails on the method call.
   */
  public boolean noException(final AnnotatableElement it) {
    Annotation _annotationOfType = it.getAnnotationOfType(CppSpecifiers.NO_EXCEPTION);
    boolean _tripleNotEquals = (_annotationOfType != null);
    if (_tripleNotEquals) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the (empty) _noexcept fragment when the event's owning flow is not event-driven, and
   * null when it is. Callers must therefore accept a null result.
   */
  public CharSequence eventFuncThrowsException(final Event it) {
    CharSequence result = null;
    boolean _isEventDriven = this._eventQueue.isEventDriven(this._sExecExtensions.flow(it));
    boolean _not = (!_isEventDriven);
    if (_not) {
      result = this._noexcept();
    }
    return result;
  }
  
  /**
   * Yields the _noexcept fragment when containsString reports no string in the flow, otherwise
   * null.
   */
  protected CharSequence _propertyThrowsException(final ExecutionFlow it) {
    CharSequence result = null;
    boolean _containsString = this._namedInterfaceClasses.containsString(it);
    boolean _not = (!_containsString);
    if (_not) {
      result = this._noexcept();
    }
    return result;
  }
  
  /**
   * Same rule as the ExecutionFlow overload, applied to a single statechart scope.
   */
  protected CharSequence _propertyThrowsException(final StatechartScope it) {
    CharSequence result = null;
    boolean _containsString = this._namedInterfaceClasses.containsString(it);
    boolean _not = (!_containsString);
    if (_not) {
      result = this._noexcept();
    }
    return result;
  }
  
  /**
   * These predicates return true unconditionally, so every caller takes its observable or
   * initialization branch.
   */
  public boolean requiresObservable() {
    return true;
  }
  
  public boolean requiresInitialization(final VariableDefinition it) {
    return true;
  }
  
  public boolean requiresInitializationList() {
    return true;
  }
  
  /**
   * Prefixes the code with "= ", for example code x + 1 becomes "= x + 1".
   */
  protected CharSequence _assignValue(final CharSequence it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("= ");
    _builder.append(it);
    return _builder;
  }
  
  /**
   * Appends the number after "= ", so 3 becomes "= 3".
   */
  protected CharSequence _assignValue(final int it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("= ");
    _builder.append(it);
    return _builder;
  }
  
  /**
   * ExecutionFlow is tested before StatechartScope. Any other notifier, including null, throws
   * with the argument listed.
   */
  @XbaseGenerated
  public CharSequence propertyThrowsException(final Notifier it) {
    if (it instanceof ExecutionFlow) {
      return _propertyThrowsException((ExecutionFlow)it);
    } else if (it instanceof StatechartScope) {
      return _propertyThrowsException((StatechartScope)it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * A boxed Integer is unboxed into the int overload, and any other CharSequence goes to the text
   * overload. Null and other types throw IllegalArgumentException.
   */
  @XbaseGenerated
  public CharSequence assignValue(final Object it) {
    if (it instanceof Integer) {
      return _assignValue((Integer)it);
    } else if (it instanceof CharSequence) {
      return _assignValue((CharSequence)it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
