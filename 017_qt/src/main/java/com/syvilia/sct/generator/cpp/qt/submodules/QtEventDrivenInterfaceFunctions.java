/*
 * Generates Qt-flavoured C++ text for event-driven statecharts by appending fragments to
 * StringConcatenation builders. interfaceFunctions walks the flow's interface scopes and emits,
 * for each scope, a getter definition, event and variable code, and an operation-callback setter;
 * it then emits trace-observer accessors once at the end. _functionPrototypes writes event
 * declarations according to the event's direction. observerHandler writes Qt connect or disconnect
 * calls that bind a variable's shadow events. createNamedPublicScope writes an interface class
 * with its accessor prototype, or a placeholder comment. Identifiers come from the injected
 * qtNaming helper and predicates come from qtExtensions, combined with inherited helpers such as
 * _sExecExtensions.
 */
package com.syvilia.sct.generator.cpp.qt.submodules;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.cpp.qt.QtExtensions;
import com.syvilia.sct.generator.cpp.qt.QtNaming;
import com.syvilia.sct.generator.cpp.submodules.eventdriven.EventDrivenInterfaceFunctions;
import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Overrides the generic event-driven interface generator so that getters, prototypes, observer
 * wiring and interface classes use Qt naming and Qt signal/slot connections.
 */
public class QtEventDrivenInterfaceFunctions extends EventDrivenInterfaceFunctions {
	
	/**
	 * Guice injects this naming helper, and every C++ identifier written here comes from it:
	 * module, interface, getter, raiser, signal/slot, tracing and callback names.
	 */
	@Inject
	@Extension
	private QtNaming qtNaming;
	
	/**
	 * Supplies the predicates that gate output: hasCodeDeclarations decides whether a scope gets a
	 * getter, and requiresEventFlag decides which events count as exposed members.
	 */
	@Inject
	@Extension
	private QtExtensions qtExtensions;
	
	
	/**
	 * Output is ordered per scope, following the order getInterfaces returns; the tracing
	 * accessors are appended once after all scopes.
	 */
	@Override
	public CharSequence interfaceFunctions(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		{
			Iterable<StatechartScope> _interfaces = this._sExecExtensions.getInterfaces(it);
			for(final StatechartScope scope : _interfaces) {
				{
					// Only named InterfaceScopes with code declarations get a getter; for module
					// M, interface I, getter getX and instance inst it reads "M::I* M::getX()",
					// then "{", a tab plus "return &inst;", then "}". Scopes failing this test
					// still reach the event, variable and operation steps below, because those sit
					// outside the if.
					if (((scope instanceof InterfaceScope) && 
						this._sExecExtensions.isNamedScope(scope))) {
						boolean _hasCodeDeclarations = this.qtExtensions.hasCodeDeclarations(scope);
						if (_hasCodeDeclarations) {
							{
								String _module = this.qtNaming.module(it);
								// The second append argument is the indentation applied to
								// continuation lines of multi-line content; the body lines pass a
								// tab so nested text stays aligned.
								_builder.append(_module, "");
								_builder.append("::");
								String _interfaceName = this.qtNaming.interfaceName(scope);
								_builder.append(_interfaceName, "");
								_builder.append("* ");
								String _module_1 = this.qtNaming.module(it);
								_builder.append(_module_1, "");
								_builder.append("::");
								CharSequence _asGetter = this.qtNaming.asGetter(scope);
								_builder.append(_asGetter, "");
								_builder.append("()");
								// newLineIfNotEmpty breaks only when the current line has content,
								// so an empty fragment adds no extra line.
								_builder.newLineIfNotEmpty();
								_builder.append("{");
								_builder.newLine();
								_builder.append("	");
								_builder.append("return &");
								String _instance = this.qtNaming.instance(scope);
								_builder.append(_instance, "	");
								_builder.append(";");
								_builder.newLineIfNotEmpty();
								_builder.append("}");
								_builder.newLine();
							}
						}
					}
					// Runs for every scope the loop visits, whether or not the getter above was
					// emitted.
					CharSequence _generateEvents = this._eventCode.generateEvents(it, scope);
					_builder.append(_generateEvents, "");
					_builder.newLineIfNotEmpty();
					CharSequence _generateVariables = this.generateVariables(it, scope);
					_builder.append(_generateVariables, "");
					_builder.newLineIfNotEmpty();
					boolean _hasOperations = this._sExecExtensions.hasOperations(scope);
					if (_hasOperations) {
						// If static operation callbacks are configured for entry, no setter is
						// generated; otherwise the setter body assigns the incoming
						// operationCallback pointer to the scope's callback member.
						final boolean staticOPC = this._genmodelEntriesExtension.useStaticOPC(entry);
						boolean _not = (!staticOPC);
						if (_not) {
							CharSequence _oCB_InterfaceSetterDeclaration = this.qtNaming.OCB_InterfaceSetterDeclaration(scope, true);
							_builder.append(_oCB_InterfaceSetterDeclaration, "");
							_builder.newLineIfNotEmpty();
							_builder.append("{");
							_builder.newLine();
							_builder.append("	");
							String _oCB_Instance = this.qtNaming.OCB_Instance(scope);
							_builder.append(_oCB_Instance, "	");
							_builder.append(" = operationCallback;");
							_builder.newLineIfNotEmpty();
							_builder.append("}");
							_builder.newLine();
						}
					}
				}
			}
		}
		{
			// For module M, observer name T, trace namespace NS and states enum S, this emits
			// "void M::setT(NS::T<S>* tracingcallback)" and "NS::T<M::S>* M::getT()". The getter's
			// return type must be qualified with M because, in an out-of-class definition, a
			// return type written before M:: is outside class scope, whereas the setter's
			// parameter list is inside it.
			final boolean tracingUsed = this._genmodelEntriesExtension.tracingUsed(entry);
			if (tracingUsed) {
				{
					_builder.newLine();
					_builder.append("void ");
					String _module_2 = this.qtNaming.module(it);
					_builder.append(_module_2, "");
					_builder.append("::set");
					String _traceObserver = this.qtNaming.traceObserver();
					_builder.append(_traceObserver, "");
					_builder.append("(");
					String _scTraceNS = this.qtNaming.scTraceNS();
					_builder.append(_scTraceNS, "");
					_builder.append("::");
					String _traceObserver_1 = this.qtNaming.traceObserver();
					_builder.append(_traceObserver_1, "");
					_builder.append("<");
					String _statesEnumType = this.qtNaming.statesEnumType(it);
					_builder.append(_statesEnumType, "");
					_builder.append(">* tracingcallback) {");
					_builder.newLineIfNotEmpty();
					_builder.append("	");
					String _tracingInstance = this.qtNaming.tracingInstance(it);
					_builder.append(_tracingInstance, "	");
					_builder.append(" = tracingcallback;");
					_builder.newLineIfNotEmpty();
					_builder.append("}");
					_builder.newLine();
					_builder.newLine();
					String _scTraceNS_1 = this.qtNaming.scTraceNS();
					_builder.append(_scTraceNS_1, "");
					_builder.append("::");
					String _traceObserver_2 = this.qtNaming.traceObserver();
					_builder.append(_traceObserver_2, "");
					_builder.append("<");
					String _module_3 = this.qtNaming.module(it);
					_builder.append(_module_3, "");
					_builder.append("::");
					String _statesEnumType_1 = this.qtNaming.statesEnumType(it);
					_builder.append(_statesEnumType_1, "");
					_builder.append(">* ");
					String _module_4 = this.qtNaming.module(it);
					_builder.append(_module_4, "");
					_builder.append("::get");
					String _traceObserver_3 = this.qtNaming.traceObserver();
					_builder.append(_traceObserver_3, "");
					_builder.append("() {");
					_builder.newLineIfNotEmpty();
					_builder.append("	");
					_builder.append("return ");
					String _tracingInstance_1 = this.qtNaming.tracingInstance(it);
					_builder.append(_tracingInstance_1, "	");
					_builder.append(";");
					_builder.newLineIfNotEmpty();
					_builder.append("}");
					_builder.newLine();
				}
			}
		}
		return _builder;
	}
		
	/**
	 * Declarations for a single event. LOCAL events get a raiser, a raised check and, when valued,
	 * a value getter. Any direction other than IN or LOCAL gets only the raised check and value
	 * getter, and only when out-event getters are enabled. IN events return an empty builder.
	 */
	protected CharSequence _functionPrototypes(final EventDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		Direction _direction = it.getDirection();
		boolean _equals = Objects.equal(_direction, Direction.LOCAL);
		if (_equals) {
			{
				_builder.append("/*! Raises the in event \'");
				String _name = it.getName();
				_builder.append(_name, "");
				_builder.append("\' that is defined in the ");
				CharSequence _scopeDescription = this.qtNaming.scopeDescription(this._sExecExtensions.scope(it));
				_builder.append(_scopeDescription, "");
				_builder.append(". */");
				_builder.newLineIfNotEmpty();
				_builder.append("void ");
				// The raiser takes valueParams, which carries the event's value parameters into
				// the signature.
				String _asRaiser = this.qtNaming.asRaiser(it);
				_builder.append(_asRaiser, "");
				_builder.append("(");
				String _valueParams = this.qtNaming.valueParams(it);
				_builder.append(_valueParams, "");
				_builder.append(");");
				_builder.newLineIfNotEmpty();
				_builder.newLine();
				_builder.append("/*! Checks if the out event \'");
				String _name_1 = it.getName();
				_builder.append(_name_1, "");
				_builder.append("\' that is defined in the ");
				CharSequence _scopeDescription_1 = this.qtNaming.scopeDescription(this._sExecExtensions.scope(it));
				_builder.append(_scopeDescription_1, "");
				_builder.append(" has been raised. */");
				_builder.newLineIfNotEmpty();
				_builder.append("sc_boolean");
				_builder.append(" ");
				String _asRaised = this.qtNaming.asRaised(it);
				_builder.append(_asRaised, "");
				_builder.append("() const;");
				_builder.newLineIfNotEmpty();
				_builder.newLine();
				// A value getter is emitted only for valued events; its return type is the
				// target-language name of the event's type specifier, for example a C++ integer
				// type for an integer event.
				boolean _hasValue = this._sExecExtensions.hasValue(it);
				if (_hasValue) {
					{
						_builder.append("/*! Gets the value of the out event \'");
						String _name_2 = it.getName();
						_builder.append(_name_2, "");
						_builder.append("\' that is defined in the ");
						CharSequence _scopeDescription_2 = this.qtNaming.scopeDescription(this._sExecExtensions.scope(it));
						_builder.append(_scopeDescription_2, "");
						_builder.append(". */");
						_builder.newLineIfNotEmpty();
						String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
						_builder.append(_targetLanguageName, "");
						_builder.append(" ");
						CharSequence _asGetter = this.qtNaming.asGetter(it);
						_builder.append(_asGetter, "");
						_builder.append("() const;");
						_builder.newLineIfNotEmpty();
						_builder.newLine();
					}
				}
			}
		} else {
			Direction _direction_1 = it.getDirection();
			boolean _equals_1 = Objects.equal(_direction_1, Direction.IN);
			boolean _not = (!_equals_1);
			// Reaching this branch means the direction is neither LOCAL nor IN; an IN event skips
			// the whole block.
			if (_not) {
				{
					// With out-event getters disabled, nothing is appended for the event.
					final boolean useOutEventGetters = this._generatorPredicate.useOutEventGetters();
					if (useOutEventGetters) {
						{
							_builder.append("/*! Checks if the out event \'");
							String _name_3 = it.getName();
							_builder.append(_name_3, "");
							_builder.append("\' that is defined in the ");
							CharSequence _scopeDescription_3 = this.qtNaming.scopeDescription(this._sExecExtensions.scope(it));
							_builder.append(_scopeDescription_3, "");
							_builder.append(" has been raised. */");
							_builder.newLineIfNotEmpty();
							_builder.append("sc_boolean");
							_builder.append(" ");
							String _asRaised_1 = this.qtNaming.asRaised(it);
							_builder.append(_asRaised_1, "");
							_builder.append("() const;");
							_builder.newLineIfNotEmpty();
							_builder.newLine();
							boolean _hasValue_1 = this._sExecExtensions.hasValue(it);
							if (_hasValue_1) {
								{
									_builder.append("/*! Gets the value of the out event \'");
									String _name_4 = it.getName();
									_builder.append(_name_4, "");
									_builder.append("\' that is defined in the ");
									CharSequence _scopeDescription_4 = this.qtNaming.scopeDescription(this._sExecExtensions.scope(it));
									_builder.append(_scopeDescription_4, "");
									_builder.append(". */");
									_builder.newLineIfNotEmpty();
									String _targetLanguageName_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
									_builder.append(_targetLanguageName_1, "");
									_builder.append(" ");
									CharSequence _asGetter_1 = this.qtNaming.asGetter(it);
									_builder.append(_asGetter_1, "");
									_builder.append("() const;");
									_builder.newLineIfNotEmpty();
									_builder.newLine();
								}
							}
						}
					}
					this._generatorPredicate.needsObservable(it);
				}
			}
		}
		return _builder;
	}
	
	/**
	 * Builds the body that (un)binds a variable's shadow events. Objects.equal treats null safely,
	 * so any subscription value other than exactly "subscribe", including null, produces
	 * "disconnect" calls.
	 */
	protected CharSequence observerHandler(final VariableDefinition varDef, final String subscription) {
		CharSequence block = null;
		
		String connect_or_disconnect = null;
		boolean _equals = Objects.equal(subscription, "subscribe");
		if (_equals) {
			connect_or_disconnect = "connect";
		} else {
			connect_or_disconnect = "disconnect";
		}
		
		// type of this sender object enclosing class (sender)
		String senderTypePointerName = this._iCodegenTypeSystemAccess.getTargetLanguageName(varDef.getTypeSpecifier());
		CharSequence senderTypeResult = null;
		// A single trailing '*' is removed so the pointer type can serve as a class qualifier:
		// "Sensor*" becomes "Sensor", giving "&Sensor::signal". "T**" keeps one star, and a
		// non-pointer name is used unchanged.
		if (senderTypePointerName.endsWith("*")) {
			int _length = senderTypePointerName.length();
			int _minus = (_length - 1);
			CharSequence senderTypeCharSequence = senderTypePointerName.subSequence(0, _minus);
			senderTypeResult = senderTypeCharSequence;
		} else {
			senderTypeResult = senderTypePointerName;
		}
		CharSequence senderTypeName = senderTypeResult;
		
		StringConcatenation _builder = new StringConcatenation();
		{
			// Without shadow event mapping the method returns an empty builder. With it, the calls
			// are wrapped in a C++ guard so they run only when the local member is not the null
			// literal.
			boolean _needsShadowEventMapping = this._shadowEventExtensions.needsShadowEventMapping(varDef);
			if (_needsShadowEventMapping) {
				_builder.newLineIfNotEmpty();
				_builder.append("if(this->");
				CharSequence _localAccess = this.qtNaming.localAccess(varDef);
				_builder.append(_localAccess, "");
				_builder.append(" != ");
				String _nULL_LITERAL = this._cLiterals.NULL_LITERAL();
				_builder.append(_nULL_LITERAL, "");
				_builder.append(")");
				_builder.newLineIfNotEmpty();
				_builder.append("{");
				_builder.newLine();
				{
					
					// Maps each scope key of the shadow-events map to its member list.
					Functions.Function1<InterfaceScope, EList<EObject>> _function = new Functions.Function1<InterfaceScope, EList<EObject>>() {
						public EList<EObject> apply(final InterfaceScope it) {
							EList<EObject> _members = it.getMembers();
							return _members;
						}
					};
					// The member lists are concatenated and filtered to Event instances, so every
					// event of every mapped scope is visited, including events that have no
					// shadow.
					Iterable<Event> _filter = Iterables.<Event>filter(Iterables.<EObject>concat(IterableExtensions.<InterfaceScope, EList<EObject>>map(this._shadowEventExtensions.getShadowEventsByScope(varDef).keySet(), _function)), Event.class);
					for(final Event e : _filter) {
						{
							_builder.append("	");
							final Event outEvent = this._shadowEventExtensions.getShadowEvent(varDef, e);
							_builder.newLineIfNotEmpty();
							{
								// Events without a shadow counterpart produce no connect call.
								if ((outEvent != null)) {
									// For example, connect(value, &Sensor::sigA, this,
									// &M::ifaceSigB); the receiver is parent() when the variable
									// lives in a named scope and this otherwise.
									_builder.append("	");
									_builder.append(connect_or_disconnect, "	");
									_builder.append("(value, &");
									_builder.append(senderTypeName, "	");
									_builder.append("::");
									String _signalSlotName = this.qtNaming.signalSlotName(e);
									_builder.append(_signalSlotName, "	");
									_builder.append(", ");
									final boolean isNamedScope = this._sExecExtensions.isNamedScope(this._sExecExtensions.scope(varDef));
									if (isNamedScope) {
										String _parent = this.qtNaming.parent();
										_builder.append(_parent, "	");
									} else {
										_builder.append("this");
									}
									_builder.append(", &");
									// The slot is qualified by the module of the flow that owns
									// the shadow event, which may differ from the current flow,
									// followed by its scope's named-instance access.
									String _module = this.qtNaming.module(this._sExecExtensions.flow(outEvent));
									_builder.append(_module, "	");
									_builder.append("::");
									CharSequence _namedInstanceAccess = this.qtNaming.namedInstanceAccess(this._sExecExtensions.scope(outEvent));
									_builder.append(_namedInstanceAccess, "	");
									// Looks up the same shadow event as outEvent, using the same
									// arguments.
									String _signalSlotName_1 = this.qtNaming.signalSlotName(this._shadowEventExtensions.getShadowEvent(varDef, e));
									_builder.append(_signalSlotName_1, "	");
									_builder.append(");");
								}
							}
							_builder.newLineIfNotEmpty();
						}
					}
				}
				_builder.append("}");
				_builder.newLine();
			}
		}
		block = _builder;
		return block;
	}
	
	
	/**
	 * Declarations count as exposed if they are events needing an event flag, or if they are any
	 * non-event declaration. When at least one is exposed, the method emits the generated class,
	 * then a documented "I* getX();" prototype. Otherwise it emits only a C++ comment saying the
	 * class was omitted; for example, an interface whose only members are events that need no flag
	 * gets the comment.
	 */
	public CharSequence createNamedPublicScope(final InterfaceScope it) {
		CharSequence result = null;
		Functions.Function1<Declaration,Boolean> _function = new Functions.Function1<Declaration,Boolean>() {
			public Boolean apply(final Declaration d) {
				boolean _switchResult = false;
				boolean _matched = false;
				// The _matched flag emulates a type switch: Event takes the first case, and every
				// other declaration falls to the default of true.
				if (!_matched) {
					if (d instanceof Event) {
						_matched=true;
						_switchResult = QtEventDrivenInterfaceFunctions.this.qtExtensions.requiresEventFlag(((Event)d));
					}
				}
				if (!_matched) {
					_switchResult = true;
				}
				return Boolean.valueOf(_switchResult);
			}
		};
		final Iterable<Declaration> exposedDecls = IterableExtensions.<Declaration>filter(it.getDeclarations(), _function);
		boolean _isEmpty = IterableExtensions.isEmpty(exposedDecls);
		boolean _not = (!_isEmpty);
		if (_not) {
			StringConcatenation _builder = new StringConcatenation();
			// A fresh ClassDeclaration is filled by createInterface and rendered immediately, so
			// nothing carries over between scopes.
			final ClassDeclaration classDeclaration = new ClassDeclaration();
			CharSequence _generate = this.createInterface(it, classDeclaration).generate();
			_builder.append(_generate, "");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
			_builder.append("/*! Returns an instance of the interface class \'");
			String _interfaceName = this.qtNaming.interfaceName(it);
			_builder.append(_interfaceName, "");
			_builder.append("\'. */");
			_builder.newLineIfNotEmpty();
			String _interfaceName_1 = this.qtNaming.interfaceName(it);
			_builder.append(_interfaceName_1, "");
			_builder.append("* ");
			CharSequence _asGetter = this.qtNaming.asGetter(it);
			_builder.append(_asGetter, "");
			_builder.append("();");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
			result = _builder;
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("// class for statechart interface \'");
			String _interfaceName_2 = this.qtNaming.interfaceName(it);
			_builder_1.append(_interfaceName_2, "");
			_builder_1.append("\' would provide no members and was omitted.");
			_builder_1.newLineIfNotEmpty();
			_builder_1.newLine();
			result = _builder_1;
		}
		return result;
	}
	
	/**
	 * Dispatches on runtime type. The specific subtypes are tested before the generic Declaration
	 * overload so they do not fall into it, and null is rejected with an IllegalArgumentException
	 * that lists the argument.
	 */
	public CharSequence functionPrototypes(Declaration it) {
		if (it instanceof EventDefinition) {
			return _functionPrototypes((EventDefinition) it);
		} else if (it instanceof VariableDefinition) {
			return _functionPrototypes((VariableDefinition) it);
		} else if (it != null) {
			return _functionPrototypes(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
