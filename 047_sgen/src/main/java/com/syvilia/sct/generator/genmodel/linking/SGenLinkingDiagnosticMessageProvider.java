package com.syvilia.sct.generator.genmodel.linking;

import org.eclipse.xtext.diagnostics.DiagnosticMessage;
import org.eclipse.xtext.linking.impl.LinkingDiagnosticMessageProvider;

/**
 * An unresolved reference (an unknown element, feature, parameter, property or type) is not a linking
 * error of the resource: the validator (validation.SGenValidator) reports it. Linking is lazy, so a
 * resource's linking errors are only known once its references are resolved, and SCC, which checks a
 * model's resource errors before it validates the model with the Diagnostician, would miss them.
 */
public class SGenLinkingDiagnosticMessageProvider extends LinkingDiagnosticMessageProvider {

	@Override
	public DiagnosticMessage getUnresolvedProxyMessage(ILinkingDiagnosticContext context) {
		// A null message makes Xtext skip the linking diagnostic; the reference stays an
		// unresolved proxy for the validator to report.
		return null;
	}
}
