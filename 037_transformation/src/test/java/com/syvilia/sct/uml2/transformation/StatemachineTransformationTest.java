package com.syvilia.sct.uml2.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.module.TransformationModule;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.CallEvent;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OpaqueBehavior;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.Signal;
import org.eclipse.uml2.uml.SignalEvent;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.Vertex;
import org.eclipse.uml2.uml.VisibilityKind;
import org.eclipse.xtext.EcoreUtil2;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A UML2 state machine becomes a statechart file as the command handler (038) makes it: the
 * transformation of TransformationModule's injector fills a statechart resource beside the UML file,
 * which is saved, loaded back and validated.
 */
public class StatemachineTransformationTest {

	static {
		// Registers the statechart text language once for the class, so the saved file can be
		// loaded back with its specifications parsed.
		STextStandaloneSetup.doSetup();
	}

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards.
	 */
	@TempDir
	Path folder;

	@Test
	public void aStateMachineBecomesAStatechartFileThatParsesAndValidates() {
		// The logger checked at the end comes from this same injector.
		Injector injector = Guice.createInjector(new TransformationModule());
		IStatemachineTransformation transformation = injector.getInstance(IStatemachineTransformation.class);
		StateMachine machine = doorMachine();
		// The machine name keeps its space in the file name, "door.uml_Door Machine.ysc", while
		// the statechart inside is named "DoorMachine".
		URI uri = URI.createFileURI(folder.resolve("door.uml_" + machine.getName() + ".ysc").toString());
		Resource resource = new ResourceSetImpl().createResource(uri);

		transformation.transformStatemachine(machine, resource);
		transformation.saveStatechart(resource);

		// A second resource set forces the statechart to be read from the saved file instead of
		// reusing the transformed objects in memory.
		Resource loaded = new ResourceSetImpl().getResource(uri, true);
		Statechart door = (Statechart) loaded.getContents().get(0);
		// Resolving every proxy first makes unresolved references show up in getErrors before it
		// is checked.
		EcoreUtil.resolveAll(loaded);
		assertEquals(List.of(), loaded.getErrors());
		// Only errors fail the test; warnings are allowed.
		assertEquals(List.of(), Diagnostician.INSTANCE.validate(door).getChildren().stream()
				.filter(diagnostic -> diagnostic.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage).collect(Collectors.toList()));

		assertEquals("DoorMachine", door.getName());
		// the context class's public members, the events and the private property
		assertEquals(List.of("count", "add", "in Push", "in Open", "out closed"), names(door.getScopes().get(0)));
		// The second scope holds only locked, the one private attribute.
		assertEquals(List.of("locked"), names(door.getScopes().get(1)));
		// Closed's entry body becomes its specification; the others have none and print as "null"
		// through String.valueOf.
		assertEquals(List.of("Closed: entry/locked = true", "Opened: null", "Idle: null", "Wide: null"),
				EcoreUtil2.eAllOfType(door, State.class).stream().map(s -> s.getName() + ": " + String.valueOf(s.getSpecification()).strip()).collect(Collectors.toList()));
		// Unnamed vertices show their EClass name; signal.force becomes valueof(Push), and the
		// guard "else" becomes default.
		assertEquals(List.of("Entry -> Closed: null", "Closed -> Opened: Open", "Opened -> FinalState: closed/count = add(1)",
				"Entry -> Idle: null", "Idle -> Choice: Push/count = valueof(Push)", "Choice -> Wide: [count > 2]", "Choice -> Idle: default"),
				EcoreUtil2.eAllOfType(door, Transition.class).stream()
						.map(t -> label(t.getSource()) + " -> " + label(t.getTarget()) + ": " + t.getSpecification()).collect(Collectors.toList()));
		// Wide's do activity, an interaction, is no behaviour the transformation takes
		assertEquals(List.of("ERROR : The input type is not supported Wide"), injector.getInstance(ILogger.class).getDiagnostics().stream()
				.map(diagnostic -> diagnostic.getLevel() + " : " + diagnostic.getMessage() + " " + ((org.eclipse.uml2.uml.NamedElement) diagnostic.getObject()).getName())
				.collect(Collectors.toList()));
	}

	/**
	 * The class Door with its state machine: Closed, entered first, and Opened, whose region leaves
	 * Idle through a choice.
	 */
	private StateMachine doorMachine() {
		Model model = UMLFactory.eINSTANCE.createModel();
		// One Integer type serves count, force, and add's parameter and result.
		PrimitiveType integer = model.createOwnedPrimitiveType("Integer");
		Signal open = (Signal) model.createOwnedType("Open", UMLPackage.Literals.SIGNAL);
		Signal push = (Signal) model.createOwnedType("Push", UMLPackage.Literals.SIGNAL);
		// This is the attribute that the effect "count = signal.force" reads.
		push.createOwnedAttribute("force", integer);
		CallEvent closed = (CallEvent) model.createPackagedElement("closed", UMLPackage.Literals.CALL_EVENT);

		Class door = model.createOwnedClass("Door", false);
		door.createOwnedAttribute("count", integer).setIntegerDefaultValue(0);
		// Private, so this attribute lands in the second scope and not with the public members.
		door.createOwnedAttribute("locked", model.createOwnedPrimitiveType("Boolean")).setVisibility(VisibilityKind.PRIVATE_LITERAL);
		door.createOwnedOperation("add", new BasicEList<>(List.of("n")), new BasicEList<Type>(List.of(integer)), integer);
		// The space in this name is dropped in the statechart's name.
		StateMachine machine = (StateMachine) door.createOwnedBehavior("Door Machine", UMLPackage.Literals.STATE_MACHINE);

		Region main = machine.createRegion(null);
		// A new pseudostate is of kind initial, which is why only the choice at 131 sets its kind.
		Vertex initial = main.createSubvertex(null, UMLPackage.Literals.PSEUDOSTATE);
		Vertex closedState = main.createSubvertex("Closed", UMLPackage.Literals.STATE);
		((OpaqueBehavior) ((org.eclipse.uml2.uml.State) closedState).createEntry(null, UMLPackage.Literals.OPAQUE_BEHAVIOR)).getBodies().add("locked = true");
		org.eclipse.uml2.uml.State opened = (org.eclipse.uml2.uml.State) main.createSubvertex("Opened", UMLPackage.Literals.STATE);
		transition(main, initial, closedState, null, null, null);
		transition(main, closedState, opened, signalEvent(model, open), null, null);
		// An unnamed final state, labelled FinalState in the expected transitions.
		transition(main, opened, main.createSubvertex(null, UMLPackage.Literals.FINAL_STATE), closed, null, "count = add(1)");

		Region inner = opened.createRegion("inner");
		Vertex innerInitial = inner.createSubvertex(null, UMLPackage.Literals.PSEUDOSTATE);
		Vertex idle = inner.createSubvertex("Idle", UMLPackage.Literals.STATE);
		org.eclipse.uml2.uml.State wide = (org.eclipse.uml2.uml.State) inner.createSubvertex("Wide", UMLPackage.Literals.STATE);
		// An interaction is not taken as a behaviour, which gives the one ERROR logged for Wide.
		wide.createDoActivity("Wide", UMLPackage.Literals.INTERACTION);
		Pseudostate choice = (Pseudostate) inner.createSubvertex(null, UMLPackage.Literals.PSEUDOSTATE);
		choice.setKind(PseudostateKind.CHOICE_LITERAL);
		transition(inner, innerInitial, idle, null, null, null);
		transition(inner, idle, choice, signalEvent(model, push), null, "count = signal.force");
		transition(inner, choice, wide, null, "count > 2", null);
		transition(inner, choice, idle, null, "else", null);
		return machine;
	}

	private SignalEvent signalEvent(Model model, Signal signal) {
		SignalEvent event = (SignalEvent) model.createPackagedElement(null, UMLPackage.Literals.SIGNAL_EVENT);
		event.setSignal(signal);
		return event;
	}

	/**
	 * A transition with the guard and effect as opaque expression and behaviour; trigger, guard and
	 * effect may be null.
	 */
	private void transition(Region region, Vertex source, Vertex target, Event trigger, String guard, String effect) {
		// The region owns the transition; the source and target may sit in it or be pseudostates
		// of it.
		org.eclipse.uml2.uml.Transition transition = region.createTransition(null);
		transition.setSource(source);
		transition.setTarget(target);
		if (trigger != null) {
			transition.createTrigger(null).setEvent(trigger);
		}
		if (guard != null) {
			((OpaqueExpression) transition.createGuard(null).createSpecification(null, null, UMLPackage.Literals.OPAQUE_EXPRESSION)).getBodies().add(guard);
		}
		if (effect != null) {
			((OpaqueBehavior) transition.createEffect(null, UMLPackage.Literals.OPAQUE_BEHAVIOR)).getBodies().add(effect);
		}
	}

	/**
	 * Events are prefixed with their direction, e.g. "in Push"; other declarations show their bare
	 * name.
	 */
	private List<String> names(Scope scope) {
		return scope.getDeclarations().stream()
				.map(d -> d instanceof EventDefinition ? ((EventDefinition) d).getDirection() + " " + d.getName() : d.getName()).collect(Collectors.toList());
	}

	/**
	 * A null or empty name falls back to the EClass name, e.g. Entry or Choice.
	 */
	private String label(com.syvilia.sct.model.sgraph.Vertex vertex) {
		return vertex.getName() == null || vertex.getName().isEmpty() ? vertex.eClass().getName() : vertex.getName();
	}
}
