package com.syvilia.sct.model.stext.validation;

import static com.syvilia.sct.model.stext.StatechartFiles.load;
import static com.syvilia.sct.model.stext.StatechartFiles.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.model.sgraph.Statechart;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.Test;

/**
 * Validation of a statechart file reports an unknown name and a type error in its specifications.
 */
public class STextValidatorTest {

	@Test
	public void anUnknownNameAndATypeErrorAreReported() {
		Resource resource = load(uri("Faulty.sct"));
		Statechart faulty = (Statechart) resource.getContents().get(0);

		// Only errors count, kept in the order the Diagnostician reports them; warnings are
		// dropped.
		List<String> errors = Diagnostician.INSTANCE.validate(faulty).getChildren().stream()
				.filter(diagnostic -> diagnostic.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage).collect(Collectors.toList());

		// The name error comes from the specification check and the type error from the guard
		// check.
		assertEquals(List.of("Couldn't resolve reference to EObject 'counter'.", "Guard must be of type boolean, not integer."), errors);
		// the unresolved name is an error of the resource too
		assertEquals(List.of("Couldn't resolve reference to EObject 'counter'."),
				resource.getErrors().stream().map(Resource.Diagnostic::getMessage).collect(Collectors.toList()));
	}
}
