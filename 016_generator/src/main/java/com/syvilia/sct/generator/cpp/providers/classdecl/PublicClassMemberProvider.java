package com.syvilia.sct.generator.cpp.providers.classdecl;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp.submodules.InterfaceFunctions;
import com.syvilia.sct.generator.cpp.submodules.lifecycle.LifecycleFunctions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The public members of a state machine's class: its states, the members of its code model, the
 * functions of its interfaces and of its life. Here the states and the code model have no members of
 * their own.
 */
public class PublicClassMemberProvider implements ISourceFragment {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected InterfaceFunctions _interfaceFunctions;

	@Inject
	@Extension
	protected LifecycleFunctions _lifecycleFunctions;

	@Override
	public CharSequence get(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		// The order is: state enum, state declarations, code-model members, interface prototypes,
		// state machine interface functions, and lifecycle prototypes.
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(statesEnumDecl(it));
		_builder.append(stateDeclarations(it));
		_builder.append(publicCodeModelMembers(it));
		// With the three parts above empty, this adds no line.
		_builder.newLineIfNotEmpty();
		_builder.append(_interfaceFunctions.publicFunctionPrototypes(it));
		_builder.newLineIfNotEmpty();
		_builder.append(_lifecycleFunctions.IStatemachineFunctions(it));
		_builder.newLineIfNotEmpty();
		_builder.append(_lifecycleFunctions.publicFunctionPrototypes(it));
		return _builder;
	}

	/**
	 * Empty here, like stateDeclarations and statesEnumDecl, so get starts with the interface
	 * prototypes.
	 */
	public CharSequence publicCodeModelMembers(ExecutionFlow it) {
		return new StringConcatenation();
	}

	public CharSequence stateDeclarations(ExecutionFlow it) {
		return new StringConcatenation();
	}

	public CharSequence statesEnumDecl(ExecutionFlow it) {
		return new StringConcatenation();
	}
}
