package com.syvilia.sct.domain.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.domain.generic.resource.Statecharts;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.validation.STextValidator;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DomainValidatorTest {

	@BeforeAll
	static void registerAsSCCDoes() {
		// Replaces any validator in the global registry for the sgraph package. It stays there for
		// later test classes too.
		EValidator.Registry.INSTANCE.put(SGraphPackage.eINSTANCE, new DomainValidator());
	}

	/**
	 * Severity and message of each diagnostic, with the name of the statechart if it is on the
	 * statechart.
	 */
	private static List<String> validate(Statechart statechart) {
		return Diagnostician.INSTANCE.validate(statechart).getChildren().stream()
				.map(d -> d.getSeverity() + " " + d.getMessage() + (d.getData().get(0) == statechart ? " @" + statechart.getName() : ""))
				.collect(Collectors.toList());
	}

	@Test
	void aDomainWhoseStatusIsNotOkIsAnErrorOnTheStatechart() {
		Statechart locked = Statecharts.load("locked.sct", new Statecharts.HeadlessStextResourceFactory());
		// The order is fixed: the domain status error, then the locked domain's own check, then
		// the SText warning.
		assertEquals(List.of(Diagnostic.ERROR + " " + LockedStatusProvider.MESSAGE + " @Switch",
				Diagnostic.WARNING + " " + LockedDomainModuleProvider.MSG_CHECKED + " @Switch",
				Diagnostic.WARNING + " " + STextValidator.TRANSITION_WITHOUT_TRIGGER_MSG), validate(locked));
	}

	@Test
	void eachStatechartIsValidatedOnceByItsDomainsValidator() {
		// locked.sct is loaded first, so that a validator left over from its domain would show up
		// as an extra warning on default.sct.
		Statecharts.load("locked.sct", new Statecharts.HeadlessStextResourceFactory());
		Statechart statechart = Statecharts.load("default.sct", new Statecharts.HeadlessStextResourceFactory());
		assertEquals(List.of(Diagnostic.WARNING + " " + STextValidator.TRANSITION_WITHOUT_TRIGGER_MSG), validate(statechart));
	}

	@Test
	void aDomainThatIsNotInstalledIsAnErrorOnTheStatechart() {
		// The statechart is built without a resource and given an ID under which no domain is
		// installed.
		Statechart statechart = SGraphFactory.eINSTANCE.createStatechart();
		statechart.setName("Switch");
		statechart.setDomainID("com.syvilia.domain.missing");
		assertEquals(List.of(Diagnostic.ERROR + " " + String.format(DomainValidator.MSG_DOMAIN_NOT_INSTALLED, "com.syvilia.domain.missing") + " @Switch"),
				validate(statechart));
	}
}
