package com.syvilia.sct.domain.driver;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.ide.driver.WorkbenchDriver;
import com.syvilia.sct.model.sgraph.SpecificationElement;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.ui.editor.partitioning.DiagramPartitioningUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.documentation.IEObjectDocumentationProvider;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.eclipse.xtext.ui.editor.hyperlinking.IHyperlinkHelper;

/**
 * DomainEditorsIT's user (see {@link WorkbenchDriver}): opens the projects ctest (a C header
 * and the statechart Sensor of the C domain that imports it) and javatest (the class demo.Counter and the
 * statechart Tally of the Java domain), loads the statecharts as the diagram editor does, into the shared
 * editing domain, and checks each domain's editor (its injector for the feature com.syvilia.sct.ui.editor)
 * behind the licence gate: content assist at cursors in the statecharts' specifications, the C help of a
 * keyword, the hyperlinks of the imports, which open the header in the text editor (no C editor is
 * installed) and the class in JDT's.
 */
public class DomainEditorsDriver extends WorkbenchDriver {

	@Override
	protected void run() throws Exception {
		ResourceSet resourceSet = DiagramPartitioningUtil.getSharedDomain().getResourceSet();
		openProject("ctest");
		openProject("javatest");

		Statechart sensor = (Statechart) resourceSet.getResource(URI.createPlatformResourceURI("/ctest/Sensor.sct", true), true).getContents().get(0);
		Injector c = editor(sensor);
		check("the header's types", proposals(c, sensor, "var reading : "), List.of("Reading", "SensorMode"));
		check("the header's macro", proposals(c, sensor, "integer = TH"), List.of("THRESHOLD"));
		String help = c.getInstance(IEObjectDocumentationProvider.class)
				.getDocumentation(NodeModelUtils.findLeafNodeAtOffset(root(sensor), 0).getGrammarElement());
		check("the C help of import", help.startsWith("Imports a C or C++ header"), help);
		check("the header opened", open(c, sensor, "sensor.h"), "sensor.h org.eclipse.ui.DefaultTextEditor");

		Statechart tally = (Statechart) resourceSet.getResource(URI.createPlatformResourceURI("/javatest/Tally.sct", true), true).getContents().get(0);
		Transition inc = EcoreUtil2.getAllContentsOfType(tally, Transition.class).stream().filter(t -> t.getSpecification() != null).findFirst().get();
		Injector java = editor(tally);
		check("the class's members", proposals(java, inc, "inc / c."), List.of("count", "increment"));
		check("the class opened", open(java, tally, "demo.Counter"), "Counter.java org.eclipse.jdt.ui.CompilationUnitEditor");
	}

	/**
	 * Opens the hyperlink of the import in the statechart's specification as a click on it does: the
	 * name of the editor then active and its id.
	 */
	private String open(Injector editor, Statechart statechart, String packageImport) throws Exception {
		IHyperlink[] links = editor.getInstance(IHyperlinkHelper.class).createHyperlinksByOffset(root(statechart),
				statechart.getSpecification().indexOf(packageImport), false);
		return ui(() -> {
			links[0].open();
			IEditorPart part = page().getActiveEditor();
			return part != null ? part.getEditorInput().getName() + " " + part.getSite().getId() : null;
		});
	}

	/**
	 * The editor injector of the statechart's domain, which the licence gate closes.
	 */
	private static Injector editor(Statechart statechart) {
		IDomain domain = DomainRegistry.getDomain(statechart);
		DomainStatus status = domain.getDomainStatus();
		check(domain.getDomainID() + " refused", status.getSeverity() + " " + status.getShortMessage(), "ERROR No valid license found!");
		return domain.getInjector("com.syvilia.sct.ui.editor");
	}

	/**
	 * The display strings of the proposals of the editor's content assist at the cursor, right behind
	 * the text in the element's specification: the context that the editor gives, of the assignment at
	 * the cursor (its element, the text typed from its start to the cursor).
	 */
	private static List<String> proposals(Injector editor, SpecificationElement element, String before) {
		int offset = element.getSpecification().indexOf(before) + before.length();
		ICompositeNode root = root(element);
		INode node = NodeModelUtils.findLeafNodeAtOffset(root, offset);
		while (GrammarUtil.containingAssignment(node.getGrammarElement()) == null) {
			node = node.getParent();
		}
		Assignment assignment = GrammarUtil.containingAssignment(node.getGrammarElement());
		ContentAssistContext context = new ContentAssistContext(NodeModelUtils.findActualSemanticObjectFor(node),
				root.getText().substring(node.getOffset(), offset), offset, List.of(assignment));
		List<String> proposals = new ArrayList<>();
		editor.getInstance(IContentProposalProvider.class).createProposals(context, proposal -> proposals.add(proposal.getDisplayString()));
		return proposals;
	}

	/**
	 * The root node of the parse of the element's specification.
	 */
	private static ICompositeNode root(SpecificationElement element) {
		EObject parsed = element instanceof Statechart ? ((Statechart) element).getScopes().get(0) : ((Transition) element).getTrigger();
		return NodeModelUtils.getNode(parsed).getRootNode();
	}

	private static void check(String what, List<String> proposals, List<String> expected) {
		check(what, proposals.containsAll(expected), proposals);
	}

	private static void check(String what, Object seen, Object expected) {
		check(what, expected.equals(seen), seen);
	}

	private static void check(String what, boolean holds, Object seen) {
		if (!holds) {
			throw new AssertionError(what + ": " + seen);
		}
	}
}
