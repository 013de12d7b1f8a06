/*
 * Holds the two annotation names that mark code-model members as Qt signals or slots, the ones
 * QtCodeModelBuilder applies. isSignal and isSlot are true exactly when the element has an
 * annotation of that type.
 */
package com.syvilia.sct.generator.cpp.qt.codemodel;

import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;

public class QtMemberTypeAnnotations {

	public static String SIGNAL_ANNOTATION = "__signal__";
	public static String SLOT_ANNOTATION = "__slot__";

	public boolean isSignal(AnnotatableElement it){
		Annotation annotationOfType = it.getAnnotationOfType(SIGNAL_ANNOTATION);
		if(annotationOfType != null){
			return true;
		}
		return false;
	}
	
	public boolean isSlot(AnnotatableElement it){
		Annotation annotationOfType = it.getAnnotationOfType(SLOT_ANNOTATION);
		if(annotationOfType != null){
			return true;
		}
		return false;
	}

}
