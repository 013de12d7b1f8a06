/*
 * Declares the C++ event instance classes inside the state machine class.
 * defineEventInstanceClasses always adds the EventInstance class, which holds a const event id
 * typed by the event enum. It adds the templated EventInstanceWithValue subclass, which also holds
 * a const value, only when the queued-event check passes. Each class is attached to the class
 * features and given deferred code text. That text reads the enum's name through eventEnum(flow),
 * so the event enum must be defined on the flow by the time the code is produced.
 * eventInstanceClass and eventInstanceWithValueClass find the classes again by name.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;

import java.util.Objects;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class EventInstanceClasses {

	/**
	 * Used both as the C++ class name in the emitted text and as the key that eventInstanceClass
	 * matches features on.
	 */
	public static final String EVENT_INSTANCE_CLASS_NAME = "EventInstance";
	/**
	 * Also the key for eventInstanceWithValueClass; the emitted template derives from the class
	 * named above.
	 */
	public static final String EVENT_INSTANCE_WITH_VALUE_CLASS_NAME = "EventInstanceWithValue";

	
	@Inject @Extension
	protected EventQueue _eventQueue;
	@Inject @Extension
	protected EventEnum _eventEnum;
	@Inject @Extension
	protected TypeBuilder _typeBuilder;
	@Inject @Extension
	protected GeneratorAssignment _generatorAssignment;
	@Inject @Extension
	protected StatemachineClass _statemachineClass;
	@Inject @Extension
	protected NamedInterfaceClasses _namedInterfaceClasses;
	@Inject @Extension
	protected CppSpecifiers _cppSpecifiers;
	
	public void defineEventInstanceClasses(ExecutionFlow flow) {
		// The base class is added unconditionally, unlike the value-carrying subclass below.
		ObjectExtensions.<ComplexType>operator_doubleArrow(this._typeBuilder._complexType(EVENT_INSTANCE_CLASS_NAME), (ComplexType it) -> {
				this._typeBuilder._public(it);
				// Attaching the class to the features makes it findable by eventInstanceClass.
				this._statemachineClass.stateMachineClass(flow).getFeatures().add(it);
				// Emits a class whose constructor takes the event enum as its id and stores it in
				// const eventId; the virtual defaulted destructor lets subclasses be destroyed
				// through a base pointer.
				Functions.Function0<CharSequence> _function = () -> {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("class ");
					_builder.append(EVENT_INSTANCE_CLASS_NAME);
					_builder.newLineIfNotEmpty();
					_builder.append("{");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("public:");
					_builder.newLine();
					_builder.append("\t\t");
					// Whatever text CppSpecifiers returns for explicit is placed before the
					// constructor name.
					CharSequence _explicit = this._cppSpecifiers._explicit();
					_builder.append(_explicit, "\t\t");
					_builder.append(" ");
					_builder.append(EVENT_INSTANCE_CLASS_NAME, "\t\t");
					_builder.append("(");
					// The enum name is read when the text is produced, not when the class is
					// defined, so eventEnum(flow) must not be null at that point.
					String _name = this._eventEnum.eventEnum(flow).getName();
					_builder.append(_name, "\t\t");
					_builder.append(" id)");
					CharSequence _noexcept = this._cppSpecifiers._noexcept();
					_builder.append(_noexcept, "\t\t");
					_builder.append(" : eventId(id){}");
					_builder.newLineIfNotEmpty();
					_builder.append("\t\t");
					_builder.append("virtual ~");
					_builder.append(EVENT_INSTANCE_CLASS_NAME, "\t\t");
					_builder.append("() = default;");
					_builder.newLineIfNotEmpty();
					_builder.append("\t\t");
					_builder.append("const ");
					String _name_1 = this._eventEnum.eventEnum(flow).getName();
					_builder.append(_name_1, "\t\t");
					_builder.append(" eventId;");
					_builder.newLineIfNotEmpty();
					_builder.append("};");
					_builder.newLine();
					return _builder.toString();
				};
				this._generatorAssignment.generateDeclarationWith(it, _function);
			});
		// The subclass is declared only when the EventQueue check on the queued events filtered by
		// withValue reports true; otherwise no EventInstanceWithValue exists on the flow.
		boolean _exist = this._eventQueue.exist(this._eventQueue.withValue(this._eventQueue.getQueuedEvents(flow)));
		if(_exist) {
			ObjectExtensions.<ComplexType>operator_doubleArrow(this._typeBuilder._complexType(EVENT_INSTANCE_WITH_VALUE_CLASS_NAME), (ComplexType it) -> {
				this._typeBuilder._public(it);
				this._statemachineClass.stateMachineClass(flow).getFeatures().add(it);
				// Emits a template whose constructor forwards id to the base class and stores val
				// in const value; T is chosen in the C++ code that uses the template.
				Functions.Function0<CharSequence> _function = () -> {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("template <typename T>");
					_builder.newLine();
					_builder.append("class ");
					_builder.append(EVENT_INSTANCE_WITH_VALUE_CLASS_NAME);
					_builder.append(" : public ");
					_builder.append(EVENT_INSTANCE_CLASS_NAME);
					_builder.newLineIfNotEmpty();
					_builder.append("{");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("public:");
					_builder.newLine();
					_builder.append("\t\t");
					CharSequence _explicit = this._cppSpecifiers._explicit();
					_builder.append(_explicit, "\t\t");
					_builder.append(" ");
					_builder.append(EVENT_INSTANCE_WITH_VALUE_CLASS_NAME, "\t\t");
					_builder.append("(");
					String _name = this._eventEnum.eventEnum(flow).getName();
					_builder.append(_name, "\t\t");
					_builder.append(" id, T val)");
					// The specifier from propertyThrowsException, which depends on the flow, goes
					// right after the constructor's parameter list.
					CharSequence _propertyThrowsException = this._cppSpecifiers.propertyThrowsException(flow);
					_builder.append(_propertyThrowsException, "\t\t");
					_builder.append(" : ");
					_builder.newLineIfNotEmpty();
					_builder.append("\t\t\t");
					_builder.append(EVENT_INSTANCE_CLASS_NAME, "\t\t\t");
					_builder.append("(id),");
					_builder.newLineIfNotEmpty();
					_builder.append("\t\t\t");
					_builder.append("value(val)");
					_builder.newLine();
					_builder.append("\t\t");
					_builder.append("{}");
					_builder.newLine();
					_builder.append("\t\t");
					_builder.append("virtual ~");
					_builder.append(EVENT_INSTANCE_WITH_VALUE_CLASS_NAME, "\t\t");
					_builder.append("() = default;");
					_builder.newLineIfNotEmpty();
					_builder.append("\t\t");
					_builder.append("const T value;");
					_builder.newLine();
					_builder.append("};");
					_builder.newLine();
					return _builder.toString();
				};
				this._generatorAssignment.generateDeclarationWith(it, _function);
			});
			
		}
	}
	
	/**
	 * head yields null when no complex-type feature carries this name.
	 */
	public ComplexType eventInstanceClass(EventInstanceClasses this, final ExecutionFlow it) {
		final Functions.Function1<ComplexType, Boolean> _function = (ComplexType c) -> {
			String _name = c.getName();
			return Boolean.valueOf(Objects.equals(_name, EVENT_INSTANCE_CLASS_NAME));
		};
		return IterableExtensions.<ComplexType>head(IterableExtensions.<ComplexType>filter(Iterables.<ComplexType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), ComplexType.class), _function));
	}
	
	/**
	 * Returns null whenever defineEventInstanceClasses skipped the subclass or has not yet run for
	 * this flow.
	 */
	public ComplexType eventInstanceWithValueClass(EventInstanceClasses this, final ExecutionFlow it) {
		final Functions.Function1<ComplexType, Boolean> _function = (ComplexType c) -> {
			String _name = c.getName();
			return Boolean.valueOf(Objects.equals(_name, EVENT_INSTANCE_WITH_VALUE_CLASS_NAME));
		};
		return IterableExtensions.<ComplexType>head(IterableExtensions.<ComplexType>filter(Iterables.<ComplexType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), ComplexType.class), _function));
	}
}
