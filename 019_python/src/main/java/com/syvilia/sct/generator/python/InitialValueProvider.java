/*
 * Produces Python source text for a variable's initial value, chosen by the runtime kind of the
 * given value object and by the type. The public initialValue dispatches to one of three
 * overloads. Boolean values give "False", and other non-null values give "None". A null value
 * gives either an event-buffer constructor call or "None".
 */
package com.syvilia.sct.generator.python;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class InitialValueProvider {

	@Inject @Extension
	private EventBuffer eventBuffer;
	
	@Inject
	@Extension
	private ICodegenTypeSystemAccess codegenTypeSystemAccess;
	
	/**
	 * For a null value, an event-buffer type becomes a constructor call on self with one nested
	 * constructor call per Property feature, each on its own tab-indented line. With buffer type
	 * name B and properties of types P and Q this yields "self.B(", "\tself.P(),", "\tself.Q()",
	 * then ")". appendImmediate puts the ", " separator at the end of the previous line, before
	 * its newline.
	 */
	protected CharSequence _initialValue(final Void e, final Type t) {
		CharSequence result = null;
		boolean _isEventBuffer = eventBuffer.isEventBuffer(t);
		if (_isEventBuffer) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("self.");
			String _targetLanguageName = codegenTypeSystemAccess.getTargetLanguageName(t);
			_builder.append(_targetLanguageName);
			_builder.append("(");
			_builder.newLineIfNotEmpty();
			{
				Iterable<Property> _filter = Iterables.<Property>filter(eventBuffer.features(t), Property.class);
				boolean _hasElements = false;
				for(final Property p : _filter) {
					if (!_hasElements) {
						_hasElements = true;
					} else {
						_builder.appendImmediate(", ", "	");
					}
					_builder.append("	");
					_builder.append("self.");
					String _targetLanguageName_1 = codegenTypeSystemAccess.getTargetLanguageName(p.getType());
					_builder.append(_targetLanguageName_1, "	");
					_builder.append("()");
					_builder.newLineIfNotEmpty();
				}
			}
			_builder.append(")");
			result = _builder.toString();
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("None");
			result = _builder_1;
		}
		return result;
	}

	protected CharSequence _initialValue(final Object e, final Type t) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("None");
		return _builder;
	}

	protected CharSequence _initialValue(final Boolean e, final Type t) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("False");
		return _builder;
	}
	
	@XbaseGenerated
	public CharSequence initialValue(final Object e, final Type t) {
		// Boolean is tested before null and before the general case, so booleans never fall
		// through to the "None" overload.
		if(e instanceof Boolean) {
			return _initialValue((Boolean) e, t);
		} else if(e == null) {
			return _initialValue((Void) null, t);
		} else if(e != null) {
			return _initialValue(e, t);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(e, t).toString());
		}
	}
}
