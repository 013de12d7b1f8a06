package com.syvilia.sct.generator.cpp.providers.classdecl;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.StatechartTypes;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp.submodules.InterfaceFunctions;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The inner classes of a state machine's class ({@link #get}): the class of each named interface and
 * the callback classes of the operations of its other scopes; and its data ({@link #statemachineFields}):
 * the sizes and the vectors of its states, its interfaces, the callbacks, the variables.
 */
public class InnerClassesProvider implements ISourceFragment {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppTypes _cppTypes;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected StatechartTypes _statechartTypes;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected InterfaceFunctions _interfaceFunctions;

	@Inject
	@Extension
	protected NamedInterfaceClasses _namedInterfaceClasses;

	@Inject
	@Extension
	protected GeneratorAssignment _generatorAssignment;

	@Inject
	@Extension
	protected VisibilityAnnotations _visibilityAnnotations;

	@Inject
	protected GeneratorEntry entry;

	@Override
	public CharSequence get(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : it.getScopes()) {
			// Named scopes without declarations get no class. generateInterfaces likewise declares
			// no instance for an empty scope.
			if (_sExecExtensions.isNamedScope(scope) && !scope.getDeclarations().isEmpty()) {
				_builder.append(namedInterfaceClass(it, scope));
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * The class of a named interface, e.g. <code>User</code>: its events (of the code model), the
	 * functions of its variables and the callback of its operations, and the state machine that holds
	 * it.
	 */
	protected CharSequence namedInterfaceClass(ExecutionFlow flow, Scope it) {
		String name = _cppNaming.interfaceName(it);
		ComplexType type = _namedInterfaceClasses.namedInterfaceClass(it);
		// Without a code-model class there are no features. The class still gets its constructor,
		// scope prototypes, parent pointer and callback pointer.
		List<Declaration> features = type == null ? new ArrayList<>() : type.getFeatures();
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*! The class of " + _sExecExtensions.scopeDescription(it) + ". */");
		_builder.newLineIfNotEmpty();
		_builder.append("class " + name);
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\tpublic:");
		_builder.newLine();
		// Every interface is built with a pointer to the state machine that holds it.
		_builder.append("\t\t" + name + "(" + _cppFileNaming.module(flow) + "* " + _cppNaming.parentArgument() + ")" + _cppSpecifiers._noexcept() + ";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		for (Declaration feature : features) {
			// Public features go here and the others go under private. A feature without a
			// declaration generator appears in neither.
			if (_visibilityAnnotations.isPublic(feature) && _generatorAssignment.getDeclarationGenerator(feature) != null) {
				_builder.append("\t\t");
				// The second argument indents every line of multi-line declaration code.
				_builder.append(_generatorAssignment.declarationCode(feature), "\t\t");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append("\t\t");
		_builder.append(_interfaceFunctions.scopeFunctionPrototypes(it), "\t\t");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("\tprivate:");
		_builder.newLine();
		// Lets the state machine reach the private members.
		_builder.append("\t\tfriend class " + _cppFileNaming.module(flow) + ";");
		_builder.newLineIfNotEmpty();
		for (Declaration feature : features) {
			if (!_visibilityAnnotations.isPublic(feature) && _generatorAssignment.getDeclarationGenerator(feature) != null) {
				_builder.append("\t\t");
				_builder.append(_generatorAssignment.declarationCode(feature), "\t\t");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append("\t\t" + _cppFileNaming.module(flow) + "* " + _cppNaming.parentMember() + ";");
		_builder.newLineIfNotEmpty();
		// A callback pointer exists only with operations and without static OPC. It stays nullptr
		// until something sets it.
		if (_sExecExtensions.hasOperations(it) && !_genmodelEntriesExtension.useStaticOPC(entry)) {
			_builder.append("\t\t" + _interfaceFunctions.ocbPointerType(it) + " " + _cppNaming.OCB_Instance(it) + " = nullptr;");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("};");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The data of the state machine.
	 */
	public CharSequence statemachineFields(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(generateVectors(it));
		// Only the vector sizes are followed by a line break. The other parts are appended
		// directly.
		_builder.newLineIfNotEmpty();
		_builder.append(generateInterfaces(it));
		_builder.append(generateOCBInterfaces(it));
		_builder.append(generateProperties(it));
		return _builder;
	}

	/**
	 * The sizes of the state machine's vectors: of its states (one slot for each orthogonal state), of
	 * the states its history holds, of its time events.
	 */
	public CharSequence generateVectors(ExecutionFlow it) {
		String integer = _cppTypes.sc_integer().fqName();
		StringConcatenation _builder = new StringConcatenation();
		// For example, a state vector of size 2 gives "... = 2;".
		_builder.append("static const " + integer + " " + _cppNaming.orthogonalStatesConst() + " = " + it.getStateVector().getSize() + ";");
		_builder.newLineIfNotEmpty();
		if (_sExecExtensions.hasHistory(it)) {
			_builder.append("static const " + integer + " " + _cppNaming.historyStatesConst() + " = " + it.getHistoryVector().getSize() + ";");
			_builder.newLineIfNotEmpty();
		}
		if (_sExecExtensions.isTimed(it)) {
			// Both constants get the same count; for example, 3 time events make both equal 3.
			int count = _sExecExtensions.getTimeEvents(it).size();
			_builder.append("static const " + integer + " " + _cppNaming.timeEventsCountConst() + " = " + count + ";");
			_builder.newLineIfNotEmpty();
			_builder.append("static const " + integer + " " + _cppNaming.parallelTimeEventsCountConst() + " = " + count + ";");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * The instances of the named interfaces, each knowing its state machine.
	 */
	public CharSequence generateInterfaces(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		// Each instance is of the class that namedInterfaceClass declares under the same interface
		// name.
		for (Scope scope : _sExecExtensions.getNamedInterfaceScopes(it)) {
			if (!scope.getDeclarations().isEmpty()) {
				_builder.append(_cppNaming.interfaceName(scope) + " " + _cppNaming.instance(scope) + ";");
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * The callbacks of the operations of the default interface and the internal scope.
	 */
	public CharSequence generateOCBInterfaces(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (StatechartScope scope : _sExecExtensions.getUnnamedInterfacesAndInternal(it)) {
			// This is the same condition as for a named interface's callback pointer.
			if (_sExecExtensions.hasOperations(scope) && !_genmodelEntriesExtension.useStaticOPC(entry)) {
				_builder.append(_interfaceFunctions.ocbPointerType(scope) + " " + _cppNaming.OCB_Instance(scope) + " = nullptr;");
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * The variables of the statechart and of its flow.
	 */
	public CharSequence generateProperties(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		// One member for each property, in the order getProperties gives.
		for (Property property : _sExecExtensions.getProperties(it)) {
			_builder.append(_statechartTypes.structMember(property));
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}
}
