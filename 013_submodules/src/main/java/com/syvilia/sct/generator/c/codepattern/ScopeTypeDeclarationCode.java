package com.syvilia.sct.generator.c.codepattern;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.extensions.EventNaming;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The struct type of a scope's data: a flag and a value for each event, the observable of an out event,
 * a member for each variable (constants are C constants). A scope without data has no type.
 */
public class ScopeTypeDeclarationCode {

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected CTypes _cTypes;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected EventNaming _eventNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected INamingService _iNamingService;

	/**
	 * Each declaration contributes zero or more member lines. Declarations that yield no text are
	 * skipped, so they leave no blank line in the struct.
	 */
	public CharSequence scopeTypeDecl(Scope it) {
		StringConcatenation members = new StringConcatenation();
		for (Declaration declaration : it.getDeclarations()) {
			CharSequence member = scopeTypeDeclMember(declaration);
			if (member != null && member.length() > 0) {
				members.append(member);
				members.newLineIfNotEmpty();
			}
		}
		// A scope with no members (only constants, or no declarations) gets no typedef at all, and
		// the caller receives an empty string.
		if (members.length() == 0) {
			return "";
		}
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*! Type of the data of the ");
		_builder.append(_sExecExtensions.scopeDescription(it));
		_builder.append(". */");
		_builder.newLineIfNotEmpty();
		_builder.append("typedef struct");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// The tab on the line above indents only the first member line. The indentation argument
		// indents every following line of the members too.
		_builder.append(members, "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("} ");
		_builder.append(_naming.type(it));
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	protected CharSequence _scopeTypeDeclMember(Declaration it) {
		return "";
	}

	/**
	 * A time event gets only its raised flag, never a value or an observable.
	 */
	protected CharSequence _scopeTypeDeclMember(TimeEvent it) {
		return _cTypes.sc_bool().fqName() + " " + _naming.eventRaisedFlag(it) + ";";
	}

	protected CharSequence _scopeTypeDeclMember(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_cTypes.sc_bool().fqName());
		_builder.append(" ");
		_builder.append(_naming.eventRaisedFlag(it));
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		if (_sExecExtensions.hasValue(it)) {
			_builder.append(_iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()));
			_builder.append(" ");
			_builder.append(_naming.eventValueVariable(it));
			_builder.append(";");
			_builder.newLineIfNotEmpty();
		}
		// The observable's type is sc_observable plus the event's value suffix. An sc_integer
		// event gives sc_observable_sc_integer; an event without value gives plain sc_observable.
		if (_generatorPredicate.needsObservable(it)) {
			_builder.append("sc_observable");
			_builder.append(_eventNaming.eventType(it));
			_builder.append(" ");
			_builder.append(_naming.observable(it));
			_builder.append(";");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	protected CharSequence _scopeTypeDeclMember(Property it) {
		// Constants get no member here, since they are emitted as C constants.
		if (it.isConst()) {
			return "";
		}
		return _iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()) + " "
				+ _iNamingService.asEscapedIdentifier(it.getName()) + ";";
	}

	public CharSequence scopeTypeDeclMember(Declaration it) {
		// The specific types are tested first, so a TimeEvent is never handled by the Event
		// overload. Any other declaration falls to the empty default.
		if (it instanceof TimeEvent) {
			return _scopeTypeDeclMember((TimeEvent) it);
		} else if (it instanceof Event) {
			return _scopeTypeDeclMember((Event) it);
		} else if (it instanceof Property) {
			return _scopeTypeDeclMember((Property) it);
		} else if (it != null) {
			return _scopeTypeDeclMember(it);
		} else {
			// A null declaration is rejected here rather than yielding an empty member.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
		}
	}
}
