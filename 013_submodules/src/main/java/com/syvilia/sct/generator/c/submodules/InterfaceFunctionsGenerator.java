/*
 * Builds C source text for a statechart's interface-facing functions: event raisers and getters,
 * variable getters and setters, static setters and their prototypes, and assign functions. Each
 * public method walks the scopes of an ExecutionFlow, appends a C signature built from the
 * injected naming and type helpers, and then appends a body. The prototype and definition variants
 * share one walker and differ only in the body they pass: the prototype variants pass a body that
 * is just ";". Setter bodies wrap the assignment between observer unsubscribe and subscribe calls,
 * so shadow-event subscriptions follow the variable's new value.
 */
package com.syvilia.sct.generator.c.submodules;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.FlowCode;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.extensions.EventNaming;
import com.syvilia.sct.generator.c.extensions.ExpressionsChecker;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.List;
import java.util.function.Function;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * One shared instance is used per injector. Its methods keep no state between calls; each call
 * builds a new StringConcatenation and reads only the injected helpers.
 */
@Singleton
public class InterfaceFunctionsGenerator {

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected EventCode _eventCode;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	@Extension
	protected ExpressionsChecker _expressionsChecker;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected TraceCode _traceCode;

	@Inject
	@Extension
	protected ShadowEventExtensions _shadowEventExtensions;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected EventNaming _eventNaming;

	@Inject
	@Extension
	protected GeneratorEntry entry;

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	/**
	 * Emits three groups for each interface scope, in this order: incoming event raisers, outgoing
	 * event accessors, and variable getters and setters. A blank line separates the groups, so a
	 * scope with no events still produces two empty lines.
	 */
	public CharSequence interfaceFunctions(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		Iterable<InterfaceScope> _interfaceScopes = this._sExecExtensions
				.getInterfaceScopes(it);
		for (final InterfaceScope scope : _interfaceScopes) {
			{
				List<EventDefinition> _incomingEvents = this._sExecExtensions
						.getIncomingEvents(scope);
				// Each incoming event yields exactly one raiser, taken directly from EventCode.
				for (final EventDefinition event : _incomingEvents) {
					CharSequence _interfaceIncomingEventRaiser = this._eventCode
							.interfaceIncomingEventRaiser(it, event);
					_builder.append(_interfaceIncomingEventRaiser);
					_builder.newLineIfNotEmpty();
				}
			}
			_builder.newLine();
			{
				Iterable<EventDefinition> _outgoingEvents = this._sExecExtensions
						.getOutgoingEvents(scope);
				for (final EventDefinition event_1 : _outgoingEvents) {
					{
						// The observable and plain-getter switches are checked separately, so one
						// event may get both kinds of accessor, only one, or none.
						boolean _useOutEventObservables = this._generatorPredicate
								.useOutEventObservables();
						if (_useOutEventObservables) {
							CharSequence _interfaceOutgoingEventObservableGetter = this._eventCode
									.interfaceOutgoingEventObservableGetter(it,
											event_1);
							_builder.append(_interfaceOutgoingEventObservableGetter);
							_builder.newLineIfNotEmpty();
						}
					}
					{
						boolean _useOutEventGetters = this._generatorPredicate
								.useOutEventGetters();
						if (_useOutEventGetters) {
							CharSequence _interfaceOutgoingEventGetter = this._eventCode
									.interfaceOutgoingEventGetter(it, event_1);
							_builder.append(_interfaceOutgoingEventGetter);
							_builder.newLineIfNotEmpty();
							{
								boolean _hasValue = this._sExecExtensions
										.hasValue(event_1);
								// The value getter is nested inside the plain-getter branch. If
								// out-event getters are switched off, valued events get no value
								// getter, even when observables are on.
								if (_hasValue) {
									CharSequence _interfaceOutgoingEventValueGetter = this._eventCode
											.interfaceOutgoingEventValueGetter(
													it, event_1);
									_builder.append(_interfaceOutgoingEventValueGetter);
									_builder.newLineIfNotEmpty();
								}
							}
						}
					}
				}
			}
			_builder.newLine();
			{
				Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions
						.getVariableDefinitions(scope);
				for (final VariableDefinition variable : _variableDefinitions) {
					{
						// The "const " prefix comes before the return type, so for an int it would
						// read "const int <getter>(...)" instead of "int <getter>(...)".
						boolean _isConstString = this._expressionsChecker
								.isConstString(variable);
						if (_isConstString) {
							_builder.append("const ");
						}
					}
					String _targetLanguageName = this._iCodegenTypeSystemAccess
							.getTargetLanguageName(variable.getTypeSpecifier());
					_builder.append(_targetLanguageName);
					_builder.append(" ");
					CharSequence _asGetter = this._naming.asGetter(variable);
					_builder.append(_asGetter);
					// The getter takes the handle as a const parameter, for example "int
					// <getter>(const <handleDecl>)", followed by the braced body from getterBody.
					_builder.append("(const ");
					String _scHandleDecl = this._naming.scHandleDecl(it);
					_builder.append(_scHandleDecl);
					_builder.append(")");
					_builder.newLineIfNotEmpty();
					CharSequence _terBody = this.getterBody(variable);
					_builder.append(_terBody);
					_builder.newLineIfNotEmpty();
					{
						// The then-branch is empty on purpose. Readonly variables get only a
						// getter here, and a public setter is produced only for variables that are
						// neither readonly nor const.
						boolean _isReadonly = variable.isReadonly();
						if (_isReadonly) {
						} else {
							boolean _isConst = variable.isConst();
							boolean _not = (!_isConst);
							if (_not) {
								_builder.append("void ");
								String _asSetter = this._naming
										.asSetter(variable);
								_builder.append(_asSetter);
								_builder.append("(");
								String _scHandleDecl_1 = this._naming
										.scHandleDecl(it);
								_builder.append(_scHandleDecl_1);
								_builder.append(", ");
								String _targetLanguageName_1 = this._iCodegenTypeSystemAccess
										.getTargetLanguageName(variable
												.getTypeSpecifier());
								_builder.append(_targetLanguageName_1);
								_builder.append(" value)");
								_builder.newLineIfNotEmpty();
								// The name "value" passed here must match the " value)" parameter
								// text written into the signature just above.
								CharSequence _setterBody = this.setterBody(
										variable, "value");
								_builder.append(_setterBody);
								_builder.newLineIfNotEmpty();
							}
						}
					}
				}
			}
		}
		return _builder;
	}

	/**
	 * Produces a braced body that returns the variable's access expression. For const variables,
	 * the flow code's unused-parameter statement for the handle comes first, before the return
	 * line.
	 */
	protected CharSequence getterBody(final VariableDefinition variable) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("{");
		_builder.newLine();
		{
			boolean _isConst = variable.isConst();
			if (_isConst) {
				_builder.append("	");
				CharSequence _unusedParam = this._flowCode
						.unusedParam(this._naming.scHandle());
				// The two-argument append indents every following line of a multi-line value with
				// a tab, so nested code stays aligned inside the braces.
				_builder.append(_unusedParam, "	");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append("	");
		_builder.append("return ");
		CharSequence _access = this._naming.access(variable);
		_builder.append(_access, "	");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The order of the body matters: optional trace line, then unsubscribe, then assignment, then
	 * subscribe. Both observer calls use the variable's access expression, so the unsubscribe must
	 * run before the assignment to act on the old value, and the subscribe after it to act on the
	 * new one.
	 */
	protected CharSequence setterBody(final VariableDefinition variable,
			final CharSequence value) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		// The trace helper receives the address expression of the setter parameter. A null result
		// means that no trace statement is written.
		final CharSequence traceCode = this._traceCode.traceCode(variable,
				"&value");
		_builder.newLineIfNotEmpty();
		{
			// When tracing gives null, only the indented empty line remains and the body goes on
			// with the observer handling.
			boolean _notEquals = (!Objects.equal(traceCode, null));
			if (_notEquals) {
				_builder.append("	");
				_builder.append(traceCode, "	");
				_builder.append(";");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append("	");
		CharSequence _observerHandler = this.observerHandler(variable,
				"unsubscribe");
		_builder.append(_observerHandler, "	");
		_builder.newLineIfNotEmpty();
		_builder.append("	");
		CharSequence _access = this._naming.access(variable);
		_builder.append(_access, "	");
		_builder.append(" = ");
		_builder.append(value, "	");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.append("	");
		CharSequence _observerHandler_1 = this.observerHandler(variable,
				"subscribe");
		_builder.append(_observerHandler_1, "	");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	/**
	 * Makes two passes over the scopes with opposite rules. Internal-scope variables that are
	 * neither readonly nor const get a static setter. Interface-scope variables get one only if
	 * they are readonly and not const, which covers the ones for which interfaceFunctions writes
	 * no public setter. The caller's body function supplies what follows each signature.
	 */
	protected CharSequence localVariableSetterDefs(final ExecutionFlow it,
			final Functions.Function2<VariableDefinition, CharSequence, CharSequence> body) {
		StringConcatenation _builder = new StringConcatenation();
		Iterable<InternalScope> _internalScopes = this._sExecExtensions
				.getInternalScopes(it);
		for (final InternalScope scope : _internalScopes) {
			Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions
					.getVariableDefinitions(scope);
			for (final VariableDefinition variable : _variableDefinitions) {
				{
					boolean _isReadonly = variable.isReadonly();
					if (_isReadonly) {
					} else {
						boolean _isConst = variable.isConst();
						boolean _not = (!_isConst);
						if (_not) {
							_builder.append("static void ");
							String _asSetter = this._naming.asSetter(variable);
							_builder.append(_asSetter);
							_builder.append("(");
							String _scHandleDecl = this._naming.scHandleDecl(it);
							_builder.append(_scHandleDecl);
							_builder.append(", ");
							String _targetLanguageName = this._iCodegenTypeSystemAccess
									.getTargetLanguageName(variable
											.getTypeSpecifier());
							_builder.append(_targetLanguageName);
							_builder.append(" value)");
							_builder.newLineIfNotEmpty();
							CharSequence _apply = body.apply(variable, "value");
							_builder.append(_apply);
							_builder.newLineIfNotEmpty();
						}
					}
				}
			}
		}
		Iterable<InterfaceScope> _interfaceScopes = this._sExecExtensions
				.getInterfaceScopes(it);
		for (final InterfaceScope scope_1 : _interfaceScopes) {
			Iterable<VariableDefinition> _variableDefinitions_1 = this._sExecExtensions
					.getVariableDefinitions(scope_1);
			for (final VariableDefinition variable_1 : _variableDefinitions_1) {
				{
					boolean _isReadonly_1 = variable_1.isReadonly();
					// This is the reverse of the internal pass: here only readonly, non-const
					// interface variables qualify.
					if (_isReadonly_1) {
						boolean _isConst_1 = variable_1.isConst();
						boolean _not_1 = (!_isConst_1);
						if (_not_1) {
							_builder.append("static void ");
							String _asSetter_1 = this._naming
									.asSetter(variable_1);
							_builder.append(_asSetter_1);
							_builder.append("(");
							String _scHandleDecl_1 = this._naming
									.scHandleDecl(it);
							_builder.append(_scHandleDecl_1);
							_builder.append(", ");
							String _targetLanguageName_1 = this._iCodegenTypeSystemAccess
									.getTargetLanguageName(variable_1
											.getTypeSpecifier());
							_builder.append(_targetLanguageName_1);
							_builder.append(" value)");
							_builder.newLineIfNotEmpty();
							CharSequence _apply_1 = body.apply(variable_1,
									"value");
							_builder.append(_apply_1);
							_builder.newLineIfNotEmpty();
						}
					}
				}
			}
		}
		return _builder;
	}

	/**
	 * With ";" as the body, each entry becomes a signature line with the semicolon on the next
	 * line, which forms a C prototype.
	 */
	public CharSequence localVariableSetterPrototypes(final ExecutionFlow it) {
		final Functions.Function2<VariableDefinition, CharSequence, CharSequence> _function = (
				VariableDefinition variable, CharSequence value) -> {
			return ";";
		};
		return this.localVariableSetterDefs(it, _function);
	}

	/**
	 * Uses the same scope walk and filters as the prototypes, with full setterBody definitions, so
	 * the prototypes and the definitions always match one to one.
	 */
	public CharSequence localVariableSetters(final ExecutionFlow it) {
		final Functions.Function2<VariableDefinition, CharSequence, CharSequence> _function = (
				VariableDefinition variable, CharSequence value) -> {
			return this.setterBody(variable, value);
		};
		return this.localVariableSetterDefs(it, _function);
	}

	/**
	 * Walks interface scopes first and then internal scopes, joined lazily by Iterables.concat,
	 * and keeps only the variables for which needsAssignMethod holds. Each assign function returns
	 * the variable's type and takes the handle plus a value of that same type.
	 */
	protected CharSequence reassignDefs(
			final ExecutionFlow it,
			final Function<VariableDefinition, CharSequence> body) {
		StringConcatenation _builder = new StringConcatenation();
		Iterable<InterfaceScope> _interfaceScopes = this._sExecExtensions
				.getInterfaceScopes(it);
		Iterable<InternalScope> _internalScopes = this._sExecExtensions
				.getInternalScopes(it);
		Iterable<StatechartScope> _plus = Iterables.<StatechartScope> concat(
				_interfaceScopes, _internalScopes);
		for (final StatechartScope scope : _plus) {
			Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions
					.getVariableDefinitions(scope);
			for (final VariableDefinition variable : _variableDefinitions) {
				boolean _needsAssignMethod = this._sExecExtensions
						.needsAssignMethod(variable);
				if (_needsAssignMethod) {
					_builder.append("static ");
					String _targetLanguageName = this._iCodegenTypeSystemAccess
							.getTargetLanguageName(variable.getTypeSpecifier());
					_builder.append(_targetLanguageName);
					_builder.append(" ");
					CharSequence _assign = this._naming.assign(variable);
					_builder.append(_assign);
					_builder.append("(");
					String _scHandleDecl = this._naming.scHandleDecl(it);
					_builder.append(_scHandleDecl);
					_builder.append(", ");
					String _targetLanguageName_1 = this._iCodegenTypeSystemAccess
							.getTargetLanguageName(variable.getTypeSpecifier());
					_builder.append(_targetLanguageName_1);
					_builder.append(" value)");
					_builder.newLineIfNotEmpty();
					// Unlike the setter walker, the body function gets only the variable; the
					// parameter name "value" is fixed in the signature text.
					CharSequence _apply = body.apply(variable);
					_builder.append(_apply);
					_builder.newLineIfNotEmpty();
				}
			}
		}
		return _builder;
	}

	/**
	 * Passes ";" as the body so that the same walk yields declarations that match
	 * reassignDeclarations.
	 */
	public CharSequence reassignPrototypes(final ExecutionFlow it) {
		final Function<VariableDefinition, CharSequence> _function = (
				VariableDefinition __) -> {
			return ";";
		};
		return this.reassignDefs(it, _function);
	}

	/**
	 * The assign body calls the variable's setter with the handle and value, then returns the
	 * access expression. The assign call therefore gives back the stored value, as a C assignment
	 * expression does, and any setter side effects such as tracing or observer updates still run.
	 */
	public CharSequence reassignDeclarations(final ExecutionFlow it) {
		final Function<VariableDefinition, CharSequence> _function = (
				VariableDefinition variable) -> {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("{");
			_builder.newLine();
			_builder.append("	");
			String _asSetter = this._naming.asSetter(variable);
			_builder.append(_asSetter, "	");
			_builder.append("(");
			String _scHandle = this._naming.scHandle();
			_builder.append(_scHandle, "	");
			_builder.append(", value);");
			_builder.newLineIfNotEmpty();
			_builder.append("	");
			_builder.append("return ");
			CharSequence _access = this._naming.access(variable);
			_builder.append(_access, "	");
			_builder.append(";");
			_builder.newLineIfNotEmpty();
			_builder.append("}");
			// Returns the text without a final newline; reassignDefs adds the line break after
			// appending it.
			return _builder.toString();
		};
		return this.reassignDefs(it, _function);
	}

	/**
	 * Returns empty text unless the variable needs shadow-event mapping. Otherwise it writes a
	 * block guarded by a non-null check on the variable's access, with one subscription call per
	 * event member of the scopes used as keys in the variable's shadow-event map. The method
	 * argument is glued into the function name, giving for example "..._subscribe" or
	 * "..._unsubscribe".
	 */
	protected CharSequence observerHandler(final VariableDefinition variable,
			final String method) {
		StringConcatenation _builder = new StringConcatenation();
		boolean _needsShadowEventMapping = this._shadowEventExtensions
				.needsShadowEventMapping(variable);
		if (_needsShadowEventMapping) {
			_builder.newLineIfNotEmpty();
			_builder.append("if(");
			CharSequence _access = this._naming.access(variable);
			_builder.append(_access);
			_builder.append(" != ");
			String _nULL_LITERAL = this._literals.NULL_LITERAL();
			_builder.append(_nULL_LITERAL);
			_builder.append(")");
			_builder.newLineIfNotEmpty();
			_builder.append("{");
			_builder.newLine();
			// Maps each key scope to its member list. The concat then flattens these lists and the
			// filter keeps only Event members, dropping variables and other members.
			final Functions.Function1<InterfaceScope, EList<EObject>> _function = (
					InterfaceScope scope) -> {
				return scope.getMembers();
			};
			Iterable<Event> _filter = Iterables
					.<Event> filter(
							Iterables.<EObject> concat(IterableExtensions
									.map(this._shadowEventExtensions
											.getShadowEventsByScope(variable)
											.keySet(), _function)), Event.class);
			for (final Event e : _filter) {
				{
					_builder.append("	");
					final Event outEvent = this._shadowEventExtensions
							.getShadowEvent(variable, e);
					_builder.newLineIfNotEmpty();
					_builder.append("	");
					{
						// Events that have no shadow event for this variable give only indented
						// empty lines and no call.
						boolean _notEquals = (!Objects.equal(outEvent, null));
						if (_notEquals) {
							// The call has the form
							// sc_single_subscription_observer<eventType>_<method>(&(<shadow
							// observable>), <observable getter of e>(<variable access>)), which
							// ties the shadow event to the observable reached through the
							// variable.
							_builder.append("sc_single_subscription_observer");
							String _eventType = this._eventNaming
									.eventType(outEvent);
							_builder.append(_eventType, "	");
							_builder.append("_");
							_builder.append(method, "	");
							_builder.append("(&(");
							CharSequence _accessObservable = this._naming
									.accessObservable(this._shadowEventExtensions
											.getShadowEvent(variable, e));
							_builder.append(_accessObservable, "	");
							_builder.append("), ");
							String _asObservableGetter = this._naming
									.asObservableGetter(e);
							_builder.append(_asObservableGetter, "	");
							_builder.append("(");
							CharSequence _access_1 = this._naming
									.access(variable);
							_builder.append(_access_1, "	");
							_builder.append("));");
						}
					}
					_builder.newLineIfNotEmpty();
				}
			}
			_builder.append("}");
			_builder.newLine();
		}
		return _builder;
	}
}
