/*
 * Builds the C++ constructor definition for a Qt event-driven state machine class, whose
 * constructor takes a QObject parent pointer. The initialiser list comes from the overridden
 * initialisationList, and the body comes from the inherited constructorBody.
 */
package com.syvilia.sct.generator.cpp.qt.providers.eventdriven;

import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Pair;
import com.syvilia.sct.generator.cpp.providers.eventdriven.EventDrivenConstructorProvider;
import com.syvilia.sct.model.sexec.ExecutionFlow;

public class QtEventDrivenConstructorProvider extends EventDrivenConstructorProvider {

	public CharSequence constructorDefinition(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		String _module = _cppNaming.module(it);
		_builder.append(_module);
		_builder.append("::");
		String _module_1 = _cppNaming.module(it);
		_builder.append(_module_1);
		_builder.append("(QObject *parent) ");
		// Dispatches to the override below, so the emitted list starts with QObject(parent).
		String _generate = generate(initialisationList(it));
		_builder.append(_generate);
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		CharSequence _constructorBody = constructorBody(it);
		// The tab indent argument indents every line of a multi-line body, not just the first.
		_builder.append(_constructorBody, "	");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}
	
	@Override
	protected List<Pair<String, String>> initialisationList(ExecutionFlow it) {
		List<Pair<String, String>> toInit = super.initialisationList(it);
		// Inserting at index 0 lists the base-class initialiser ahead of the inherited member
		// initialisers.
		toInit.add(0, pair("QObject", "parent"));
		return toInit;
	}

}
