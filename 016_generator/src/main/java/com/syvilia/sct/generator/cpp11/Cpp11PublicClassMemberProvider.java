/*
 * Supplies the C++11 variant of the public member section by extending PublicClassMemberProvider.
 * publicCodeModelMembers writes three groups separated by line breaks. The first two are the
 * public code-model implementation class features and the public features of the execution flow
 * itself, kept only when the generator assignment reports a declaration generator for them. The
 * third is the public meta features of all variable definitions, rendered through code.
 * stateDeclarations and statesEnumDecl return empty text here. code chooses the method or variable
 * declaration pattern by the declaration's runtime type.
 */
package com.syvilia.sct.generator.cpp11;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.cpp.providers.classdecl.PublicClassMemberProvider;
import com.syvilia.sct.generator.cpp11.codemodel.CodeModel;
import com.syvilia.sct.generator.cpp11.codepattern.MethodCode;
import com.syvilia.sct.generator.cpp11.codepattern.VariableCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Generates public members for the c++11 generator.
 */
@SuppressWarnings("all")
public class Cpp11PublicClassMemberProvider extends PublicClassMemberProvider {
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected CodeModel _codeModel;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  @Inject
  @Extension
  protected VariableCode _variableCode;
  
  @Inject
  @Extension
  protected MethodCode _methodCode;
  
  /**
   * The output order is fixed: implementation class features, a line break, execution flow
   * features, a line break, variable meta features, and a closing line break. With nothing public,
   * the result is three line breaks.
   */
  public CharSequence publicCodeModelMembers(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<Declaration> _publicImplementationClassFeatures = this.publicImplementationClassFeatures(it);
    final Function1<Declaration,Boolean> _function = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration feature) {
        // _sExecExtensions is not declared in this class, so it comes from the superclass. A
        // feature is kept only when exists holds for the declaration generator the assignment
        // finds for it, so public features that have no generator are left out rather than
        // rendered.
        return Boolean.valueOf(Cpp11PublicClassMemberProvider.this._sExecExtensions.exists(Cpp11PublicClassMemberProvider.this._generatorAssignment.getDeclarationGenerator(feature)));
      }
    };
    Iterable<Declaration> _filter = IterableExtensions.<Declaration>filter(_publicImplementationClassFeatures, _function);
    for(final Declaration e : _filter) {
      // Unlike the meta features below, these entries get no leading newLine, so consecutive
      // declarations sit on adjacent lines with no blank line between them.
      CharSequence _declarationCode = this._generatorAssignment.declarationCode(e);
      _builder.append(_declarationCode);
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    // The same generator-exists check applies here, but to features declared on the execution flow
    // rather than on the code-model implementation class.
    Iterable<Declaration> _publicExecutionFlowFeatures = this.publicExecutionFlowFeatures(it);
    final Function1<Declaration,Boolean> _function_1 = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration feature) {
        return Boolean.valueOf(Cpp11PublicClassMemberProvider.this._sExecExtensions.exists(Cpp11PublicClassMemberProvider.this._generatorAssignment.getDeclarationGenerator(feature)));
      }
    };
    Iterable<Declaration> _filter_1 = IterableExtensions.<Declaration>filter(_publicExecutionFlowFeatures, _function_1);
    for(final Declaration e_1 : _filter_1) {
      CharSequence _declarationCode_1 = this._generatorAssignment.declarationCode(e_1);
      _builder.append(_declarationCode_1);
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    final Function1<VariableDefinition,EList<Declaration>> _function_2 = new Function1<VariableDefinition,EList<Declaration>>() {
      public EList<Declaration> apply(final VariableDefinition e) {
        return e.getMetaFeatures();
      }
    };
    final Function1<Declaration,Boolean> _function_3 = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration d) {
        return Cpp11PublicClassMemberProvider.this._visibilityAnnotations.isPublic(d);
      }
    };
    // All variable definitions' meta feature lists are flattened with concat and then narrowed to
    // public declarations. No generator check is applied to this group.
    Iterable<Declaration> _filter_2 = IterableExtensions.<Declaration>filter(Iterables.<Declaration>concat(IterableExtensions.<VariableDefinition, EList<Declaration>>map(this._sExecExtensions.getAllVariableDefinitions(it), _function_2)), _function_3);
    for(final Declaration e_2 : _filter_2) {
      // The leading newLine puts a blank line before each meta feature entry.
      _builder.newLine();
      CharSequence _code = this.code(e_2);
      _builder.append(_code);
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    return _builder;
  }
  
  /**
   * The filter is lazy, so isPublic is evaluated on each iteration of the returned Iterable, not
   * once when this method is called.
   */
  protected Iterable<Declaration> publicImplementationClassFeatures(final ExecutionFlow statechart) {
    Iterable<Declaration> _features = this._codeModel.implementationClass(statechart).getFeatures();
    final Function1<Declaration,Boolean> _function = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration d) {
        return Cpp11PublicClassMemberProvider.this._visibilityAnnotations.isPublic(d);
      }
    };
    return IterableExtensions.<Declaration>filter(_features, _function);
  }
  
  /**
   * Reads the execution flow's own feature list instead of the code-model implementation class,
   * and keeps only the public entries.
   */
  protected Iterable<Declaration> publicExecutionFlowFeatures(final ExecutionFlow statechart) {
    EList<Declaration> _features = statechart.getFeatures();
    final Function1<Declaration,Boolean> _function = new Function1<Declaration,Boolean>() {
      public Boolean apply(final Declaration d) {
        return Cpp11PublicClassMemberProvider.this._visibilityAnnotations.isPublic(d);
      }
    };
    return IterableExtensions.<Declaration>filter(_features, _function);
  }
  
  /**
   * Returns an empty builder, so nothing is emitted for state declarations.
   */
  public CharSequence stateDeclarations(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * Returns an empty builder, so nothing is emitted for the states enum declaration.
   */
  public CharSequence statesEnumDecl(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  protected CharSequence _code(final Property property) {
    return this._variableCode.variableDeclarationCode(property);
  }
  
  protected CharSequence _code(final Operation operation) {
    return this._methodCode.methodDeclarationCode(operation);
  }
  
  /**
   * Any declaration that is neither an operation nor a property renders as empty text.
   */
  protected CharSequence _code(final Declaration declaration) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * Operation is tested before Property, and null raises IllegalArgumentException rather than
   * producing empty text.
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
