/*
 * Supplies a single include line for the QObject header, whatever the flow or artifact settings
 * are. A new list is built on each call.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import java.util.List;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

public class QtIncludeProvider implements IncludeProvider {
	public List<CharSequence> getIncludes(final ExecutionFlow flow, final IGenArtifactConfigurations artifactConfigs) {
		List<CharSequence> _xblockexpression = null;
		{
			List<CharSequence> includes = CollectionLiterals.<CharSequence>newArrayList();
			includes.add("#include <QObject>");
			_xblockexpression = includes;
		}
		return _xblockexpression;
	}
}
