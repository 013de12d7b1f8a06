/*
 * Builds the type-model members a generated state machine uses for each event: a boolean raised
 * flag, an optional value variable and a raise operation, all added to the class of the event's
 * scope. Each define method creates a member with TypeBuilder, configures it in an
 * operator_doubleArrow block (documentation, visibility, initial value, declaration code through
 * GeneratorAssignment), then appends it to that scope class's features. Lookup methods find
 * members again by comparing names from the same helpers (identifier plus "Raised" or "Value"), so
 * definition and lookup must share those helpers. The public dispatch methods at the end pick an
 * underscored overload by the argument's runtime type.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class StatemachineEvents {
    /**
     * Collaborators are injected and used as extensions, so their methods supply type building,
     * scope lookup, naming, documentation and declaration-code generation for the methods below.
     */
    @Inject
    @Extension
    protected TypeBuilder _typeBuilder;

    @Inject
    @Extension
    protected StatemachineClass _statemachineClass;

    @Inject
    @Extension
    protected SExecExtensions _sExecExtensions;

    @Inject
    @Extension
    protected NamedInterfaceClasses _namedInterfaceClasses;

    @Inject
    @Extension
    protected GeneratorAssignment _generatorAssignment;

    @Inject
    @Extension
    protected IVariableCode _iVariableCode;

    @Inject
    @Extension
    protected INamingService _iNamingService;

    @Inject
    @Extension
    protected Documentation _documentation;

    @Inject
    @Extension
    protected ExpressionBuilder _expressionBuilder;

    @Inject
    @Extension
    protected ITypeValueProvider _iTypeValueProvider;

    @Inject
    @Extension
    protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

    @Inject
    @Extension
    protected EventQueue _eventQueue;

    @Inject
    @Extension
    protected RunCycleMethod _runCycleMethod;

    @Inject
    @Extension
    protected EventQueueExtension _eventQueueExtension;

    @Inject
    @Extension
    protected OriginTracing _originTracing;

    /**
     * Supplies the raised-flag and value members that defineEventVariables and activateEventCode
     * use, rather than the members built by defineRaisedFlag and defineEventValueVariable in this
     * class.
     */
    @Inject
    @Extension
    protected EventMembers _eventMembers;

    /**
     * The property name comes from eventRaisedFlag, so an event whose identifier is ping yields
     * pingRaised.
     */
    protected Property defineRaisedFlag(final EventDefinition e) {
        final Property property = this._typeBuilder._variable(this.eventRaisedFlag(e), this._typeBuilder._boolean());
        // Tracing the origin to e lets origin-based lookups map the flag back to its event. The
        // initial value false keeps the event inactive until a raise method sets it.
        final Procedure1<Property> _function = (Property it) -> {
            this._originTracing.traceOrigin(it, e);
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("Indicates event \'");
            String _name = e.getName();
            _builder.append(_name);
            _builder.append("\' of ");
            CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
            _builder.append(_scopeDescription);
            _builder.append(" is active.");
            this._documentation.documentation(it, _builder.toString());
            this._typeBuilder._private(it);
            it.setInitialValue(this._expressionBuilder._false());
            this._generatorAssignment.generateDeclarationWith(it, () -> this._iVariableCode.variableDeclarationCode(it));
        };
        // operator_doubleArrow runs the block on the property and returns that same property, so
        // member is the configured flag.
        final Property member = ObjectExtensions.<Property> operator_doubleArrow(property, _function);
        // Each call appends a new feature to the scope class, so call it once per event, because
        // name lookups return only the first match.
        final ComplexType scopeClass = this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e));
        final EList<Declaration> features = scopeClass.getFeatures();
        features.add(member);
        return member;
    }

    protected Property defineEventValueVariable(final EventDefinition e) {
        // The type specifier is copied because an EMF containment reference can hold an object in
        // only one place, and assigning the original would remove it from the event definition.
        final Property property = this._typeBuilder._variable(this.eventValueVariable(e), EcoreUtil.<TypeSpecifier> copy(e.getTypeSpecifier()));
        final Procedure1<Property> _function = (Property it) -> {
            // The initial value is the type's default from ITypeValueProvider, so the variable
            // holds a defined value before the event is first raised.
            it.setInitialValue(this._expressionBuilder._value(this._iTypeValueProvider.defaultValue(it.getTypeSpecifier().getType())));
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("Value of event \'");
            String _name = e.getName();
            _builder.append(_name);
            _builder.append("\' of ");
            CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
            _builder.append(_scopeDescription);
            _builder.append(".");
            this._documentation.documentation(it, _builder.toString());
            this._typeBuilder._private(it);
            this._generatorAssignment.generateDeclarationWith(it, () -> this._iVariableCode.variableDeclarationCode(it));
        };
        final Property member = ObjectExtensions.<Property> operator_doubleArrow(property, _function);
        final ComplexType scopeClass = this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e));
        final EList<Declaration> features = scopeClass.getFeatures();
        features.add(member);
        return member;
    }

    /**
     * Matches a feature named after either the origin of e or e itself, so a declaration derived
     * from the event still finds the event's value variable. head returns null when nothing
     * matches.
     */
    protected Declaration _getEventValueVariableForEvent(final Declaration e, final ComplexType smClass) {
        final Function1<Declaration, Boolean> _function = (Declaration it) -> {
            return Boolean.valueOf((Objects.equals(it.getName(), this.eventValueVariable(this._originTracing.origin(e))) || Objects.equals(it.getName(), this.eventValueVariable(e))));
        };
        return IterableExtensions.<Declaration> head(IterableExtensions.<Declaration> filter(smClass.getFeatures(), _function));
    }

    /**
     * Fallback for any non-Declaration argument; no value variable is looked up.
     */
    protected Declaration _getEventValueVariableForEvent(final Object e, final ComplexType smClass) {
        return null;
    }

    /**
     * Defines the event's variables before the raise operation, then makes the operation public so
     * outside code can raise the in event.
     */
    protected Operation defineInEventAccessors(final EventDefinition e) {
        Operation _xblockexpression = null;
        {
            this.defineEventVariables(e);
            final Operation raiseMethod = this.defineRaiseMethod(e);
            final Procedure1<Operation> _function = (Operation it) -> {
                this._typeBuilder._public(it);
            };
            _xblockexpression = ObjectExtensions.<Operation> operator_doubleArrow(raiseMethod, _function);
        }
        return _xblockexpression;
    }

    /**
     * Same steps as defineInEventAccessors, but the raise operation stays private, so only the
     * generated class itself can raise the event.
     */
    protected Operation defineShadowEventAccessors(final EventDefinition e) {
        Operation _xblockexpression = null;
        {
            this.defineEventVariables(e);
            final Operation raiseMethod = this.defineRaiseMethod(e);
            final Procedure1<Operation> _function = (Operation it) -> {
                this._typeBuilder._private(it);
            };
            _xblockexpression = ObjectExtensions.<Operation> operator_doubleArrow(raiseMethod, _function);
        }
        return _xblockexpression;
    }

    /**
     * Always creates the raised flag. It returns only the value member, or null when the event
     * carries no value. Declaration code is assigned again here for the members that EventMembers
     * returns.
     */
    protected Property defineEventVariables(final EventDefinition e) {
        Property _xblockexpression = null;
        {
            final Property variable = this._eventMembers.defineEventRaisedFlag(e);
            final Procedure1<Property> _function = (Property it) -> {
                this._generatorAssignment.generateDeclarationWith(it, () -> this._iVariableCode.variableDeclarationCode(it));
            };
            ObjectExtensions.<Property> operator_doubleArrow(variable, _function);
            Property value = null;
            final boolean hasValue = this._sExecExtensions.hasValue(e);
            if (hasValue) {
                final Property property = this._eventMembers.defineEventValueMember(e);
                final Procedure1<Property> _function_1 = (Property it) -> {
                    this._generatorAssignment.generateDeclarationWith(it, () -> this._iVariableCode.variableDeclarationCode(it));
                };
                value = ObjectExtensions.<Property> operator_doubleArrow(property, _function_1);
            }
            _xblockexpression = value;
        }
        return _xblockexpression;
    }

    /**
     * Builds a void operation named by asRaiser, for example raisePing. It takes one parameter,
     * named by asParameter (ping_) with a copied type specifier, only when the event has a value.
     * The operation is then appended to the scope class.
     */
    protected Operation defineRaiseMethod(final EventDefinition e) {
        final Operation op = this._typeBuilder._op(this.asRaiser(e), this._typeBuilder._void());
        final Procedure1<Operation> _function = (Operation it) -> {
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("Raises the in event \'");
            String _name = e.getName();
            _builder.append(_name);
            _builder.append("\' of ");
            CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
            _builder.append(_scopeDescription);
            _builder.append(".");
            this._documentation.documentation(it, _builder.toString());
            final boolean hasValue = this._sExecExtensions.hasValue(e);
            if (hasValue) {
                this._typeBuilder._param(it, this.asParameter(e), EcoreUtil.<TypeSpecifier> copy(e.getTypeSpecifier()));
            }
        };
        final Operation method = ObjectExtensions.<Operation> operator_doubleArrow(op, _function);
        final ComplexType scopeClass = this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e));
        final EList<Declaration> features = scopeClass.getFeatures();
        features.add(method);
        return method;
    }

    /**
     * Finds the raised flag in the given class by comparing each feature name with
     * eventRaisedFlag(e), for example pingRaised. Returns null when there is none.
     */
    public Declaration getStatemachineEvent(final Event e, final ComplexType smClass) {
        final Function1<Declaration, Boolean> _function = (Declaration it) -> {
            String _name = it.getName();
            String _eventRaisedFlag = this.eventRaisedFlag(e);
            return Boolean.valueOf(Objects.equals(_name, _eventRaisedFlag));
        };
        return IterableExtensions.<Declaration> head(IterableExtensions.<Declaration> filter(smClass.getFeatures(), _function));
    }

    /**
     * Compares features with the event's plain name, not the raised-flag name, so it finds a
     * member named exactly like the event in its scope class, or null.
     */
    public Declaration getStatemachineEvent(final EventDefinition e) {
        final Function1<Declaration, Boolean> _function = (Declaration it) -> {
            String _name = it.getName();
            String _name_1 = e.getName();
            return Boolean.valueOf(Objects.equals(_name, _name_1));
        };
        final Iterable<Declaration> features = IterableExtensions.<Declaration> filter(this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e)).getFeatures(), _function);
        return IterableExtensions.<Declaration> head(features);
    }

    /**
     * Emits the assignment of the value member before setting the raised flag. For a valued event
     * ping this gives two lines: "<value member> = ping_;" and "<flag member> = true;".
     */
    protected CharSequence activateEventCode(final EventDefinition e) {
        StringConcatenation _builder = new StringConcatenation();
        final boolean hasValue = this._sExecExtensions.hasValue(e);
        // Without a value only the flag line is written, because no parameter exists to copy.
        if (hasValue) {
            String _name = this._eventMembers.eventValueMemberType(e).getName();
            _builder.append(_name);
            _builder.append(" = ");
            String _asParameter = this.asParameter(e);
            _builder.append(_asParameter);
            _builder.append(";");
            _builder.newLineIfNotEmpty();
        }
        String _name_1 = this._eventMembers.eventRaisedFlagType(e).getName();
        _builder.append(_name_1);
        _builder.append(" = true;");
        _builder.newLineIfNotEmpty();
        return _builder;
    }

    /**
     * Appends "Raised" to the naming service's identifier for the event name.
     */
    public String eventRaisedFlag(final Event it) {
        return this.raised(this._iNamingService.asIdentifier(it.getName()));
    }

    /**
     * Appends "Value" to the identifier of the declaration's name, for example pingValue.
     */
    protected String _eventValueVariable(final Declaration it) {
        return this.value(this._iNamingService.asIdentifier(it.getName()));
    }

    /**
     * Any non-Declaration object has no value-variable name and yields null.
     */
    protected String _eventValueVariable(final Object it) {
        return null;
    }

    /**
     * A null argument is routed here by eventValueVariable and also yields null rather than an
     * exception.
     */
    protected String _eventValueVariable(final Void it) {
        return null;
    }

    /**
     * Capitalises the identifier's first letter and prefixes "raise": ping becomes raisePing.
     */
    public String asRaiser(final EventDefinition it) {
        String _xblockexpression = null;
        {
            final String event = StringExtensions.toFirstUpper(this._iNamingService.asIdentifier(it.getName()));
            _xblockexpression = ("raise" + event);
        }
        return _xblockexpression;
    }

    /**
     * Delegates through the dispatcher with the event's name, so events and plain strings produce
     * the same parameter name.
     */
    protected String _asParameter(final EventDefinition it) {
        return this.asParameter(it.getName());
    }

    /**
     * Appends an underscore to the identifier, so ping becomes ping_. This keeps the parameter
     * name apart from the members named pingRaised and pingValue.
     */
    protected String _asParameter(final String it) {
        String _asIdentifier = this._iNamingService.asIdentifier(it);
        return (_asIdentifier + "_");
    }

    /**
     * Builds the parameter declaration text for a raise signature. A valued event of a type whose
     * target-language name is long gives "long ping_". Without a value, the type of the first
     * meta-feature property is used if hasMetaValue holds. Otherwise the result is the empty
     * string.
     */
    public String valueParams(final EventDefinition it) {
        String _xblockexpression = null;
        {
            String result = null;
            boolean _hasValue = this._sExecExtensions.hasValue(it);
            if (_hasValue) {
                String _name = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
                String _plus = (_name + " ");
                String _asParameter = this.asParameter(it);
                result = (_plus + _asParameter);
            } else {
                String metaResult = null;
                boolean _hasMetaValue = this._sExecExtensions.hasMetaValue(it);
                if (_hasMetaValue) {
                    String _name_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(this.getMetaValue(it));
                    String _plus_1 = (_name_1 + " ");
                    String _asParameter_1 = this.asParameter(it);
                    metaResult = (_plus_1 + _asParameter_1);
                } else {
                    metaResult = "";
                }
                result = metaResult;
            }
            _xblockexpression = result;
        }
        return _xblockexpression;
    }

    /**
     * Takes the first Property among the meta features. head yields null when there is none, so
     * callers must make sure such a property exists before calling.
     */
    public TypeSpecifier getMetaValue(final EventDefinition e) {
        final Property prop = IterableExtensions.<Property> head(Iterables.<Property> filter(e.getMetaFeatures(), Property.class));
        return prop.getTypeSpecifier();
    }

    /**
     * A variable is accessed through its escaped identifier, without any suffix.
     */
    protected CharSequence _localAccess(final VariableDefinition it) {
        StringConcatenation _builder = new StringConcatenation();
        String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(it.getName());
        _builder.append(_asEscapedIdentifier);
        return _builder;
    }

    /**
     * An event is accessed through its raised flag, giving the same name that eventRaisedFlag
     * produces.
     */
    protected CharSequence _localAccess(final Event it) {
        StringConcatenation _builder = new StringConcatenation();
        String _raised = this.raised(this._iNamingService.asIdentifier(it.getName()));
        _builder.append(_raised);
        return _builder;
    }

    /**
     * An event's value is accessed through the identifier plus "Value", matching
     * _eventValueVariable.
     */
    protected CharSequence _localValueAccess(final Event it) {
        StringConcatenation _builder = new StringConcatenation();
        String _value = this.value(this._iNamingService.asIdentifier(it.getName()));
        _builder.append(_value);
        return _builder;
    }

    /**
     * Any other non-null object has no value access and produces empty text.
     */
    protected CharSequence _localValueAccess(final EObject it) {
        StringConcatenation _builder = new StringConcatenation();
        return _builder;
    }

    /**
     * Suffix used for every value-variable name, for example ping becomes pingValue.
     */
    public String value(final CharSequence it) {
        return (it + "Value");
    }

    /**
     * Suffix used for every raised-flag name, for example ping becomes pingRaised.
     */
    public String raised(final CharSequence it) {
        return (it + "Raised");
    }

    /**
     * Produces empty text for any queue, context, event and value code, so this class adds no
     * queueing statements.
     */
    public CharSequence queueEventCode(final Property queue, final Declaration context, final Event e, final String valueCode) {
        StringConcatenation _builder = new StringConcatenation();
        return _builder;
    }

    /**
     * Routes Declarations to the name-matching overload and any other non-null object to the
     * overload that returns null. A null argument throws IllegalArgumentException listing both
     * arguments.
     */
    @XbaseGenerated
    public Declaration getEventValueVariableForEvent(final Object e, final ComplexType smClass) {
        if (e instanceof Declaration) {
            return _getEventValueVariableForEvent((Declaration) e, smClass);
        } else if (e != null) {
            return _getEventValueVariableForEvent(e, smClass);
        } else {
            throw new IllegalArgumentException("Unhandled parameter types: " +
                    Arrays.<Object> asList(e, smClass).toString());
        }
    }

    /**
     * Unlike the other dispatchers, null does not throw here. It reaches the Void overload and
     * returns null.
     */
    @XbaseGenerated
    public String eventValueVariable(final Object it) {
        if (it instanceof Declaration) {
            return _eventValueVariable((Declaration) it);
        } else if (it == null) {
            return _eventValueVariable((Void) null);
        } else {
            return _eventValueVariable(it);
        }
    }

    /**
     * Accepts only an EventDefinition or a String. Any other type, including null, throws
     * IllegalArgumentException.
     */
    @XbaseGenerated
    public String asParameter(final Object it) {
        if (it instanceof EventDefinition) {
            return _asParameter((EventDefinition) it);
        } else if (it instanceof String) {
            return _asParameter((String) it);
        } else {
            throw new IllegalArgumentException("Unhandled parameter types: " +
                    Arrays.<Object> asList(it).toString());
        }
    }

    /**
     * Only variable definitions and events have a local access. Any other TypedDeclaration, or
     * null, throws.
     */
    @XbaseGenerated
    public CharSequence localAccess(final TypedDeclaration it) {
        if (it instanceof VariableDefinition) {
            return _localAccess((VariableDefinition) it);
        } else if (it instanceof Event) {
            return _localAccess((Event) it);
        } else {
            throw new IllegalArgumentException("Unhandled parameter types: " +
                    Arrays.<Object> asList(it).toString());
        }
    }

    /**
     * Events are checked first. Any other non-null EObject gives empty text, and null throws
     * IllegalArgumentException.
     */
    @XbaseGenerated
    public CharSequence localValueAccess(final EObject it) {
        if (it instanceof Event) {
            return _localValueAccess((Event) it);
        } else if (it != null) {
            return _localValueAccess(it);
        } else {
            throw new IllegalArgumentException("Unhandled parameter types: " +
                    Arrays.<Object> asList(it).toString());
        }
    }
}
