package com.syvilia.sct.domain.c.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;
import com.syvilia.sct.license.LicenseChecker;
import com.syvilia.sct.license.lmx.LmxLicenseService;

class CDomainStatusProviderTest {

	@Test
	void withoutLicenseTheDomainReportsAnErrorWithALink() {
		LicenseChecker checker = new LicenseChecker();
		LmxLicenseService service = new LmxLicenseService();
		// A license service is bound, so the provider finds one; without a valid license it
		// reports the error with a link.
		checker.bindService(service, Map.of("service.ranking", 10));
		try {
			DomainStatus status = new CDomainStatusProvider().getDomainStatus();
			assertEquals(Severity.ERROR, status.getSeverity());
			assertEquals("No valid license found! Click <a>here</a> for more information.", status.getMessage());
			assertEquals("No valid license found!", status.getShortMessage());
			assertNotNull(status.getLinkHandler());
		} finally {
			// This runs even if an assertion fails, because the other test expects no service to
			// be bound.
			checker.unbindService(service);
		}
	}

	@Test
	void withoutLicenseServiceTheDomainReportsAnError() {
		// This relies on no license service being bound, which the other test's finally block
		// ensures.
		DomainStatus status = new CDomainStatusProvider().getDomainStatus();
		assertEquals(Severity.ERROR, status.getSeverity());
		assertEquals("No license service available.", status.getMessage());
		assertNull(status.getLinkHandler());
	}
}
