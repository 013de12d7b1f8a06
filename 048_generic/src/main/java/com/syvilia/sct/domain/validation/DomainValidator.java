package com.syvilia.sct.domain.validation;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;

import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.EObjectValidator;

/**
 * The validator of the statechart model (registered for the sgraph package): each element is validated
 * by the validator of its statechart's domain, the one that the domain's injector for
 * {@value StextResourceFactory#RESOURCE_FEATURE} holds for the element's package (the domain's
 * STextValidator). The statechart itself gets an error if its domain's status is not OK (e.g. no
 * license) or if its domain is not installed.
 */
public class DomainValidator implements EValidator {

	/**
	 * The source and codes let clients tell the two domain errors apart from the domain
	 * validator's own diagnostics.
	 */
	public static final String DIAGNOSTIC_SOURCE = "com.syvilia.sct.domain";
	public static final int DOMAIN_STATUS = 1;
	public static final int DOMAIN_NOT_INSTALLED = 2;
	/** The domain id. */
	public static final String MSG_DOMAIN_NOT_INSTALLED = "The domain '%s' is not installed.";

	@Override
	public boolean validate(EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
		return validate(eObject.eClass(), eObject, diagnostics, context);
	}

	@Override
	public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
		// Null when the statechart's domain is not installed.
		IDomain domain = DomainRegistry.getDomain(eObject);
		boolean result = true;
		// Only the statechart itself gets the domain error, not its elements.
		if (eObject instanceof Statechart) {
			result = validateDomain((Statechart) eObject, domain, diagnostics);
		}
		// Without a domain, the element gets no validation beyond the domain error.
		EValidator validator = domain != null ? getDomainValidator(domain, eClass) : null;
		if (validator != null) {
			// &= always runs the domain validator, even after a failed domain check; the result is
			// false if either check fails.
			result &= validator.validate(eClass, eObject, diagnostics, context);
		}
		return result;
	}

	@Override
	public boolean validate(EDataType eDataType, Object value, DiagnosticChain diagnostics, Map<Object, Object> context) {
		// a value has no statechart, so no domain
		return EObjectValidator.INSTANCE.validate(eDataType, value, diagnostics, context);
	}

	protected boolean validateDomain(Statechart statechart, IDomain domain, DiagnosticChain diagnostics) {
		String message;
		int code;
		if (domain == null) {
			message = String.format(MSG_DOMAIN_NOT_INSTALLED, statechart.getDomainID());
			code = DOMAIN_NOT_INSTALLED;
		} else {
			DomainStatus status = domain.getDomainStatus();
			if (status.getSeverity() == Severity.OK) {
				// A status of OK adds nothing; any other severity is reported as an ERROR.
				return true;
			}
			message = status.getMessage();
			code = DOMAIN_STATUS;
		}
		// With no chain, the failure is shown only by the returned false.
		if (diagnostics != null) {
			// The statechart is the diagnostic's data, so the error is attached to it.
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, code, message, new Object[] { statechart }));
		}
		return false;
	}

	/**
	 * The domain's validator for the elements of the class's package, or null if the domain has none of
	 * its own: it has no module for statechart resources, or its module leaves its validators in the
	 * global registry (not built on ResourceModuleProvider), where they take part anyway.
	 */
	protected EValidator getDomainValidator(IDomain domain, EClass eClass) {
		Injector injector;
		try {
			injector = getInjector(domain);
		} catch (IllegalArgumentException e) {
			return null;
		}
		EValidator.Registry registry = injector.getInstance(EValidator.Registry.class);
		// The global registry holds this validator for the sgraph package, so returning its entry
		// would call this validator again. A registry with no validator for the package gives
		// null.
		return registry != EValidator.Registry.INSTANCE ? registry.getEValidator(eClass.getEPackage()) : null;
	}

	/**
	 * The domain's injector for statechart resources.
	 */
	protected Injector getInjector(IDomain domain) {
		return domain.getInjector(StextResourceFactory.RESOURCE_FEATURE);
	}
}
