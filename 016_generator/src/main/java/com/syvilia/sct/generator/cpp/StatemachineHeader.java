package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.providers.StatemachineClassDeclaration;
import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;.h</code>: the class of the state machine (see {@link StatemachineClassDeclaration}) in
 * the namespaces of its statechart, after the includes of the bound {@link IncludeProvider}s.
 */
public class StatemachineHeader implements IContentTemplate {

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
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	protected Set<IncludeProvider> includeProviders;

	@Inject
	protected StatemachineClassDeclaration statemachineClassDeclaration;

	@Inject
	protected Provider<ClassDeclaration> classDeclaration;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifactConfigs) {
		// The include guard is the module's define with _H_ appended. It opens the file after the
		// licence and closes it last.
		String define = _cppFileNaming.define(_cppFileNaming.module(it)) + "_H_";
		StringConcatenation _builder = new StringConcatenation();
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// The licence and a blank line are written only when the entry has a non-empty licence
		// text.
		if (!licenseText.isEmpty()) {
			_builder.append(licenseText);
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append("#ifndef " + define);
		_builder.newLineIfNotEmpty();
		_builder.append("#define " + define);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		for (CharSequence include : includes(it, artifactConfigs)) {
			_builder.append(include);
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		_builder.append("/*! \\file Header of the state machine '" + it.getName() + "'. */");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		List<String> namespace = _cppNaming.statechartNamespace(_sExecExtensions.statechart(it));
		// One opening line is written for each segment, and as many closing lines follow the
		// class. An empty list leaves the class in the global namespace.
		for (String segment : namespace) {
			_builder.append("namespace " + segment + " {");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		// Each call gets a fresh ClassDeclaration from the provider, so no state carries over
		// between files.
		_builder.append(statemachineClassDeclaration.generateClass(it, artifactConfigs, classDeclaration.get()).generate());
		_builder.newLineIfNotEmpty();
		for (String segment : namespace) {
			_builder.append("} /* namespace " + segment + " */");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		_builder.append("#endif /* " + define + " */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

	/**
	 * Providers may yield the same line. The set keeps the first of each and the order in which it
	 * was seen. Lines are compared by their string form, because two CharSequence objects with
	 * equal text need not be equal. Provider order follows the injected set's iteration.
	 */
	protected Set<CharSequence> includes(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		Set<CharSequence> includes = new LinkedHashSet<>();
		for (IncludeProvider provider : includeProviders) {
			for (CharSequence include : provider.getIncludes(it, artifactConfigs)) {
				includes.add(include.toString());
			}
		}
		return includes;
	}
}
