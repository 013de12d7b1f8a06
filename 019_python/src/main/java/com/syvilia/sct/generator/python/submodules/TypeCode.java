/*
 * Renders model declarations as Python source text. A complex type becomes a Python class whose
 * __init__ takes one parameter per property. The body of __init__ holds the code of every feature,
 * each rendered by calling toCode again. Events become flags reset to False, and properties copy
 * their constructor argument into an attribute of the same name. toCode picks the renderer from
 * the runtime class of the declaration.
 */
package com.syvilia.sct.generator.python.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class TypeCode {

	@Inject
	@Extension
	private ICodegenTypeSystemAccess codegenTypeSystemAccess;

	@Inject
	@Extension
	private Naming naming;

	@Inject
	@Extension
	private SExecExtensions sExecExtensions;

	/**
	 * For properties a and b and an event e, as Naming names them, this yields "def __init__(self,
	 * a, b):" followed by the lines self.a = a, self.b = b and self.e = False.
	 */
	protected CharSequence _toCode(ComplexType complexType) {
		StringConcatenation builder = new StringConcatenation();
		builder.append("class ");
		String _targetLanguageName = this.codegenTypeSystemAccess.getTargetLanguageName(complexType);
		builder.append(_targetLanguageName);
		builder.append(":");
		builder.newLineIfNotEmpty();
		builder.append("\t");
		builder.append("\"\"\"Implementation of internal scope.");
		builder.newLine();
		builder.append("\t");
		builder.append("\"\"\"");
		builder.newLine();
		builder.append("\t");
		builder.newLine();
		builder.append("\t");
		builder.append("def __init__(self");
		// Only properties become parameters; events are set inside the body and take no argument,
		// so the body can hold more lines than there are parameters.
		Iterable<Property> properties = Iterables.<Property>filter(complexType.getFeatures(), Property.class);
		for (final Property prop : properties) {
			builder.append(", ");
			String _identifier = this.naming.identifier(prop);
			builder.append(_identifier, "\t");
		}
		builder.append("):");
		builder.newLineIfNotEmpty();
		builder.append("\t\t");
		final Functions.Function1<Declaration, CharSequence> _function = new Functions.Function1<Declaration, CharSequence>() {
			@Override
			public CharSequence apply(final Declaration declaration) {
				return TypeCode.this.toCode(declaration);
			}
		};
		// join adds no separator because each feature's text already ends in a line break; the
		// "\t\t" indentation passed to append indents every following line, so the whole body
		// stays inside __init__.
		String _join = IterableExtensions.join(
				ListExtensions.<Declaration, CharSequence>map(complexType.getFeatures(), _function));
		builder.append(_join, "\t\t");
		builder.newLineIfNotEmpty();
		builder.newLine();
		return builder;
	}

	protected CharSequence _toCode(final Event event) {
		StringConcatenation builder = new StringConcatenation();
		builder.append("self.");
		String _identifier = this.naming.identifier(event);
		builder.append(_identifier);
		builder.append(" = False");
		builder.newLineIfNotEmpty();
		// The value attribute starts as None and is emitted only for events that carry a value.
		boolean _hasValue = this.sExecExtensions.hasValue(event);
		if (_hasValue) {
			builder.append("self.");
			String _valueIdentifier = this.naming.getValueIdentifier(event);
			builder.append(_valueIdentifier);
			builder.append(" = None");
			builder.newLineIfNotEmpty();
		}
		return builder;
	}

	protected CharSequence _toCode(final Property prop) {
		StringConcatenation builder = new StringConcatenation();
		builder.append("self.");
		String _identifier = this.naming.identifier(prop);
		builder.append(_identifier);
		builder.append(" = ");
		// The same identifier appears on both sides, so it has to match the __init__ parameter
		// name that the class renderer emits for this property.
		String _identifier_1 = this.naming.identifier(prop);
		builder.append(_identifier_1);
		builder.newLineIfNotEmpty();
		return builder;
	}

	@XbaseGenerated
	public CharSequence toCode(final Declaration it) {
		if (it instanceof ComplexType) {
			return _toCode((ComplexType) it);
		} else if (it instanceof Event) {
			return _toCode((Event) it);
		} else if (it instanceof Property) {
			return _toCode((Property) it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
		}
	}
}
