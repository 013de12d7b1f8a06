package com.syvilia.sct.generator.cpp11;

import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.codepattern.TypeSystemAccessExpressionCode;
import com.garvolio.create.base.generator.core.types.Literals;
import com.google.inject.Binder;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.sct.generator.c.CCodeGeneratorModule;
import com.syvilia.sct.generator.c.CExpressionsGenerator;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.c.codepattern.ScopeTypeDeclarationCode;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;
import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.c.types.PlatformTypeMapping;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.generator.core.extensions.CoreFlowConfiguration;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp.CppGenerator;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppOverride;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.EventRaisingCode;
import com.syvilia.sct.generator.cpp.FlowCode;
import com.syvilia.sct.generator.cpp.StandardCppIncludeProvider;
import com.syvilia.sct.generator.cpp.StatemachineImplementation;
import com.syvilia.sct.generator.cpp.codepattern.CppScopeTypeDeclarationCode;
import com.syvilia.sct.generator.cpp.eventdriven.CppEventDrivenIncludeProvider;
import com.syvilia.sct.generator.cpp.files.TimerServiceHeader;
import com.syvilia.sct.generator.cpp.files.TimerServiceHeaderMethods;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp.providers.StatemachineClassDeclaration;
import com.syvilia.sct.generator.cpp.providers.classdecl.InnerClassesProvider;
import com.syvilia.sct.generator.cpp.providers.classdecl.PublicClassMemberProvider;
import com.syvilia.sct.generator.cpp.submodules.EventCode;
import com.syvilia.sct.generator.cpp.submodules.InterfaceFunctions;
import com.syvilia.sct.generator.cpp.submodules.lifecycle.LifecycleFunctions;
import com.syvilia.sct.generator.cpp.types.CppLiterals;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp11.codemodel.CodeModel;
import com.syvilia.sct.generator.cpp11.codemodel.EventAccessors;
import com.syvilia.sct.generator.cpp11.codepattern.EnumClassCode;
import com.syvilia.sct.generator.cpp11.codepattern.MethodCode;
import com.syvilia.sct.generator.cpp11.codepattern.VariableCode;
import com.syvilia.sct.generator.cpp11.files.Cpp11TimerServiceHeader;
import com.syvilia.sct.generator.cpp11.files.Cpp11TimerServiceHeaderMethods;
import com.syvilia.sct.generator.cpp11.providers.classdecl.Cpp11InnerClassesProvider;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11EventCode;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11EventRaisingCode;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11InterfaceFunctions;
import com.syvilia.sct.generator.cpp11.submodules.lifecycle.Cpp11LifecycleFunctions;
import com.syvilia.sct.generator.cpp11.types.Cpp11PlatformTypeMapping;
import com.syvilia.sct.generator.cpp11.types.Cpp11TypeSystemAccess;
import com.syvilia.sct.generator.cpp11.types.Cpp11Types;
import com.syvilia.sct.model.sexec.extensions.SexecTypeSemantics;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

import org.eclipse.xtext.naming.IQualifiedNameProvider;

/**
 * The C++11 code generator, create::cpp11: {@link CppGenerator} with the C++11 names, types,
 * expressions, code model and class fragments. A generator built on it binds its own variants of them
 * after {@link #configure}, of the code model in {@link #bindCodeModel}, of the fragments in
 * {@link #bindFragments} and of the timer service in {@link #bindTimerServiceImplementation}, and adds
 * include providers with {@link #addIncludeProvider}.
 */
public class Cpp11CodeGeneratorModule extends CCodeGeneratorModule {

	/**
	 * Set by configureStandard. addIncludeProvider needs it and so works only after that call.
	 */
	protected Binder binder;

	@Override
	protected void configureStandard(GeneratorEntry entry, Binder binder) {
		this.binder = binder;
		// The entry becomes an instance binding, so every injected GeneratorEntry field gets this
		// entry.
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(IFlowConfiguration.class).to(CoreFlowConfiguration.class);
		binder.bind(IExecutionFlowGenerator.class).to(CppGenerator.class);
		// Three type system access interfaces lead to the same class. Being unscoped, each
		// injection gets its own instance.
		binder.bind(ICodegenTypeSystemAccess.class).to(Cpp11TypeSystemAccess.class);
		binder.bind(com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess.class).to(Cpp11TypeSystemAccess.class);
		binder.bind(CTypeSystemAccess.class).to(Cpp11TypeSystemAccess.class);
		binder.bind(ITypeSemantics.class).to(SexecTypeSemantics.class);
		// Literals resolve to CppLiterals, which qualifies named elements with their classes and
		// namespaces.
		binder.bind(Literals.class).to(CppLiterals.class);
		// Singleton scope: everyone injected with the naming service shares one instance per
		// injector.
		binder.bind(INamingService.class).to(DefaultNamingService.class).in(Singleton.class);
		binder.bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		// A linked chain: TypeSystemAccessExpressionCode leads to ExpressionsGenerator, which
		// leads to Cpp11ExpressionsGenerator.
		binder.bind(TypeSystemAccessExpressionCode.class).to(ExpressionsGenerator.class);
		binder.bind(ExpressionsGenerator.class).to(Cpp11ExpressionsGenerator.class);
		binder.bind(CExpressionsGenerator.class).to(Cpp11ExpressionsGenerator.class);
		binder.bind(CppExpressionsGenerator.class).to(Cpp11ExpressionsGenerator.class);
		// C and C++ naming both resolve to Cpp11Naming, so both generators' code uses the same
		// names.
		binder.bind(Naming.class).to(Cpp11Naming.class);
		binder.bind(CppNaming.class).to(Cpp11Naming.class);
		binder.bind(CTypes.class).to(Cpp11Types.class);
		binder.bind(CppTypes.class).to(Cpp11Types.class);
		binder.bind(PlatformTypeMapping.class).to(Cpp11PlatformTypeMapping.class);
		binder.bind(CppSpecifiers.class).to(Cpp11Specifiers.class);
		binder.bind(CppOverride.class).to(Cpp11Override.class);
		binder.bind(IVariableCode.class).to(VariableCode.class);
		// VariableCode serves the variable code and both scope type declaration codes.
		binder.bind(ScopeTypeDeclarationCode.class).to(VariableCode.class);
		binder.bind(CppScopeTypeDeclarationCode.class).to(VariableCode.class);
		binder.bind(IMethodCode.class).to(MethodCode.class);
		binder.bind(IEnumCode.class).to(EnumClassCode.class);
		binder.bind(com.syvilia.sct.generator.c.FlowCode.class).to(FlowCode.class);
		// The submodules get their C++11 variants. For instance, the EventCode injected into
		// LifecycleFunctions is Cpp11EventCode.
		binder.bind(EventCode.class).to(Cpp11EventCode.class);
		binder.bind(EventRaisingCode.class).to(Cpp11EventRaisingCode.class);
		binder.bind(LifecycleFunctions.class).to(Cpp11LifecycleFunctions.class);
		binder.bind(InterfaceFunctions.class).to(Cpp11InterfaceFunctions.class);
		// Include providers form a set binding. addIncludeProvider adds to the same set, since
		// newSetBinder for the same type contributes to one set.
		Multibinder<IncludeProvider> includeProviders = Multibinder.newSetBinder(binder, IncludeProvider.class);
		includeProviders.addBinding().to(StandardCppIncludeProvider.class);
		includeProviders.addBinding().to(CppEventDrivenIncludeProvider.class);
		// Called at the end of configureStandard, so a subclass changes these bindings by
		// overriding the methods.
		bindCodeModel(binder, entry);
		bindFragments(binder, entry);
		// The timer service header bindings are made only when smart pointers are used.
		if (useSmartPointers(entry)) {
			binder.bind(TimerServiceHeaderMethods.class).to(Cpp11TimerServiceHeaderMethods.class);
			bindTimerServiceImplementation(binder, entry);
		}
	}

	/**
	 * The code model: its events' accessors name their members, and it defines the class's members.
	 */
	protected void bindCodeModel(Binder binder, GeneratorEntry entry) {
		binder.bind(StatemachineEvents.class).to(EventAccessors.class);
		// CodeModel supplies the fragment named DEFINITIONS of the implementation file.
		binder.bind(ISourceFragment.class).annotatedWith(Names.named(StatemachineImplementation.DEFINITIONS)).to(CodeModel.class);
	}

	/**
	 * The fragments of the class's declaration and definition.
	 */
	protected void bindFragments(Binder binder, GeneratorEntry entry) {
		binder.bind(PublicClassMemberProvider.class).to(Cpp11PublicClassMemberProvider.class);
		binder.bind(InnerClassesProvider.class).to(Cpp11InnerClassesProvider.class);
		// Each fragment is bound under the name of its place in the class declaration or
		// implementation.
		binder.bind(ISourceFragment.class).annotatedWith(Names.named(StatemachineClassDeclaration.PROTECTED_MEMBERS)).to(Cpp11ProtectedClassMemberProvider.class);
		binder.bind(ISourceFragment.class).annotatedWith(Names.named(StatemachineClassDeclaration.PRIVATE_MEMBERS)).to(Cpp11PrivateClassMemberProvider.class);
		binder.bind(ISourceFragment.class).annotatedWith(Names.named(StatemachineImplementation.CONSTRUCTORS)).to(Cpp11ConstructorProvider.class);
	}

	/**
	 * The timer service of smart pointers.
	 */
	protected void bindTimerServiceImplementation(Binder binder, GeneratorEntry entry) {
		binder.bind(TimerServiceHeader.class).to(Cpp11TimerServiceHeader.class);
	}

	protected void addIncludeProvider(Class<? extends IncludeProvider> provider) {
		Multibinder.newSetBinder(binder, IncludeProvider.class).addBinding().to(provider);
	}

	protected boolean useSmartPointers(GeneratorEntry entry) {
		// Created directly, not through the injector being configured.
		return new GenmodelEntriesExtension().useSmartPointers(entry);
	}
}
