/*
 * Sets up Guice bindings for Qt-flavoured C++ generation. It reuses the C++11 module's setup, then
 * binds selected components to Qt subclasses. Each overriding method calls its super version
 * first, so the inherited configuration is in place before the Qt bindings are added. The bindings
 * swap in Qt versions of naming, file naming, interface functions, event raising, class
 * declarations, constructors, event accessors and the timer service files, and they add one
 * include provider.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Binder;
import com.syvilia.sct.generator.core.library.impl.DefaultCoreLibraryHelper;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppGenerator;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.files.TimerServiceHeader;
import com.syvilia.sct.generator.cpp.files.TimerServiceSource;
import com.syvilia.sct.generator.cpp.providers.StatemachineClassDeclaration;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtEventAccessors;
import com.syvilia.sct.generator.cpp.qt.features.QtCppGenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.qt.providers.QtConstructorProvider;
import com.syvilia.sct.generator.cpp.qt.providers.QtPublicClassMemberProvider;
import com.syvilia.sct.generator.cpp.qt.providers.QtStatemachineClassDeclaration;
import com.syvilia.sct.generator.cpp.qt.submodules.QtInterfaceFunctions;
import com.syvilia.sct.generator.cpp.qt.templates.QtClassDeclaration;
import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;
import com.syvilia.sct.generator.cpp11.Cpp11CodeGeneratorModule;
import com.syvilia.sct.generator.cpp11.Cpp11ConstructorProvider;
import com.syvilia.sct.generator.cpp11.Cpp11Naming;
import com.syvilia.sct.generator.cpp11.Cpp11PublicClassMemberProvider;
import com.syvilia.sct.generator.cpp11.codemodel.EventAccessors;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11EventRaisingCode;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11InterfaceFunctions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class QtCppCodeGeneratorModule extends Cpp11CodeGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		// Runs the C++11 configuration before any Qt-specific binding below.
		super.configure(entry, binder);
		binder.bind(DefaultCoreLibraryHelper.class).to(QtCoreLibraryHelper.class);
		binder.bind(Cpp11Naming.class).to(QtNaming.class);
		binder.bind(Cpp11PublicClassMemberProvider.class).to(QtPublicClassMemberProvider.class);
		binder.bind(Cpp11InterfaceFunctions.class).to(QtInterfaceFunctions.class);
		binder.bind(Cpp11EventRaisingCode.class).to(QtEventRaisingCode.class);
		// This is a protected method, so a subclass can override it to bind other timer service
		// header and source types.
		this.bindTimerServiceImplementation(binder, entry);
		// Registers the provider that adds the QObject include to generated files.
		this.addIncludeProvider(QtIncludeProvider.class);
		binder.bind(ClassDeclaration.class).to(QtClassDeclaration.class);
		
		binder.bind(CppFileNaming.class).to(QtFileNaming.class);
		binder.bind(CppGenerator.class).to(QtCppGenerator.class);
		binder.bind(GenmodelEntriesExtension.class).to(QtCppGenmodelEntriesExtension.class);
	}
	
	@Override
	protected void bindCodeModel(Binder binder, GeneratorEntry entry) {
		// Keeps the C++11 code model bindings and then supplies the Qt event accessors, which
		// produce signal and slot names.
		super.bindCodeModel(binder, entry);
		
		binder.bind(EventAccessors.class).to(QtEventAccessors.class);
	}
	
	protected void bindTimerServiceImplementation(Binder binder, GeneratorEntry entry) {
		binder.bind(TimerServiceHeader.class).to(QtTimerServiceHeader.class);
		binder.bind(TimerServiceSource.class).to(QtTimerServiceImplementation.class);
	}
	
	@Override
	protected void bindFragments(Binder binder, GeneratorEntry entry) {
		// Keeps the inherited fragments, then binds the Qt class declaration and constructor
		// providers.
		super.bindFragments(binder, entry);
		
		binder.bind(StatemachineClassDeclaration.class).to(QtStatemachineClassDeclaration.class);
		binder.bind(Cpp11ConstructorProvider.class).to(QtConstructorProvider.class);
	}

	/**
	 * Returns true whatever the entry holds.
	 */
	protected boolean useSmartPointers(GeneratorEntry entry) {	
		return true;
	}
}
