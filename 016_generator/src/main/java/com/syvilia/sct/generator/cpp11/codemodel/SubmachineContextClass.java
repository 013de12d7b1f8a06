/*
 * Registers an execution flow's submachine context type as a member of the generated state machine
 * class. It also attaches a generator that emits the type's C++ declaration: a class that derives
 * from the type's first supertype, stores a std::function callback and calls it from an overridden
 * const event-raised method when the callback is set. submachineContextClass finds that type again
 * by identity among the state machine class's features, so it only finds something after
 * defineSubmachineContextClass has added it. newEvent builds the C++ expression that allocates an
 * event instance from mappedEvent, as a raw pointer or wrapped in a smart pointer depending on the
 * generator entry.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class SubmachineContextClass {

	public static final String EVENT_INSTANCE_CLASS_NAME = "EventInstance";

	public static final String EVENT_INSTANCE_WITH_VALUE_CLASS_NAME = "EventInstanceWithValue";

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected GeneratorAssignment _generatorAssignment;

	@Inject
	@Extension
	protected StatemachineClass _statemachineClass;

	@Inject
	@Extension
	protected SubMachine _subMachine;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
	
	@Inject
	@Extension
	protected EventInstanceClasses _eventInstanceClasses;
	
	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	/**
	 * Generator entry whose plain-pointer setting decides which allocation form newEvent emits.
	 */
	@Inject
	protected GeneratorEntry entry;

	/**
	 * The type is added to the features before any code is produced; the declaration text is built
	 * only when the function handed to the generator assignment is invoked, so it reads the type's
	 * name and supertypes at that time.
	 */
	public void defineSubmachineContextClass(ExecutionFlow flow) {
		ComplexType submachineContextType = _subMachine.submachineContextType(flow);
		// operator_doubleArrow applies the procedure to the type and returns it; the return value
		// is not used here.
		ObjectExtensions.operator_doubleArrow(submachineContextType,
				new Procedures.Procedure1<ComplexType>() {
					public void apply(final ComplexType it) {
						EList<Declaration> _features = _statemachineClass
								.stateMachineClass(flow).getFeatures();
						// Being a feature of the state machine class is what lets
						// submachineContextClass find this type later.
						_features.add(it);
						// C++ context class that forwards raised events to a callback
						final Functions.Function0<CharSequence> _function = new Functions.Function0<CharSequence>() {
							public CharSequence apply() {
								StringConcatenation _builder = new StringConcatenation();
								_builder.append("class ");
								String _name = it.getName();
								_builder.append(_name, "");
								_builder.append(" : public ");
								// Only the first supertype becomes the public C++ base; any
								// further supertypes are not written.
								String _asLiteral = _literals.asLiteral(IterableExtensions.head(it.getSuperTypes()));
								_builder.append(_asLiteral, "");
								_builder.newLineIfNotEmpty();
								_builder.append("{");
								_builder.newLine();
								_builder.append("\t");
								_builder.append("public:");
								_builder.newLine();
								_builder.append("\t\t");
								String _name_1 = it.getName();
								_builder.append(_name_1, "		");
								// For a type named Ctx the constructor line reads
								// "Ctx(std::function<void()> onEventRaised_)" followed by an
								// initializer that copies the argument into the member.
								_builder.append("(std::function<void()> onEventRaised_)");
								_builder.newLineIfNotEmpty();
								_builder.append("\t\t\t");
								_builder.append(": onEventRaised(onEventRaised_) {}");
								_builder.newLine();
								_builder.append("	");
								_builder.newLine();
								_builder.append("	");
								_builder.append("	");
								_builder.append("void ");
								// The method name comes from the type's event-raised operation and
								// is emitted as a const override, so the base class must declare a
								// virtual const method with that name and no parameters.
								String _name_2 = _subMachine.eventRaised(it).getName();
								_builder.append(_name_2, "		");
								_builder.append("() const override {");
								_builder.newLineIfNotEmpty();
								_builder.append("		");
								_builder.append("	");
								// The check keeps an empty std::function from being called, which
								// in C++ would throw std::bad_function_call; a context built with
								// an empty callback simply ignores raised events.
								_builder.append("if (onEventRaised) {");
								_builder.newLine();
								_builder.append("\t\t");
								_builder.append("		");
								_builder.append("onEventRaised();");
								_builder.newLine();
								_builder.append("	");
								_builder.append("		");
								_builder.append("}");
								_builder.newLine();
								_builder.append("	");
								_builder.append("	");
								_builder.append("}");
								_builder.newLine();
								_builder.newLine();
								_builder.append("\t");
								_builder.append("private:");
								_builder.newLine();
								_builder.append("\t\t");
								_builder.append("std::function<void()> onEventRaised;");
								_builder.newLine();
								_builder.append("};");
								_builder.newLine();
								return _builder.toString();
							}
						};
						// Assigns the template as the declaration code of the context type, so it
						// is emitted wherever that type's declaration is generated.
						_generatorAssignment.generateDeclarationWith(it,
								_function);
					}
				});
	}
	
	/**
	 * Both forms construct the flow's event instance class from a C++ name mappedEvent, which must
	 * be in scope where the expression is placed; without plain pointers the new-expression is
	 * wrapped as uniquePtr text, class literal, pointerType text, then the parenthesised
	 * allocation.
	 */
	protected CharSequence newEvent(ExecutionFlow flow) {
		CharSequence _xifexpression = null;
		boolean _usePlainPointers = _genmodelEntriesExtension.usePlainPointers(entry);
		boolean _not = !_usePlainPointers;
		if (_not) {
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _uniquePtr = _cppPointers.uniquePtr();
			_builder.append(_uniquePtr);
			String _asLiteral = _literals.asLiteral(_eventInstanceClasses.eventInstanceClass(flow));
			_builder.append(_asLiteral);
			CharSequence _pointerType = _cppPointers.pointerType();
			_builder.append(_pointerType);
			_builder.append("(new ");
			String _asLiteral_1 = _literals.asLiteral(_eventInstanceClasses.eventInstanceClass(flow));
			_builder.append(_asLiteral_1);
			_builder.append("(mappedEvent))");
			_xifexpression = _builder;
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("new ");
			String _asLiteral_2 = _literals.asLiteral(_eventInstanceClasses.eventInstanceClass(flow));
			_builder_1.append(_asLiteral_2);
			_builder_1.append("(mappedEvent)");
			_xifexpression = _builder_1;
		}
		return _xifexpression;
	}

	/**
	 * Keeps only ComplexType features, then the one identical (==) to the flow's submachine
	 * context type, and returns the first match, or null when none is found; the identity test
	 * assumes submachineContextType returns the same instance on each call.
	 */
	public ComplexType submachineContextClass(ExecutionFlow flow) {
		final Functions.Function1<ComplexType, Boolean> _function = new Functions.Function1<ComplexType, Boolean>() {
			public Boolean apply(final ComplexType c) {
				ComplexType _submachineContextType = _subMachine.submachineContextType(flow);
				return Boolean.valueOf((c == _submachineContextType));
			}
		};
		return IterableExtensions
				.<ComplexType> head(IterableExtensions
						.<ComplexType> filter(
								Iterables.<ComplexType> filter(_statemachineClass
										.stateMachineClass(flow).getFeatures(),
										ComplexType.class), _function));
	}
}
