/*
 * Looks up a statechart's DataModel annotation and evaluates its first argument as an expression,
 * turning it into the data model name as a string.
 */
package com.syvilia.sct.domain.scxml.scoping;

import com.google.inject.Inject;

import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.base.types.Annotation;

public class SCXMLAnnotations {

	public static final String DATAMODEL = "DataModel";
	@Inject
	private IExpressionInterpreter interpreter;


	public String getDataModel(Statechart statechart) {
		Annotation annotation = statechart.getAnnotationOfType(DATAMODEL);
		if (annotation != null) {
			// Only argument 0 is read; it is evaluated in a newly created execution context, not
			// one tied to a running statechart, and the result is cast to String.
			return (String) interpreter.evaluate(annotation.getArguments().get(0).getValue(), SRuntimeFactory.eINSTANCE.createExecutionContext());
		}
		// An empty string means the statechart has no DataModel annotation.
		return "";
	}
}
