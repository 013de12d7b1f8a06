package com.syvilia.sct.model.stext.validation;

import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.SpecificationElement;
import com.syvilia.sct.model.stext.resource.StextResource;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource.Diagnostic;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.validation.Check;

/**
 * A specification parses without syntax errors and every name in it resolves. Its references are
 * resolved first: a statechart file links lazily.
 */
public class SpecificationValidator extends STextBaseValidator {

	public static final String SYNTAX_ERROR_CODE = "SyntaxError";
	public static final String LINKING_ERROR_CODE = "LinkingError";

	@Check
	public void checkSpecification(SpecificationElement element) {
		// Only a StextResource keeps syntax and linking diagnostics per element. Elements of other
		// resources are skipped.
		if (!(element.eResource() instanceof StextResource)) {
			return;
		}
		StextResource resource = (StextResource) element.eResource();
		// Resolving first fills the linking diagnostics read below. Under lazy linking, a name not
		// yet used would otherwise have none.
		for (EObject parsed : resource.getParsedElements(element)) {
			EcoreUtil.resolveAll(parsed);
		}
		for (Diagnostic diagnostic : resource.getSyntaxDiagnostics().get(element)) {
			// Reported on the specification feature, so the element's text is what gets marked.
			error(diagnostic.getMessage(), element, SGraphPackage.Literals.SPECIFICATION_ELEMENT__SPECIFICATION, SYNTAX_ERROR_CODE);
		}
		for (Diagnostic diagnostic : resource.getLinkingDiagnostics().get(element)) {
			error(diagnostic.getMessage(), element, SGraphPackage.Literals.SPECIFICATION_ELEMENT__SPECIFICATION, LINKING_ERROR_CODE);
		}
	}
}
