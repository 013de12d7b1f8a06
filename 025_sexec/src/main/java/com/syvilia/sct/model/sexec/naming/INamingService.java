package com.syvilia.sct.model.sexec.naming;

import com.google.inject.ImplementedBy;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * The short, unique names that generated code uses for the elements of a flow (states, steps,
 * methods) or of a statechart.
 */
@ImplementedBy(DefaultNamingService.class)
public interface INamingService {

	/**
	 * Must run before getShortName; it drops every name from an earlier flow or statechart.
	 */
	void initializeNamingService(ExecutionFlow flow);

	void initializeNamingService(Statechart statechart);

	/**
	 * A name unique among the elements the service was initialized with.
	 */
	String getShortName(NamedElement element);

	/**
	 * The name with every character that is not allowed in an identifier replaced by '_'.
	 */
	String asIdentifier(String name);

	/**
	 * An identifier that is no keyword of the target language.
	 */
	String asEscapedIdentifier(String name);

	/**
	 * Decides which identifiers asEscapedIdentifier has to alter.
	 */
	boolean isKeyword(String name);
}
