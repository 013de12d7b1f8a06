package com.syvilia.sct.domain.validation;

import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;
import com.syvilia.sct.domain.extension.IDomainStatusProvider;

public class LockedStatusProvider implements IDomainStatusProvider {

	public static final String MESSAGE = "No valid license found!";

	@Override
	public DomainStatus getDomainStatus() {
		// Each call returns a new status, always of severity ERROR with MESSAGE.
		return new DomainStatus(Severity.ERROR, MESSAGE);
	}
}
