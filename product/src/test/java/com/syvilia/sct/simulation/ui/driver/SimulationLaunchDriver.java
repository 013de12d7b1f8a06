package com.syvilia.sct.simulation.ui.driver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.syvilia.sct.ide.driver.WorkbenchDriver;

/**
 * SimulationLaunchIT's user: it opens the project "lamp" that the test put into the workspace folder,
 * then works the UI as a user: Run As > Statechart Simulation in the context menu of Lamp.sct in the
 * Project Explorer, the launch in the Debug view, a click on the event toggle in the Simulation view, the
 * active state and the variable count there, Terminate on the launch selected in the Debug view. Then Run As
 * again (the debug core now active) on Wrong.sct, whose transition's action uses an undeclared variable: once
 * toggle is raised, the simulation fails, its launch is terminated in the Debug view and its error logged.
 * Last Run As on Plant.sct of the project "duo" (StatechartTypesIT's), whose variable valve holds an
 * instance of the statechart Valve: start opens the valve, Plant reads its variables.
 */
public class SimulationLaunchDriver extends WorkbenchDriver {

	@Override
	protected void run() throws Exception {
		IFile file = openProject("lamp").getFile("Lamp.sct");

		runAs(file, "Statechart Simulation");
		// Exactly one launch, with its debug target, because the debug core is only now becoming
		// active.
		ILaunch launch = waitFor("the launch", () -> {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			return launches.length == 1 && launches[0].getDebugTarget() != null ? launches[0] : null;
		});

		IViewPart debugView = ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
		waitFor("the launch and its target in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			// Both rows are needed: the launch's label and its target's row, which is named after
			// the statechart.
			return items.contains("Lamp.sct [Statechart Simulation]") && items.contains("Lamp") ? items : null;
		}));
		ui(() -> {
			((IDebugView) debugView).getViewer().setSelection(new StructuredSelection(launch.getDebugTarget()), true);
			return null;
		});

		IViewPart simulationView = ui(() -> page().showView("com.syvilia.sct.simulation.ui.view.simulation"));
		// The assignment keeps the label seen, for the failure message.
		waitFor("Off active", () -> ui(() -> "Active: Off".equals(seen = find(simulationView, Label.class).getText()) ? true : null));
		ui(() -> {
			click(find(simulationView, Tree.class), "toggle");
			return null;
		});
		waitFor("On active and count 1", () -> ui(() -> {
			seen = find(simulationView, Label.class).getText() + ", count " + item(find(simulationView, Tree.class).getItems(), "count").getText(1);
			return "Active: On, count 1".equals(seen) ? true : null;
		}));

		// Terminate once the Debug view's command knows the selected launch (its enablement follows asynchronously)
		waitFor("Terminate enabled on the launch selected in the Debug view", () -> ui(() -> {
			// Activation and selection are repeated on each try, since the command's enablement
			// follows the active part's selection.
			page().activate(debugView);
			((IDebugView) debugView).getViewer().setSelection(new StructuredSelection(launch.getDebugTarget()), true);
			return workbench.getService(ICommandService.class).getCommand("org.eclipse.debug.ui.commands.Terminate").isEnabled() ? true : null;
		}));
		ui(() -> {
			workbench.getService(IHandlerService.class).executeCommand("org.eclipse.debug.ui.commands.Terminate", null);
			return null;
		});
		waitFor("the launch terminated in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			// The Debug view marks the ended launch with this prefix.
			return launch.isTerminated() && items.contains("<terminated>Lamp.sct [Statechart Simulation]") ? true : null;
		}));

		// The log listener may run on any thread while the wait reads the list, so a copy-on-write
		// list is used.
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		// Registered before Run As so that the failure's status cannot be logged unseen; it stays
		// registered for Plant's run.
		Platform.addLogListener((status, plugin) -> logged.add(status));
		runAs(file.getProject().getFile("Wrong.sct"), "Statechart Simulation");
		ILaunch wrong = waitFor("the launch of Wrong.sct", () -> {
			// the terminated launch of Lamp.sct may be removed
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			// With no launches left, this falls back to Lamp's launch, which fails the check, so
			// the wait goes on.
			ILaunch last = launches.length > 0 ? launches[launches.length - 1] : launch;
			return last != launch && last.getDebugTarget() != null ? last : null;
		});
		// Off is where Wrong starts; the failure comes on toggle.
		clickWhenShown(simulationView, "Off", "toggle");
		waitFor("Wrong's failure terminated in the Debug view and logged", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			IStatus error = logged.stream().filter(status -> status.getMessage().startsWith("The simulation of 'Wrong' failed")).findFirst().orElse(null);
			seen = items + ", logged " + logged;
			// The logged status must carry the exception that caused the failure, not only a
			// message.
			return wrong.isTerminated() && items.contains("<terminated>Wrong.sct [Statechart Simulation]") && error != null
					&& error.getException() != null ? true : null;
		}));

		// J20: Plant holds the statechart Valve in a variable, whose instance the simulation makes
		runAs(openProject("duo").getFile("Plant.sct"), "Statechart Simulation");
		// Plant starts in Idle; start is what makes it open the valve.
		clickWhenShown(simulationView, "Idle", "start");
		waitFor("Running active, seen 11 and lim 12 (Valve opened)", () -> ui(() -> {
			Tree tree = find(simulationView, Tree.class);
			seen = find(simulationView, Label.class).getText() + ", seen " + item(tree.getItems(), "seen").getText(1) + ", lim "
					+ item(tree.getItems(), "lim").getText(1) + ", open " + item(tree.getItems(), "open").getText(1) + ", " + logged;
			// The statuses logged so far end the text, so only the prefix up to the comma is
			// compared.
			return seen.startsWith("Active: Running, seen 11, lim 12, open true,") ? true : null;
		}));
	}

	/**
	 * Clicks the event in the Simulation view once the new simulation shows the state active and the event
	 * where it is drawn (the view shows a new simulation from its start, its scopes collapsed as it was filled).
	 */
	private void clickWhenShown(IViewPart simulationView, String state, String event) throws Exception {
		waitFor(state + " active and " + event + " shown", () -> ui(() -> {
			Tree tree = find(simulationView, Tree.class);
			// Expanded on each try, since each new simulation refills the tree with its scopes
			// collapsed.
			expand(tree);
			TreeItem item = item(tree.getItems(), event);
			// While the event is missing, an empty rectangle keeps the failure text printable.
			Rectangle bounds = item == null ? new Rectangle(0, 0, 0, 0) : item.getBounds();
			seen = find(simulationView, Label.class).getText() + ", " + event + " at " + bounds;
			return seen.startsWith("Active: " + state + ",") && item != null && tree.getItem(new Point(bounds.x + 2, bounds.y + bounds.height / 2)) == item ? true : null;
		}));
		ui(() -> {
			click(find(simulationView, Tree.class), event);
			return null;
		});
	}
}
