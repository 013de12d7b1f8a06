/*
 * Generates C++ constructor definitions for Qt state machine classes. The module class takes a
 * QObject parent pointer, and each interface class takes a pointer to the module class as its
 * parent argument. Both definitions share one shape: qualified name, parameters, exception
 * specifier, " :", the generated initialisation list indented by a tab, then a braced body. Event
 * initialisers are added only when QtExtensions reports that the event needs one, and add routes
 * each declaration to the matching _add overload by runtime type.
 */
package com.syvilia.sct.generator.cpp.qt.providers;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.cpp.qt.QtExtensions;
import com.syvilia.sct.generator.cpp11.Cpp11ConstructorProvider;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class QtConstructorProvider extends Cpp11ConstructorProvider {
	
	@Inject @Extension protected QtExtensions _qtExtensions;

	/**
	 * For a module Light this yields "Light::Light(QObject *parent)", then the specifier and " :",
	 * with the initialisers on the next line. Appending with a tab indentation indents every line
	 * of a multi-line block, not only the first.
	 */
	public CharSequence constructorDefinition(ExecutionFlow it) {	
		final StringConcatenation builder = new StringConcatenation();
		String _module = _cppFileNaming.module(it);
		builder.append(_module);
		builder.append("::");
		String _module_1 = _cppFileNaming.module(it);
		builder.append(_module_1);
		builder.append("(QObject *parent)");
		CharSequence _propertyThrowsException = _cppSpecifiers.propertyThrowsException(it);
		builder.append(_propertyThrowsException);
		builder.append(" :");
		builder.newLineIfNotEmpty();
		builder.append("	");
		String _generate = this.generate(this.initialisationList(it));
		builder.append(_generate, "	");
		builder.newLineIfNotEmpty();
		builder.append("{");
		builder.newLine();
		builder.append("	");
		CharSequence _constructorBody = this.constructorBody(it);
		builder.append(_constructorBody, "	");
		builder.newLineIfNotEmpty();
		builder.append("}");
		builder.newLine();
		return builder;
	}
	
	
	/**
	 * Qualifies the nested interface class with the module name, for example
	 * Light::Iface::Iface(Light* <parentArgument>), where the parameter name comes from
	 * parentArgument.
	 */
	public CharSequence ifaceConstructorDefintion(ExecutionFlow it, StatechartScope iface) {
		final StringConcatenation builder = new StringConcatenation();
		String _module = _cppFileNaming.module(it);
		builder.append(_module);
		builder.append("::");
		String _interfaceName = _cppNaming.interfaceName(iface);
		builder.append(_interfaceName);
		builder.append("::");
		String _interfaceName_1 = _cppNaming.interfaceName(iface);
		builder.append(_interfaceName_1);
		builder.append("(");
		String _module_1 = _cppFileNaming.module(it);
		builder.append(_module_1);
		builder.append("* ");
		String _parentArgument = _cppNaming.parentArgument();
		builder.append(_parentArgument);
		builder.append(")");
		CharSequence _propertyThrowsException = _cppSpecifiers.propertyThrowsException(iface);
		builder.append(_propertyThrowsException);
		builder.append(" :");
		builder.newLineIfNotEmpty();
		builder.append("	");
		String _generate = this.generate(this.initialisationList(it, iface));
		builder.append(_generate, "	");
		builder.newLineIfNotEmpty();
		builder.append("{");
		builder.newLine();
		builder.append("	");
		CharSequence _constructorBody = this.constructorBody(it, iface);
		builder.append(_constructorBody, "	");
		builder.newLineIfNotEmpty();
		builder.append("}");
		builder.newLine();
		return builder;
	}
	
	@Override
	protected Object _add(List<Pair<String, String>> toInit, Event it) {
		// When requiresInitializer is false, nothing is added to toInit and null is returned, so
		// that event gets no initialiser entry.
		Object result = null;
		if(_qtExtensions.requiresInitializer(it)){
			result = super._add(toInit, it);
		}
		return result;
	}
	
	@XbaseGenerated
	public Object add(List<Pair<String, String>> toInit, Declaration it) {
		if (it instanceof VariableDefinition) {
			return _add(toInit, (VariableDefinition) it);
		}
		if (it instanceof Event) {
			return _add(toInit, (Event) it);
		}
		if (it != null) {
			return _add(toInit, it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{toInit, it}).toString());
	}
}
