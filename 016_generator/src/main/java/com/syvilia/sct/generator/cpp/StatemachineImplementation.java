package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp.submodules.InterfaceFunctions;
import com.syvilia.sct.generator.cpp.submodules.lifecycle.LifecycleFunctions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;.cpp</code>: the definitions of the state machine's class: its constructors (the
 * fragment bound as {@link #CONSTRUCTORS}), the members of its code model ({@link #DEFINITIONS}), its
 * constant strings, the functions of its interfaces and life, and the methods of its flow.
 */
public class StatemachineImplementation implements IContentTemplate {

	/**
	 * These are the names under which the constructors and definitions fragments are bound for
	 * injection.
	 */
	public static final String CONSTRUCTORS = "constructors";

	public static final String DEFINITIONS = "definitions";

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected CppExpressionsGenerator _cppExpressionsGenerator;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected InterfaceFunctions _interfaceFunctions;

	@Inject
	@Extension
	protected LifecycleFunctions _lifecycleFunctions;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	@Named(CONSTRUCTORS)
	protected ISourceFragment constructors;

	@Inject
	@Named(DEFINITIONS)
	protected ISourceFragment definitions;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifactConfigs) {
		String module = _cppFileNaming.module(it);
		StringConcatenation _builder = new StringConcatenation();
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		if (!licenseText.isEmpty()) {
			_builder.append(licenseText);
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		// The .cpp includes its own header, by a path relative to the .cpp.
		_builder.append("#include \"" + artifactConfigs.relativeTo(_cppFileNaming.h(module), _cppFileNaming.cpp(module)) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! \\file Implementation of the state machine '" + it.getName() + "'. */");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		List<String> namespace = _cppNaming.statechartNamespace(_sExecExtensions.statechart(it));
		for (String segment : namespace) {
			_builder.append("namespace " + segment + " {");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		// The constant strings are defined first, qualified as class members, for example
		// M::greeting for module M.
		_builder.append(constants(it, module + "::"));
		_builder.append(constructors.get(it, artifactConfigs));
		_builder.newLineIfNotEmpty();
		_builder.append(definitions.get(it, artifactConfigs));
		_builder.newLineIfNotEmpty();
		_builder.append(_interfaceFunctions.interfaceFunctions(it));
		_builder.append(_lifecycleFunctions.lifecycleFunctions(it));
		// Only the run cycle method gets its body wrapped by the lifecycle functions. Every other
		// method keeps its body as the flow code made it.
		_builder.append(_flowCode.definitions(it, module + "::",
				(method, body) -> SexecNames.RUN_CYCLE.equals(method.getName()) ? _lifecycleFunctions.runCycleBody(it, body) : body));
		for (String segment : namespace) {
			_builder.append("} /* namespace " + segment + " */");
			_builder.newLineIfNotEmpty();
		}
		return _builder.toString();
	}

	/**
	 * The constant and static strings, which the class declares without their values.
	 */
	protected CharSequence constants(ExecutionFlow it, String qualifier) {
		StringConcatenation _builder = new StringConcatenation();
		for (Property property : _sExecExtensions.getProperties(it)) {
			// A const property gets const again in its definition. Static gets no keyword, since
			// C++ does not repeat static outside the class.
			if (_iTypeSystem.isString(property.getType()) && (property.isConst() || property.isStatic())) {
				// A property without an initial value is set to an empty string literal.
				_builder.append((property.isConst() ? "const " : "") + _iCodegenTypeSystemAccess.getTargetLanguageName(property.getTypeSpecifier()) + " "
						+ qualifier + property.getName() + " = " + (property.getInitialValue() == null ? "\"\"" : _cppExpressionsGenerator.code(property.getInitialValue())) + ";");
				_builder.newLineIfNotEmpty();
				// Each definition is followed by a blank line.
				_builder.newLine();
			}
		}
		return _builder;
	}
}
