package com.syvilia.sct.generator.cpp.submodules;

import com.garvolio.create.base.generator.core.types.Literals;
import com.google.inject.Inject;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.FlowCode;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The functions of a state machine's interfaces: a getter and, unless constant or readonly, a setter
 * for each variable of an interface (the state machine's own for the default interface, those of a named
 * interface's class for a named one, which reach the variable through its state machine), the getter
 * of a named interface, and for a scope with operations the class of their callback, which the user
 * implements, and its setter. The callback is held by a plain pointer here; with static callbacks the
 * operations are static functions of its class, which the user defines.
 */
public class InterfaceFunctions {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected ShadowEventExtensions _shadowEventExtensions;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected INamingService _cppNamingService;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	protected GeneratorEntry entry;

	/**
	 * What the state machine declares privately for an unnamed scope beside the members of its
	 * variables and events, which are the state machine's members in any case: nothing.
	 */
	public CharSequence createUnnamedPrivateScope(Scope it) {
		// An empty concatenation, so the unnamed scope adds no declarations.
		return new StringConcatenation();
	}

	/**
	 * The public declarations of the state machine for its default interface, internal scope and named
	 * interfaces (their getters; their classes are inner classes).
	 */
	public CharSequence publicFunctionPrototypes(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : it.getScopes()) {
			if (_sExecExtensions.isNamedScope(scope)) {
				// A named scope without declarations gets no getter. interfaceFunctions skips it
				// the same way, so declaration and definition always match.
				if (!scope.getDeclarations().isEmpty()) {
					_builder.append(_cppNaming.interfaceName(scope) + "& " + _cppNaming.asGetter(scope) + "()" + _cppSpecifiers._noexcept() + ";");
					_builder.newLineIfNotEmpty();
				}
			} else if (scope instanceof InterfaceScope || scope instanceof InternalScope) {
				// The default interface's and the internal scope's functions are members of the
				// state machine itself.
				_builder.append(scopeFunctionPrototypes(scope));
			}
		}
		return _builder;
	}

	/**
	 * The declarations of the functions of the scope, in the class that holds them.
	 */
	public CharSequence scopeFunctionPrototypes(Scope it) {
		StringConcatenation _builder = new StringConcatenation();
		// Only an interface scope gets variable accessors. An internal scope gets at most its
		// operation callback.
		if (it instanceof InterfaceScope) {
			for (VariableDefinition variable : _sExecExtensions.getVariableDefinitions(it)) {
				String type = _iCodegenTypeSystemAccess.getTargetLanguageName(variable.getTypeSpecifier());
				_builder.append("/*! Gets the value of the variable '" + variable.getName() + "' of " + _sExecExtensions.scopeDescription(it) + ". */");
				_builder.newLineIfNotEmpty();
				_builder.append(type + " " + _cppNaming.asGetter(variable) + "() const;");
				_builder.newLineIfNotEmpty();
				// A const or readonly variable gets only its getter, here and in scopeFunctions
				// alike.
				if (hasSetter(variable)) {
					_builder.append("/*! Sets the value of the variable '" + variable.getName() + "' of " + _sExecExtensions.scopeDescription(it) + ". */");
					_builder.newLineIfNotEmpty();
					_builder.append("void " + _cppNaming.asSetter(variable) + "(" + type + " value);");
					_builder.newLineIfNotEmpty();
				}
			}
		}
		if (_sExecExtensions.hasOperations(it)) {
			_builder.append(operationCallbackDeclaration(it));
			// With static callbacks there is no callback object to set. scopeFunctions therefore
			// leaves out both the setter's and the destructor's definitions.
			if (!_genmodelEntriesExtension.useStaticOPC(entry)) {
				_builder.append("/*! Sets the callback of the operations of " + _sExecExtensions.scopeDescription(it) + ". */");
				_builder.newLineIfNotEmpty();
				_builder.append("void " + _cppNaming.OCB_InterfaceSetter(it) + "(" + ocbPointerType(it) + " operationCallback);");
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * The same test decides the setter's declaration and its definition.
	 */
	protected boolean hasSetter(VariableDefinition it) {
		return !it.isConst() && !it.isReadonly();
	}

	/**
	 * The class of the callback of the scope's operations, which the user implements.
	 */
	public CharSequence operationCallbackDeclaration(Scope it) {
		boolean staticOPC = _genmodelEntriesExtension.useStaticOPC(entry);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*! The operations of " + _sExecExtensions.scopeDescription(it) + ", which the user " + (staticOPC ? "defines" : "implements") + ". */");
		_builder.newLineIfNotEmpty();
		_builder.append("class " + _cppNaming.getInterfaceOCBName(it));
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\tpublic:");
		_builder.newLine();
		// Only the virtual class gets a pure virtual destructor. It still needs a body, which
		// scopeFunctions defines; otherwise destroying an implementation would not link.
		if (!staticOPC) {
			_builder.append("\t\tvirtual ~" + _cppNaming.getInterfaceOCBName(it) + "() = 0;");
			_builder.newLineIfNotEmpty();
		}
		for (OperationDefinition operation : _sExecExtensions.getOperations(it)) {
			// Static operations are plain declarations the user defines. Virtual ones are pure (=
			// 0), which makes the class abstract.
			_builder.append("\t\t" + (staticOPC ? "static " : "virtual ") + signature(operation) + (staticOPC ? ";" : " = 0;"));
			_builder.newLineIfNotEmpty();
		}
		_builder.append("};");
		_builder.newLine();
		return _builder;
	}

	protected String signature(OperationDefinition it) {
		// Return type first, then name and parameters, e.g. "void doIt(int a, bool b)".
		StringBuilder signature = new StringBuilder(_iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()));
		signature.append(' ').append(_cppNaming.asFunction(it)).append('(');
		for (Parameter parameter : it.getParameters()) {
			// The separator goes before every parameter but the first: the parameters a and b give
			// "int a, bool b".
			signature.append(it.getParameters().indexOf(parameter) > 0 ? ", " : "")
					.append(_iCodegenTypeSystemAccess.getTargetLanguageName(parameter.getTypeSpecifier())).append(' ')
					.append(_cppNamingService.asEscapedIdentifier(parameter.getName()));
		}
		return signature.append(')').toString();
	}

	/**
	 * How the scope's class holds the callback of the scope's operations.
	 */
	public String ocbPointerType(Scope it) {
		// A plain pointer, which the setter stores as given.
		return _cppNaming.getInterfaceOCBName(it) + "*";
	}

	/**
	 * The definitions of the functions of the interfaces; <code>qualifier</code> qualifies the names of
	 * the state machine's members (e.g. <code>Light::</code>).
	 */
	public CharSequence interfaceFunctions(ExecutionFlow it) {
		String module = _cppFileNaming.module(it);
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : it.getScopes()) {
			if (_sExecExtensions.isNamedScope(scope)) {
				if (!scope.getDeclarations().isEmpty()) {
					// A named interface's functions are qualified with its class inside the
					// module, e.g. "Module::Iface::".
					String iface = module + "::" + _cppNaming.interfaceName(scope);
					_builder.append(_flowCode.function(iface + "& " + module + "::" + _cppNaming.asGetter(scope) + "()" + _cppSpecifiers._noexcept(),
							"return " + _cppNaming.instance(scope) + ";"));
					// The named interface's class reaches the variables through its parent member,
					// i.e. the state machine.
					_builder.append(scopeFunctions(scope, iface + "::", _cppNaming.parentMember() + "->"));
				}
			} else if (scope instanceof InterfaceScope || scope instanceof InternalScope) {
				// The default interface and internal scope are the state machine's own, so they
				// reach members with no prefix.
				_builder.append(scopeFunctions(scope, module + "::", ""));
			}
		}
		return _builder;
	}

	/**
	 * The definitions of the functions of the scope in the class <code>qualifier</code>, which reaches
	 * the variables through <code>access</code>.
	 */
	protected CharSequence scopeFunctions(Scope it, String qualifier, String access) {
		StringConcatenation _builder = new StringConcatenation();
		if (it instanceof InterfaceScope) {
			for (VariableDefinition variable : _sExecExtensions.getVariableDefinitions(it)) {
				String type = _iCodegenTypeSystemAccess.getTargetLanguageName(variable.getTypeSpecifier());
				String member = access + _cppNaming.access(variable);
				// The getter is const. The setter assigns the member directly, without further
				// code.
				_builder.append(_flowCode.function(type + " " + qualifier + _cppNaming.asGetter(variable) + "() const", "return " + member + ";"));
				if (hasSetter(variable)) {
					_builder.append(_flowCode.function("void " + qualifier + _cppNaming.asSetter(variable) + "(" + type + " value)", member + " = value;"));
				}
			}
		}
		if (_sExecExtensions.hasOperations(it) && !_genmodelEntriesExtension.useStaticOPC(entry)) {
			String ocb = _cppNaming.getInterfaceOCBName(it);
			// Body of the pure virtual destructor declared in operationCallbackDeclaration.
			_builder.append(qualifier + ocb + "::~" + ocb + "() {}");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
			// The setter stores the pointer in the callback member. It is left out with static
			// callbacks, like its declaration.
			_builder.append(_flowCode.function("void " + qualifier + _cppNaming.OCB_InterfaceSetter(it) + "(" + ocbPointerType(it) + " operationCallback)",
					"this->" + _cppNaming.OCB_Instance(it) + " = operationCallback;"));
		}
		return _builder;
	}
}
