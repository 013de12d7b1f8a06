package com.syvilia.sct.domain.extension;

import com.syvilia.sct.domain.extension.DomainStatus.Severity;

/**
 * Always reports ERROR, so a domain using it can be checked for a failing status.
 */
public class ErrorStatusProvider implements IDomainStatusProvider {

	@Override
	public DomainStatus getDomainStatus() {
		return new DomainStatus(Severity.ERROR, "No valid license found!");
	}
}
