package com.syvilia.sct.domain.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;

class DomainRegistryTest {

	private static URI statechart(String name) {
		// Statechart files are taken from the test resources on the class path.
		return URI.createURI(DomainRegistryTest.class.getResource("/statecharts/" + name).toString());
	}

	@Test
	void determineDomainIDReadsTheRootOfAStatechartFile() {
		// Both the .sct and .ysc extensions are read by their root element, not by their name.
		assertEquals("com.syvilia.domain.c", DomainRegistry.determineDomainID(statechart("c.sct")));
		assertEquals("com.syvilia.domain.java", DomainRegistry.determineDomainID(statechart("java.ysc")));
	}

	@Test
	void determineDomainIDGivesTheDefaultDomainWithoutOne() {
		assertEquals("com.syvilia.domain.default", DomainRegistry.determineDomainID(statechart("default.sct")));
		// A JSON file is not XML, so the parse fails and the default domain is returned.
		assertEquals("com.syvilia.domain.default", DomainRegistry.determineDomainID(statechart("json.scm")));
		// A missing file gives the default domain rather than an exception.
		assertEquals("com.syvilia.domain.default", DomainRegistry.determineDomainID(URI.createFileURI("/no/such/file.sct")));
	}

	@Test
	void aContributedDomainHandsOutItsProvidersModules() {
		IDomain domain = DomainRegistry.getDomain("com.syvilia.domain.test");
		assertEquals("Test domain", domain.getName());
		assertEquals("A domain of the tests", domain.getDescription());
		assertSame(domain, DomainRegistry.getDomains().stream().filter(d -> d == domain).findFirst().get());
		Injector injector = domain.getInjector("com.syvilia.sct.test", "a", "b");
		// TestModuleProvider joins the options in the order given.
		assertEquals("a,b", injector.getInstance(Key.get(String.class, Names.named("options"))));
		// Reversed options hit the cached injector rather than creating a second one.
		assertSame(injector, domain.getInjector("com.syvilia.sct.test", "b", "a"));
		// This domain contributes no status provider, so it is OK.
		assertEquals(Severity.OK, domain.getDomainStatus().getSeverity());
		// An unknown feature throws even though other features of the domain exist.
		assertThrows(IllegalArgumentException.class, () -> domain.getInjector("com.syvilia.sct.none"));
		assertNull(DomainRegistry.getDomain("com.syvilia.domain.none"));
	}

	@Test
	void aDomainGivesItsStatusProvidersStatus() {
		DomainStatus status = DomainRegistry.getDomain("com.syvilia.domain.test.unlicensed").getDomainStatus();
		assertEquals(Severity.ERROR, status.getSeverity());
		assertEquals("No valid license found!", status.getMessage());
	}

	@Test
	void isOptionDefined() {
		assertTrue(IDomain.isOptionDefined("com.syvilia.sct.headless", "x", "com.syvilia.sct.headless"));
		// With no options at all the result is false.
		assertEquals(false, IDomain.isOptionDefined("com.syvilia.sct.headless"));
	}
}
