/*
 * Makes each import scope built through createImportScope a CDomainImportScope, passing it the
 * same normalizers, parent, import source, type and case flag, so that lookups through imports
 * follow the ambiguity rules of that class.
 */
package com.syvilia.sct.domain.c.runtime.scoping;

import com.syvilia.sct.model.stext.scoping.StextImportAwareScopeProvider;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.resource.ISelectable;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.ImportNormalizer;
import org.eclipse.xtext.scoping.impl.ImportScope;

/**
 * Import aware scope provider that creates {@link CDomainImportScope} instances.
 */
public class CDomainImportAwareScopeProvider extends StextImportAwareScopeProvider {

	@Override
	protected ImportScope createImportScope(IScope parent, List<ImportNormalizer> namespaceResolvers,
			ISelectable importFrom, EClass type, boolean ignoreCase) {
		return new CDomainImportScope(namespaceResolvers, parent, importFrom, type, ignoreCase);
	}

}
