package com.syvilia.sct.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LicenseCheckerTest {

	/**
	 * Each stub reports an error whose message is its own name, so the message shows which service
	 * is bound.
	 */
	private static ILicenseService service(String name) {
		return (feature, version) -> new LicenseStatus(LicenseStatus.Status.ERROR, name);
	}

	private static String current(LicenseChecker checker) {
		return checker.checkProfessionalLicense().getMessage();
	}

	@Test
	void theHighestRankingServiceIsBoundUntilItIsUnbound() {
		LicenseChecker checker = new LicenseChecker();
		ILicenseService low = service("low"), high = service("high"), tie = service("tie"), other = service("other");
		checker.bindService(low, Map.of("service.ranking", 1));
		checker.bindService(high, Map.of("service.ranking", 5));
		assertEquals("high", current(checker));
		// An equal ranking does not displace the service already bound.
		checker.bindService(tie, Map.of("service.ranking", 5));
		assertEquals("high", current(checker));
		// Unbinding a service that is not bound leaves the current one.
		checker.unbindService(low);
		assertEquals("high", current(checker));
		checker.unbindService(high);
		// Once the bound service is unbound, none is bound, although tie is still registered.
		assertEquals("No license service available.", current(checker));
		// A negative ranking still binds when no service is bound.
		checker.bindService(other, Map.of("service.ranking", -3));
		assertEquals("other", current(checker));
		checker.unbindService(other);
	}
}
