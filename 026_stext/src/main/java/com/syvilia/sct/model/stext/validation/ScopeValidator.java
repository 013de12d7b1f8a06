package com.syvilia.sct.model.stext.validation;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.sct.model.stext.stext.ImportScope;
import com.syvilia.sct.model.stext.stext.StextPackage;

import org.eclipse.xtext.validation.Check;

/**
 * Every import of a statechart names something that the domain's package import mapper finds.
 */
public class ScopeValidator extends STextBaseValidator {

	public static final String IMPORT_NOT_RESOLVED_MSG = "The import '%s' cannot be resolved.";
	public static final String IMPORT_NOT_RESOLVED_CODE = "ImportNotResolved";

	@Inject
	protected IPackageImport2URIMapper mapper;

	@Check
	public void checkImports(ImportScope scope) {
		// An index loop, because the index marks which entry of the imports list the error is
		// shown on.
		for (int i = 0; i < scope.getImports().size(); i++) {
			String packageImport = scope.getImports().get(i);
			// A scope outside any resource has nothing to resolve imports against, so it is
			// skipped without an error.
			if (scope.eResource() != null && !mapper.findPackageImport(scope.eResource(), packageImport).isPresent()) {
				error(String.format(IMPORT_NOT_RESOLVED_MSG, packageImport), scope, StextPackage.Literals.IMPORT_SCOPE__IMPORTS, i,
						IMPORT_NOT_RESOLVED_CODE);
			}
		}
	}
}
