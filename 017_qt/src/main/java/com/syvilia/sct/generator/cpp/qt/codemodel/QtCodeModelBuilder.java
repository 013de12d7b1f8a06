/*
 * Tags code-model elements as Qt signals or slots through the injected TypeBuilder, using the
 * annotation names from QtMemberTypeAnnotations; each method returns what _annotate returns, typed
 * as its input, so calls can be nested.
 */
package com.syvilia.sct.generator.cpp.qt.codemodel;

import com.google.inject.Inject;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.TypeBuilder;

import org.eclipse.xtext.xbase.lib.Extension;

public class QtCodeModelBuilder {

	@Inject @Extension
	protected TypeBuilder _typeBuilder;
	
	public <T extends AnnotatableElement> T _signal(T mem){
		return _typeBuilder._annotate(mem, QtMemberTypeAnnotations.SIGNAL_ANNOTATION);
	}
	
	public <T extends AnnotatableElement> T _slot(T mem){
		return _typeBuilder._annotate(mem, QtMemberTypeAnnotations.SLOT_ANNOTATION);
	}

	
}
