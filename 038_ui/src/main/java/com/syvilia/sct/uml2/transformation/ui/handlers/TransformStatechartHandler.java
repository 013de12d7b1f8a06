/*
 * Turns the UML state machines in a selected workspace file into statechart files that each carry
 * a generated diagram. execute unwraps the selection to a file, loads every state machine in it,
 * and lets the user choose when there is more than one. For each chosen machine it runs the
 * injected transformation into a new resource, adds a diagram, saves, and refreshes the project.
 * The transformation instance comes from a Guice injector built in the constructor with the UI
 * module, so its logging goes to the console.
 */
package com.syvilia.sct.uml2.transformation.ui.handlers;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.ui.editor.DiagramActivator;
import com.syvilia.sct.ui.editor.providers.StatechartDiagramViewProvider;
import com.syvilia.sct.uml2.transformation.IStatemachineTransformation;
import com.syvilia.sct.uml2.transformation.ui.TransformationUIModule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.edit.providers.UMLItemProviderAdapterFactory;

public class TransformStatechartHandler extends AbstractHandler {
	
	@Inject
	private IStatemachineTransformation trafo;

	public TransformStatechartHandler() {
		Injector injector = Guice.createInjector(new TransformationUIModule());
		injector.injectMembers(this);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		IFile iFile = unwrap(selection);
		// A selection that does not yield a file ends the command without any message.
		if(null == iFile) return null;
		
		List<StateMachine> statemachines = selectStatemachinesToTransform(iFile,window.getShell());
		// Null means either that no machine was found (a warning has already been shown) or that
		// the user cancelled the choice.
		if(statemachines == null) return null;
		
		for (StateMachine stateMachine : statemachines) {
			ResourceSet set = new ResourceSetImpl();
			// Each machine gets a fresh resource set and a file named after the source file and
			// the machine, for example /proj/m.uml with machine Door gives /proj/m.uml_Door.ysc.
			Resource resultResource = set.createResource(URI.createPlatformResourceURI(iFile.getFullPath().toString() + "_" + stateMachine.getName() + ".ysc",true));
			Statechart result = trafo.transformStatemachine(stateMachine,resultResource);
			// The statechart must sit in a resource, because createDiagramForSct adds the diagram
			// to sct.eResource(). A failure here throws and skips any remaining machines.
			if(result.eResource() == null) {
				throw new RuntimeException("Transformation failed for statechart: " + stateMachine.getName());
			}
	
			createDiagramForSct(result);
	
			// Saving comes after the diagram is added, so the diagram is written into the same
			// file as the statechart.
			trafo.saveStatechart(resultResource);
			
			try {
				// The refresh lets the workspace see the newly written file. A failure is only
				// printed and the loop goes on.
				iFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		// Shown after the loop even when the user confirmed an empty choice and nothing was
		// transformed.
		MessageDialog.openInformation(window.getShell(),"Ui","Transformed");
		return null;
	}

	/**
	 * Builds a root diagram for the statechart with a text compartment holding name and expression
	 * nodes, stored in the statechart's own resource.
	 */
	public void createDiagramForSct(Statechart sct) {
		StatechartDiagramViewProvider provider2 = new StatechartDiagramViewProvider();
		Diagram rootView = provider2.createDiagram(new EObjectAdapter(sct), "org.syvilia.sct.ui.editor.editor.StatechartDiagramEditor", DiagramActivator.DIAGRAM_PREFERENCES_HINT);
		// Links the diagram explicitly to the statechart it shows.
		rootView.setElement(sct);
		sct.eResource().getContents().add(rootView);

		// The compartment is created under the root view, and its two child nodes are created
		// under the compartment.
		Node compartment = ViewService.createNode(rootView, sct, "StatechartText", DiagramActivator.DIAGRAM_PREFERENCES_HINT);
		ViewService.createNode(compartment, sct, "StatechartName", DiagramActivator.DIAGRAM_PREFERENCES_HINT);
		ViewService.createNode(compartment, sct, "StatechartTextExpression", DiagramActivator.DIAGRAM_PREFERENCES_HINT);

		setTextCompartmentLayoutConstraint(compartment);
	}

	/**
	 * The text compartment starts at (10, 10) and is 200 wide and 400 high.
	 */
	private static final int INITIAL_TEXT_COMPARTMENT_X = 10;
	private static final int INITIAL_TEXT_COMPARTMENT_Y = 10;
	private static final int INITIAL_TEXT_COMPARTMENT_HEIGHT = 400;
	private static final int INITIAL_TEXT_COMPARTMENT_WIDTH = 200;
	private static void setTextCompartmentLayoutConstraint(Node textCompartment) {
		Bounds constraint = NotationFactory.eINSTANCE.createBounds();
		constraint.setX(INITIAL_TEXT_COMPARTMENT_X);
		constraint.setY(INITIAL_TEXT_COMPARTMENT_Y);
		constraint.setHeight(INITIAL_TEXT_COMPARTMENT_HEIGHT);
		constraint.setWidth(INITIAL_TEXT_COMPARTMENT_WIDTH);
		textCompartment.setLayoutConstraint(constraint);
	}
	
	protected List<StateMachine> selectStatemachinesToTransform(IFile file, Shell shell) throws ExecutionException {
		List<StateMachine> statemachines = loadStatemachines(file);
		// With exactly one machine, no dialog appears and that machine is returned as is.
		if (statemachines.size() == 0) {
			MessageDialog.openWarning(shell, 
					"No UML Statemachine found!",
					"The selected resource does not contain a Statemachine!");
			return null;
		} else if (statemachines.size() > 1) {
			ListSelectionDialog selectionDialog = new ListSelectionDialog(shell,
					statemachines,new ArrayContentProvider(),
					new AdapterFactoryLabelProvider(new UMLItemProviderAdapterFactory()),
					"Please select the UML statemachines to transform:");
			// Any result other than OK, such as cancel, returns null so execute stops.
			if (selectionDialog.open() != Window.OK)
				return null;

			// The loaded list is reused and refilled with only the checked machines, and it may
			// end up empty.
			statemachines.clear();
			for (Object object : selectionDialog.getResult())
				statemachines.add((StateMachine) object);
			return statemachines;
		}
		return statemachines;
	}
	
	public List<StateMachine> loadStatemachines(IFile umlFile) {
		List<StateMachine> machines = new ArrayList<StateMachine>();
		ResourceSet set = new ResourceSetImpl();
		// The file is loaded into a separate resource set, demand-loading it, and the whole
		// content tree is walked so nested machines are found too.
		Resource resource = set.getResource(URI.createPlatformResourceURI(umlFile.getFullPath().toString(),true), true);
		TreeIterator<EObject> allContents = resource.getAllContents();
		while(allContents.hasNext()) {
			EObject eObject = allContents.next();
			if(eObject instanceof StateMachine) {
				machines.add((StateMachine) eObject);
			}	
		}
		return machines;
	}
	
	/**
	 * Only the first element of a structured selection is used: either a file, or an adaptable
	 * that adapts to a file. Anything else yields null.
	 */
	private IFile unwrap(ISelection selection) {
		if(selection instanceof StructuredSelection) {
			Object firstElement = ((StructuredSelection)selection).getFirstElement();
			if (null == firstElement)
				return null;
			if (firstElement instanceof IFile)
				return (IFile) firstElement;
			if (firstElement instanceof IAdaptable) {
				Object adapter = ((IAdaptable) firstElement).getAdapter(IFile.class);
				if (adapter != null)
					return (IFile) adapter;
			}
		}
		return null;
	}

}
