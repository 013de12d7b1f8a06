package com.syvilia.sct.generator.scxml;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.scxml.SCXMLExecutor;
import org.apache.commons.scxml.TriggerEvent;
import org.apache.commons.scxml.env.SimpleScheduler;
import org.apache.commons.scxml.env.jexl.JexlContext;
import org.apache.commons.scxml.env.jexl.JexlEvaluator;
import org.apache.commons.scxml.io.SCXMLParser;
import org.apache.commons.scxml.model.State;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the SCXML generator: a user generates Oven.scxml from the statechart Oven
 * (src/test/resources/scxmlproject: a choice, a fork and a join, orthogonal regions, an entry and an
 * exit point, a time event, an event with a value, compound assignments, a reaction on two events) with
 * <code>./scc</code> and runs it with Apache Commons SCXML 0.9, firing events and checking the active
 * states and the data. Commons SCXML 0.9 reads the SCXML working draft before 1.0, so the test first
 * writes three things the draft's way: an assign names its variable, the current event's data is
 * _eventdata, a send has a sendid and its event and delay are expressions.
 */
class SCXMLGeneratorIT {

	@TempDir
	Path workspace;

	SCXMLExecutor executor;

	@Test
	void generatedDocumentRuns() throws Exception {
		Path project = copy("/scxmlproject/", workspace.resolve("scxmltest"), ".project", "scxml.sgen", "Oven.sct");
		Result scc = scc(workspace, "scxmltest/scxml.sgen,scxmltest/Oven.sct");
		assertEquals(0, scc.exitCode(), scc.output());
		assertTrue(scc.output().contains("Generating 'Oven.scxml' to 'scxmltest/gen' ..."), scc.output());

		Path draft = workspace.resolve("Oven-draft.scxml");
		// The three rewrites into the draft's form. The send pattern needs event, id and delay in
		// this order with word-character values: event="a" id="b" delay="c" becomes event="'a'"
		// sendid="b" delay="'c'". A send in any other form is left as it is.
		Files.writeString(draft, Files.readString(project.resolve("gen/Oven.scxml")).replace("<assign location=", "<assign name=")
				.replace("_event.data", "_eventdata").replaceAll("<send event=\"(\\w+)\" id=\"(\\w+)\" delay=\"(\\w+)\"", "<send event=\"'$1'\" sendid=\"$2\" delay=\"'$3'\""));
		List<String> errors = new ArrayList<>();
		// Errors reported during execution do not throw, so they are collected and checked to be
		// empty at the end.
		executor = new SCXMLExecutor(new JexlEvaluator(), null, (code, detail, context) -> errors.add(code + ": " + detail));
		// The scheduler carries out delayed sends, which the time event needs.
		executor.setEventdispatcher(new SimpleScheduler(executor));
		executor.setRootContext(new JexlContext());
		executor.setStateMachine(SCXMLParser.parse(draft.toUri().toURL(), null));
		executor.go();
		assertState("[Idle]", "idle", 0, 0);

		fire("set", 3);
		assertState("[Idle]", "low", 3, 0);
		fire("set", 0);
		assertState("[Idle]", "low", 3, 0);
		fire("set", 8);
		assertState("[Idle]", "high", 8, 0);
		fire("next", null);
		fire("cool", null);
		assertState("[Idle]", "high", 8, 20);

		fire("go", null);
		assertState("[A2, B1]", "high", 8, 20);
		fire("done", null);
		assertState("[A2, B1]", "high", 8, 20);
		fire("next", null);
		assertState("[A2, B2]", "high", 8, 20);
		fire("done", null);
		assertState("[Idle]", "high", 8, 21);

		fire("heat", null);
		assertState("[Hot]", "fast", 8, 21);
		fire("cool", null);
		assertState("[Idle]", "cooled", 8, 21);

		fire("warm", null);
		assertState("[Warm]", "cooled", 8, 21);
		// Waits at most 50 × 100 ms = 5 s for the time event to make Hot active, and stops early
		// once it is.
		for (int i = 0; i < 50 && !activeStates().equals("[Hot]"); i++) {
			Thread.sleep(100);
		}
		assertState("[Hot]", "timed", 8, 21);
		assertEquals(List.of(), errors);
	}

	void fire(String event, Object value) throws Exception {
		executor.triggerEvent(new TriggerEvent(event, TriggerEvent.SIGNAL_EVENT, value));
	}

	String activeStates() {
		// Sorted ids give a fixed text whatever order the executor returns them in, for example
		// "[A2, B1]".
		Set<String> ids = new TreeSet<>();
		for (Object state : executor.getCurrentStatus().getStates()) {
			ids.add(((State) state).getId());
		}
		return ids.toString();
	}

	void assertState(String states, String mode, int level, int count) {
		assertEquals(states, activeStates());
		assertEquals(mode, executor.getRootContext().get("mode"));
		// The context holds numbers of whatever type the evaluator produced, so they are compared
		// as int.
		assertEquals(level, ((Number) executor.getRootContext().get("level")).intValue());
		assertEquals(count, ((Number) executor.getRootContext().get("count")).intValue());
	}
}
