package com.syvilia.sct.generator.cpp11.codepattern;

import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.google.inject.Inject;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * A code pattern for enumerations of the code model: an <code>enum class</code>, whose enumerators are
 * named with its name (<code>State::main_region_On</code>), so that they do not clash with the other
 * members of the class that holds it.
 */
public class EnumClassCode implements IEnumCode {

	@Inject
	@Extension
	protected DoxygenComment _doxygenComment;

	@Override
	public CharSequence enumerationCode(EnumerationType it) {
		return enumerationClassCode(it);
	}

	public CharSequence enumerationClassCode(EnumerationType it) {
		StringConcatenation _builder = new StringConcatenation();
		// The enumeration's Doxygen comment, if any, comes before its declaration.
		_builder.append(_doxygenComment.codeComment(it));
		_builder.append("enum class " + it.getName());
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		for (Enumerator enumerator : it.getEnumerator()) {
			// Every enumerator but the last gets a comma. The index lookup runs for each
			// enumerator, so the cost grows with the square of their number.
			_builder.append("\t" + enumerator.getName() + (it.getEnumerator().indexOf(enumerator) < it.getEnumerator().size() - 1 ? "," : ""));
			_builder.newLineIfNotEmpty();
		}
		_builder.append("};");
		_builder.newLine();
		return _builder;
	}
}
