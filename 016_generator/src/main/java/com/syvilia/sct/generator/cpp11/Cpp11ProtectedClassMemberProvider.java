/*
 * Builds the text of the protected member section of the C++ class generated for an execution
 * flow. get starts with one line break. It then writes the code-model implementation class
 * features that the visibility annotations mark protected, each rendered by the generator
 * assignment. Next come the protected meta features taken from all variable definitions, each
 * rendered through code. code chooses the method or variable declaration pattern by runtime type
 * and yields empty text for other kinds.
 */
package com.syvilia.sct.generator.cpp11;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp11.codemodel.CodeModel;
import com.syvilia.sct.generator.cpp11.codepattern.MethodCode;
import com.syvilia.sct.generator.cpp11.codepattern.VariableCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Generates protected members for the c++11 generator.
 */
@SuppressWarnings("all")
public class Cpp11ProtectedClassMemberProvider implements ISourceFragment {
  @Inject
  @Extension
  protected CodeModel _codeModel;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected VariableCode _variableCode;
  
  @Inject
  @Extension
  protected MethodCode _methodCode;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  /**
   * The output always begins with a line break, even when no protected declaration exists, so an
   * empty flow yields just that one line break.
   */
  public CharSequence get(final ExecutionFlow it, final IGenArtifactConfigurations artifactConfigs) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.newLine();
    // Only features for which isProtected holds pass. The filter is evaluated lazily as the loop
    // iterates.
    Iterable<Declaration> _features = this._codeModel.implementationClass(it).getFeatures();
    final Function1<Declaration,Boolean> _function = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration d) {
        return Cpp11ProtectedClassMemberProvider.this._visibilityAnnotations.isProtected(d);
      }
    };
    Iterable<Declaration> _filter = IterableExtensions.<Declaration>filter(_features, _function);
    for(final Declaration e : _filter) {
      // Each entry is framed by newLine and newLineIfNotEmpty, which puts a blank line between
      // consecutive declarations.
      _builder.newLine();
      CharSequence _declarationCode = this._generatorAssignment.declarationCode(e);
      _builder.append(_declarationCode);
      _builder.newLineIfNotEmpty();
    }
    // The meta feature lists of every variable definition are mapped and concatenated into a
    // single sequence before the protected check is applied.
    final Function1<VariableDefinition,EList<Declaration>> _function_1 = new Function1<VariableDefinition,EList<Declaration>>() {
      public EList<Declaration> apply(final VariableDefinition e) {
        return e.getMetaFeatures();
      }
    };
    final Function1<Declaration,Boolean> _function_2 = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration d) {
        return Cpp11ProtectedClassMemberProvider.this._visibilityAnnotations.isProtected(d);
      }
    };
    // The sequence is ordered by variable definition first, then by each definition's own meta
    // feature order.
    Iterable<Declaration> _filter_1 = IterableExtensions.<Declaration>filter(Iterables.<Declaration>concat(IterableExtensions.<VariableDefinition, EList<Declaration>>map(this._sExecExtensions.getAllVariableDefinitions(it), _function_1)), _function_2);
    for(final Declaration e_1 : _filter_1) {
      _builder.newLine();
      CharSequence _code = this.code(e_1);
      _builder.append(_code);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  protected CharSequence _code(final Property property) {
    return this._variableCode.variableDeclarationCode(property);
  }
  
  protected CharSequence _code(final Operation operation) {
    return this._methodCode.methodDeclarationCode(operation);
  }
  
  /**
   * A declaration that is neither an operation nor a property renders as empty text and leaves
   * only its surrounding blank line.
   */
  protected CharSequence _code(final Declaration declaration) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * Dispatches on the runtime type, testing Operation first, then Property, then any other
   * non-null declaration. A null argument raises IllegalArgumentException.
   */
  @XbaseGenerated
  protected CharSequence code(final Declaration declaration) {
    if (declaration instanceof Operation) {
      return _code((Operation)declaration);
    } else if (declaration instanceof Property) {
      return _code((Property)declaration);
    } else if (declaration != null) {
      return _code(declaration);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(declaration).toString());
    }
  }
}
