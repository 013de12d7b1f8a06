/*
 * Renders an FMI 2.0 modelDescription.xml for co-simulation from the supported variables of a
 * state machine flow. Variables are split into real, integer and boolean lists and written as
 * ScalarVariable elements in that type order, each with a value reference counted from zero within
 * its own type list. indexVariables numbers the same variables from one across the three lists in
 * the same order, and the ModelStructure section refers to outputs and initial unknowns through
 * these numbers, so emission order and index order must stay in step. Causality, variability and
 * initial come from FMUUtil enums and are rendered as quoted lowercase names.
 */
package com.syvilia.sct.fmi.generator.fmu.files;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.fmi.generator.fmu.util.FMUUtil;
import com.syvilia.sct.fmi.generator.fmu.util.GUIDGenService;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Template for the modelDescription.xml file.
 */
@SuppressWarnings("all")
public class ModelDescription implements IContentTemplate {
  @Inject
  protected CTypeSystem ts;
  
  /**
   * Supplies the identifier written into the guid attribute.
   */
  @Inject
  @Extension
  private GUIDGenService guidGenService;
  
  /**
   * Selects and classifies the variables and renders names, start values and the model identifier.
   */
  @Inject
  @Extension
  private FMUUtil fmuUtil;
  
  /**
   * Writes the modelDescription.xml file for FMUs.
   * 
   * @param ef
   *            the execution flow of the state chart
   * @param modelEntry
   *            the model entry that generates all files
   * @param locations
   *            the artifact locations
   * @return the content of the modelDescription.xml file
   */
  @Override
  public String content(final ExecutionFlow ef, final GeneratorEntry modelEntry, @Extension final IGenArtifactConfigurations locations) {
    String _xblockexpression = null;
    {
      // Every list below derives from this one selection, so a variable left out here appears in
      // no section of the file.
      final List<VariableDefinition> variables = this.fmuUtil.supportedVariableDeclarations(ef);
      final List<VariableDefinition> realTypes = this.fmuUtil.realTypeVariables(variables);
      final List<VariableDefinition> integerTypes = this.fmuUtil.integerTypeVariables(variables);
      final List<VariableDefinition> booleanTypes = this.fmuUtil.booleanTypeVariables(variables);
      // Outputs and initials are filtered views of the same variables; they are later looked up in
      // indexedVariables, so each must also fall in one of the three type lists to have an index.
      final Iterable<VariableDefinition> outputTypes = this.fmuUtil.outputVariables(variables);
      final Functions.Function1<VariableDefinition, Boolean> _function = new Functions.Function1<VariableDefinition, Boolean>() {
        public Boolean apply(final VariableDefinition it) {
          return Boolean.valueOf(ModelDescription.this.fmuUtil.isModelStructureInitial(it));
        }
      };
      final Iterable<VariableDefinition> initials = IterableExtensions.<VariableDefinition>filter(variables, _function);
      // Built from the same three lists in the same order as the ScalarVariable loops below, so
      // each number matches the variable's position in ModelVariables.
      final Map<VariableDefinition, Integer> indexedVariables = this.indexVariables(realTypes, 
        this.fmuUtil.integerTypeVariables(variables), this.fmuUtil.booleanTypeVariables(variables));
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      _builder.newLine();
      _builder.append("<fmiModelDescription");
      _builder.newLine();
      _builder.append("  ");
      _builder.append("fmiVersion=\"2.0\"");
      _builder.newLine();
      _builder.append("  ");
      _builder.append("modelName=\"");
      String _modelIdentifier = this.fmuUtil.modelIdentifier();
      // The second append argument indents any further lines of a multi-line value by the given
      // prefix.
      _builder.append(_modelIdentifier, "  ");
      _builder.append("\"");
      _builder.newLineIfNotEmpty();
      _builder.append("  ");
      _builder.append("guid=\"{");
      // The generated value is wrapped in braces inside the attribute.
      Object _generateUUID = this.guidGenService.generateUUID();
      _builder.append(_generateUUID, "  ");
      _builder.append("}\">");
      _builder.newLineIfNotEmpty();
      _builder.newLine();
      _builder.append("<CoSimulation");
      _builder.newLine();
      _builder.append("  ");
      _builder.append("modelIdentifier=\"");
      String _modelIdentifier_1 = this.fmuUtil.modelIdentifier();
      _builder.append(_modelIdentifier_1, "  ");
      _builder.append("\"");
      _builder.newLineIfNotEmpty();
      _builder.append("  ");
      // Tells the importer it may change the communication step size between steps.
      _builder.append("canHandleVariableCommunicationStepSize=\"true\" >");
      _builder.newLine();
      _builder.append("  \t");
      _builder.append("<SourceFiles>");
      _builder.newLine();
      _builder.append("  \t \t");
      // Lists a single C source named after the model identifier.
      _builder.append("<File name=\"");
      String _modelIdentifier_2 = this.fmuUtil.modelIdentifier();
      _builder.append(_modelIdentifier_2, "  \t \t");
      _builder.append(".c\"/>");
      _builder.newLineIfNotEmpty();
      _builder.append("  \t");
      _builder.append("</SourceFiles>");
      _builder.newLine();
      _builder.append("</CoSimulation>");
      _builder.newLine();
      _builder.newLine();
      _builder.newLine();
      // The log categories are fixed and do not depend on the model.
      _builder.append("<LogCategories>");
      _builder.newLine();
      _builder.append("  \t");
      _builder.append("<Category name=\"logAll\"/>");
      _builder.newLine();
      _builder.append("  \t");
      _builder.append("<Category name=\"logError\"/>");
      _builder.newLine();
      _builder.append("  \t");
      _builder.append("<Category name=\"logFmiCall\"/>");
      _builder.newLine();
      _builder.append("  \t");
      _builder.append("<Category name=\"logEvent\"/>");
      _builder.newLine();
      _builder.append("</LogCategories>");
      _builder.newLine();
      _builder.newLine();
      _builder.append("<ModelVariables>");
      _builder.newLine();
      {
        // Reals first, then integers, then booleans; changing this order without changing
        // indexVariables would misnumber the ModelStructure entries.
        for(final VariableDefinition realVariable : realTypes) {
          _builder.append("<ScalarVariable name=\"");
          CharSequence _fmiVariable = this.fmuUtil.fmiVariable(realVariable);
          _builder.append(_fmiVariable);
          _builder.append("\" valueReference=");
          // The reference is the position within realTypes alone, so it restarts at zero for each
          // type. Example: reals a, b and integer c get references 0, 1 and 0, while their
          // structure indices are 1, 2 and 3.
          CharSequence _valueReference = this.valueReference(realVariable, realTypes);
          _builder.append(_valueReference);
          _builder.append(" causality=");
          // The toString overloads return the value already quoted, so no quotes are added around
          // it here.
          CharSequence _string = this.toString(this.fmuUtil.getCausality(realVariable));
          _builder.append(_string);
          _builder.append(" variability=");
          CharSequence _string_1 = this.toString(this.fmuUtil.getVariability(realVariable));
          _builder.append(_string_1);
          _builder.append(" initial=");
          CharSequence _string_2 = this.toString(this.fmuUtil.getInitial(realVariable));
          _builder.append(_string_2);
          _builder.append(" description=\"\">");
          _builder.newLineIfNotEmpty();
          _builder.append("	");
          _builder.append("<Real start=");
          CharSequence _initialDoubleValue = this.fmuUtil.initialDoubleValue(realVariable);
          _builder.append(_initialDoubleValue, "	");
          _builder.append("/>");
          _builder.newLineIfNotEmpty();
          _builder.append("</ScalarVariable>");
          _builder.newLine();
        }
      }
      {
        for(final VariableDefinition integerVariable : integerTypes) {
          _builder.append("<ScalarVariable name=\"");
          CharSequence _fmiVariable_1 = this.fmuUtil.fmiVariable(integerVariable);
          _builder.append(_fmiVariable_1);
          _builder.append("\" valueReference=");
          // Looked up in integerTypes, so references count from zero among integers only.
          CharSequence _valueReference_1 = this.valueReference(integerVariable, integerTypes);
          _builder.append(_valueReference_1);
          _builder.append(" causality=");
          CharSequence _string_3 = this.toString(this.fmuUtil.getCausality(integerVariable));
          _builder.append(_string_3);
          _builder.append(" variability=");
          CharSequence _string_4 = this.toString(this.fmuUtil.getVariability(integerVariable));
          _builder.append(_string_4);
          _builder.append(" initial=");
          CharSequence _string_5 = this.toString(this.fmuUtil.getInitial(integerVariable));
          _builder.append(_string_5);
          _builder.append(" description=\"\">");
          _builder.newLineIfNotEmpty();
          _builder.append("	");
          _builder.append("<Integer start=");
          CharSequence _initialIntegerValue = this.fmuUtil.initialIntegerValue(integerVariable);
          _builder.append(_initialIntegerValue, "	");
          _builder.append("/>");
          _builder.newLineIfNotEmpty();
          _builder.append("</ScalarVariable>");
          _builder.newLine();
        }
      }
      {
        for(final VariableDefinition booleanVariable : booleanTypes) {
          _builder.append("<ScalarVariable name=\"");
          CharSequence _fmiVariable_2 = this.fmuUtil.fmiVariable(booleanVariable);
          _builder.append(_fmiVariable_2);
          _builder.append("\" valueReference=");
          // Looked up in booleanTypes, so references count from zero among booleans only.
          CharSequence _valueReference_2 = this.valueReference(booleanVariable, booleanTypes);
          _builder.append(_valueReference_2);
          _builder.append(" causality=");
          CharSequence _string_6 = this.toString(this.fmuUtil.getCausality(booleanVariable));
          _builder.append(_string_6);
          _builder.append(" variability=");
          CharSequence _string_7 = this.toString(this.fmuUtil.getVariability(booleanVariable));
          _builder.append(_string_7);
          _builder.append(" initial=");
          CharSequence _string_8 = this.toString(this.fmuUtil.getInitial(booleanVariable));
          _builder.append(_string_8);
          _builder.append(" description=\"\">");
          _builder.newLineIfNotEmpty();
          _builder.append("	");
          _builder.append("<Boolean start=");
          CharSequence _initialBooleanValue = this.fmuUtil.initialBooleanValue(booleanVariable);
          _builder.append(_initialBooleanValue, "	");
          _builder.append("/>");
          _builder.newLineIfNotEmpty();
          _builder.append("</ScalarVariable>");
          _builder.newLine();
        }
      }
      _builder.append("</ModelVariables> ");
      _builder.newLine();
      _builder.newLine();
      _builder.append("<ModelStructure>");
      _builder.newLine();
      {
        // The Outputs element is written only when at least one output exists, so no empty element
        // appears.
        boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(outputTypes);
        boolean _not = (!_isNullOrEmpty);
        if (_not) {
          _builder.append("	");
          _builder.append("<Outputs>");
          _builder.newLine();
          {
            for(final VariableDefinition output : outputTypes) {
              _builder.append("	");
              _builder.append("	");
              _builder.append("<Unknown index=\"");
              // This is the one-based ModelVariables position from indexVariables, not the
              // per-type value reference.
              Integer _get = indexedVariables.get(output);
              _builder.append(_get, "		");
              _builder.append("\" />");
              _builder.newLineIfNotEmpty();
            }
          }
          _builder.append("	");
          _builder.append("</Outputs>");
          _builder.newLine();
        }
      }
      {
        // Initial unknowns are the variables the FMUUtil predicate selects; the whole block is
        // omitted when none qualify.
        boolean _isNullOrEmpty_1 = IterableExtensions.isNullOrEmpty(initials);
        boolean _not_1 = (!_isNullOrEmpty_1);
        if (_not_1) {
          _builder.append("	");
          _builder.append("<InitialUnknowns>");
          _builder.newLine();
          {
            for(final VariableDefinition initial : initials) {
              _builder.append("	");
              _builder.append("	");
              _builder.append("<Unknown index=\"");
              Integer _get_1 = indexedVariables.get(initial);
              _builder.append(_get_1, "		");
              _builder.append("\" />");
              _builder.newLineIfNotEmpty();
            }
          }
          _builder.append("	");
          _builder.append("</InitialUnknowns>");
          _builder.newLine();
        }
      }
      _builder.append("</ModelStructure>");
      _builder.newLine();
      _builder.newLine();
      _builder.append("</fmiModelDescription>");
      _builder.newLine();
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Assigns consecutive numbers across the three lists in the order given, continuing the count
   * from one list to the next; with two reals and one integer, the integer gets 3.
   */
  protected Map<VariableDefinition, Integer> indexVariables(final List<VariableDefinition> realTypeVariables, final List<VariableDefinition> integerTypeVariables, final List<VariableDefinition> booleanTypeVariables) {
    final Map<VariableDefinition, Integer> indexedVariables = new HashMap<VariableDefinition, Integer>();
    // Starts at 1 because FMI 2.0 ModelStructure indices count ModelVariables from one.
    int index = 1;
    for (final VariableDefinition realType : realTypeVariables) {
      {
        indexedVariables.put(realType, Integer.valueOf(index));
        index++;
      }
    }
    for (final VariableDefinition realType_1 : integerTypeVariables) {
      {
        indexedVariables.put(realType_1, Integer.valueOf(index));
        index++;
      }
    }
    for (final VariableDefinition realType_2 : booleanTypeVariables) {
      {
        indexedVariables.put(realType_2, Integer.valueOf(index));
        index++;
      }
    }
    return indexedVariables;
  }
  
  /**
   * FMI spells this causality in camel case, which lowercasing the enum name would not produce;
   * any other causality becomes its lowercased name, so a constant named INPUT yields "input".
   */
  protected CharSequence toString(final FMUUtil.Causality causality) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"");
    {
      boolean _equals = Objects.equal(causality, FMUUtil.Causality.CALCULATED_PARAMETER);
      if (_equals) {
        _builder.append("calculatedParameter");
      } else {
        String _lowerCase = causality.name().toLowerCase();
        _builder.append(_lowerCase);
      }
    }
    _builder.append("\"");
    return _builder;
  }
  
  /**
   * Renders the quoted lowercase enum name, so enum constants must match the FMI keywords apart
   * from case.
   */
  protected CharSequence toString(final FMUUtil.Variability variability) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"");
    String _lowerCase = variability.name().toLowerCase();
    _builder.append(_lowerCase);
    _builder.append("\"");
    return _builder;
  }
  
  /**
   * Same rendering as for variability: the quoted lowercase enum name.
   */
  protected CharSequence toString(final FMUUtil.Initial initial) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"");
    String _lowerCase = initial.name().toLowerCase();
    _builder.append(_lowerCase);
    _builder.append("\"");
    return _builder;
  }
  
  /**
   * indexOf matches by equals and returns the first matching position, counted from zero; the
   * surrounding quotes make the value ready for the attribute.
   */
  protected CharSequence valueReference(final VariableDefinition variable, final List<VariableDefinition> list) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"");
    int _indexOf = list.indexOf(variable);
    _builder.append(Integer.valueOf(_indexOf));
    _builder.append("\"");
    return _builder;
  }
}
