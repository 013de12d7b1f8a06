/*
 * Contract for generators that work directly on a statechart model and write files through an
 * Xtext file system access.
 */
package com.syvilia.sct.generator.core;

import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.xtext.generator.IFileSystemAccess;

public interface ISGraphGenerator extends ISCTGenerator {
	public void generate(Statechart statechart, GeneratorEntry entry, IFileSystemAccess fsa) ;
}
