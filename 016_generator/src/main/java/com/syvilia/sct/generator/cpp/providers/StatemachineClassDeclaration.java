package com.syvilia.sct.generator.cpp.providers;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.FlowCode;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.providers.classdecl.InnerClassesProvider;
import com.syvilia.sct.generator.cpp.providers.classdecl.PublicClassMemberProvider;
import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The class of a state machine: it implements the state machine interfaces and has, beside its
 * constructor and destructor, the public members, the inner classes, the protected and private members
 * (the fragments bound as {@link #PROTECTED_MEMBERS} and {@link #PRIVATE_MEMBERS}), its data and the
 * methods of its flow, as private or protected as GeneratorOptions' innerFunctionVisibility says.
 */
public class StatemachineClassDeclaration {

	/**
	 * The binding name of the protected member fragment; a binding under any other string is not
	 * injected here.
	 */
	public static final String PROTECTED_MEMBERS = "protectedMembers";

	/**
	 * The binding name of the private member fragment.
	 */
	public static final String PRIVATE_MEMBERS = "privateMembers";

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	protected InnerClassesProvider innerClassesProvider;

	@Inject
	protected PublicClassMemberProvider publicClassMemberProvider;

	@Inject
	@Named(PROTECTED_MEMBERS)
	protected ISourceFragment protectedClassMemberProvider;

	@Inject
	@Named(PRIVATE_MEMBERS)
	protected ISourceFragment privateClassMemberProvider;

	@Inject
	protected GeneratorEntry entry;

	public ClassDeclaration generateClass(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs, ClassDeclaration classDecl) {
		classDecl.name(_cppFileNaming.module(it));
		classDecl.superTypes(getInterfaceExtensions(it));
		constructors(classDecl, _cppSpecifiers.propertyThrowsException(it) != null);
		classDecl.destructorDeclaration();
		// the public members first, which define the members of the code model that the inner classes hold
		CharSequence publicMembers = publicClassMemberProvider.get(it, artifactConfigs);
		// The inner classes are emitted before the public members, although the public members are
		// generated first.
		classDecl.publicMember(innerClassesProvider.get(it, artifactConfigs));
		classDecl.publicMember(publicMembers);
		classDecl.protectedMember(protectedClassMemberProvider.get(it, artifactConfigs));
		classDecl.privateMember(privateClassMemberProvider.get(it, artifactConfigs));
		classDecl.privateMember(innerClassesProvider.statemachineFields(it));
		// The flag exists only when the flow needs an event queue.
		if (_eventQueue.requiresEventQueue(it)) {
			classDecl.privateMember("bool isExecuting = false;");
		}
		// Any other value, including null, makes the flow's prototypes private; the constant is on
		// the left of equals.
		if (GenmodelEntriesExtension.VISIBILITY_PROTECTED.equals(_genmodelEntriesExtension.getInnerFunctionVisibility(entry))) {
			classDecl.protectedMember(_flowCode.prototypes(it));
		} else {
			classDecl.privateMember(_flowCode.prototypes(it));
		}
		return classDecl;
	}

	/**
	 * Declares one constructor with no parameters.
	 */
	protected ClassDeclaration constructors(ClassDeclaration it, boolean noexcept) {
		return it.constructorDeclaration(Collections.<CharSequence> emptyList(), noexcept);
	}

	/**
	 * The base classes: <code>sc::timer::TimedInterface</code> for time events, the state machine
	 * interface (a cycle-based one's or an event-driven one's), and with smart pointers and time events
	 * what lets the state machine hand itself to its timer service.
	 */
	protected ArrayList<String> getInterfaceExtensions(ExecutionFlow it) {
		ArrayList<String> extensions = new ArrayList<>();
		if (_sExecExtensions.isTimed(it)) {
			extensions.add("public " + _cppNaming.scTimerNS() + "::" + _cppNaming.timedInterface());
		}
		extensions.add(_generatorPredicate.isEventDriven() ? "public sc::StatemachineInterface" : "public sc::CycleBasedInterface");
		// Only with both time events and smart pointers. Without time events there is no
		// TimedInterface to hand over.
		if (_sExecExtensions.isTimed(it) && _genmodelEntriesExtension.useSmartPointers(entry)) {
			extensions.add("public std::enable_shared_from_this<" + _cppFileNaming.module(it) + ">");
		}
		return extensions;
	}
}
