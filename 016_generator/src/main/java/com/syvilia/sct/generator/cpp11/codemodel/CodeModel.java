package com.syvilia.sct.generator.cpp11.codemodel;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The code model of a state machine: its class (named by its module) with the state enumeration, the
 * classes of the named interfaces, for an event queue the event enumeration (where time events are
 * queued too, their enumerators), the event classes and the queues, the accessors of the events, and for
 * submachines the context class. Each part is defined once per flow, when the class is first asked for.
 * The fragment ({@link #get}) is the definitions of the class's members and of its inner classes'.
 */
@Singleton
public class CodeModel implements ISourceFragment {

	@Inject
	@Extension
	protected StatemachineClass _statemachineClass;

	@Inject
	@Extension
	protected NamedInterfaceClasses _namedInterfaceClasses;

	@Inject
	@Extension
	protected EventEnum _eventEnum;

	@Inject
	@Extension
	protected EventInstanceClasses _eventInstanceClasses;

	@Inject
	@Extension
	protected EventQueueImplementation _eventQueueImplementation;

	@Inject
	@Extension
	protected EventAccessors _eventAccessors;

	@Inject
	@Extension
	protected SubmachineContextClass _submachineContextClass;

	@Inject
	@Extension
	protected SubMachine _subMachine;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected GeneratorAssignment _generatorAssignment;

	/**
	 * This holds the flows whose parts are already defined. The class is a singleton, so the set
	 * lasts across every flow it is asked for.
	 */
	private final Set<ExecutionFlow> defined = new HashSet<>();

	public ComplexType implementationClass(ExecutionFlow it) {
		// The class is looked up on every call, but named and given its parts only on the first
		// call for a flow. A second definition would add every part twice.
		ComplexType implementationClass = _statemachineClass.stateMachineClass(it);
		if (defined.add(it)) {
			implementationClass.setName(_cppFileNaming.module(it));
			_namedInterfaceClasses.namedInterfaceClasses(it);
			if (_eventQueue.requiresEventQueue(it)) {
				EnumerationType eventEnum = _eventEnum.defineEventEnum(it);
				if (_eventQueue.requiresIncomingEventQueue(it)) {
					// Time event enumerators are added only for an incoming event queue. They are
					// appended after the enumerators the event enum already has.
					for (TimeEvent timeEvent : _sExecExtensions.getTimeEvents(it)) {
						eventEnum.getEnumerator().add(TypesFactory.eINSTANCE.createEnumerator());
						// This names the enumerator just created, which is the last one.
						eventEnum.getEnumerator().get(eventEnum.getEnumerator().size() - 1).setName(_eventEnum.enumeratorName(timeEvent));
					}
				}
				_eventInstanceClasses.defineEventInstanceClasses(it);
			}
			// The queue implementation and the accessors are defined even when no event queue is
			// required.
			_eventQueueImplementation.defineEventQueueImplementation(it);
			_eventAccessors.defineEventAccessors(it);
			if (_subMachine.appliesSubMachine(it)) {
				_submachineContextClass.defineSubmachineContextClass(it);
			}
		}
		return implementationClass;
	}

	@Override
	public CharSequence get(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		return definitions(implementationClass(it));
	}

	protected CharSequence definitions(ComplexType it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Declaration feature : it.getFeatures()) {
			// A feature with a definition generator gets its code and a blank line. Nested classes
			// are searched for their own members; enumerations are not descended into.
			if (_generatorAssignment.getDefinitionGenerator(feature) != null) {
				_builder.append(_generatorAssignment.definitionCode(feature));
				_builder.newLineIfNotEmpty();
				_builder.newLine();
			} else if (feature instanceof ComplexType && !(feature instanceof EnumerationType)) {
				_builder.append(definitions((ComplexType) feature));
			}
		}
		return _builder;
	}
}
