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
		ILaunch launch = waitFor("the launch", () -> {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			return launches.length == 1 && launches[0].getDebugTarget() != null ? launches[0] : null;
		});

		IViewPart debugView = ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
		waitFor("the launch and its target in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			return items.contains("Lamp.sct [Statechart Simulation]") && items.contains("Lamp") ? items : null;
		}));
		ui(() -> {
			((IDebugView) debugView).getViewer().setSelection(new StructuredSelection(launch.getDebugTarget()), true);
			return null;
		});

		IViewPart simulationView = ui(() -> page().showView("com.syvilia.sct.simulation.ui.view.simulation"));
		waitFor("Off active", () -> ui(() -> "Active: Off".equals(seen = find(simulationView, Label.class).getText()) ? true : null));
		ui(() -> {
			click(find(simulationView, Tree.class), "toggle");
			return null;
		});
		waitFor("On active and count 1", () -> ui(() -> {
			seen = find(simulationView, Label.class).getText() + ", count " + item(find(simulationView, Tree.class).getItems(), "count").getText(1);
			return "Active: On, count 1".equals(seen) ? true : null;
		}));

		ui(() -> {
			page().activate(debugView);
			workbench.getService(IHandlerService.class).executeCommand("org.eclipse.debug.ui.commands.Terminate", null);
			return null;
		});
		waitFor("the launch terminated in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			return launch.isTerminated() && items.contains("<terminated>Lamp.sct [Statechart Simulation]") ? true : null;
		}));

		List<IStatus> logged = new CopyOnWriteArrayList<>();
		Platform.addLogListener((status, plugin) -> logged.add(status));
		runAs(file.getProject().getFile("Wrong.sct"), "Statechart Simulation");
		ILaunch wrong = waitFor("the launch of Wrong.sct", () -> {
			// the terminated launch of Lamp.sct may be removed
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			ILaunch last = launches.length > 0 ? launches[launches.length - 1] : launch;
			return last != launch && last.getDebugTarget() != null ? last : null;
		});
		waitFor("Off active in Wrong and toggle shown", () -> ui(() -> {
			// the view shows the new simulation from its start, its scopes collapsed as it was filled
			Tree tree = find(simulationView, Tree.class);
			expand(tree);
			TreeItem toggle = item(tree.getItems(), "toggle");
			Rectangle bounds = toggle == null ? new Rectangle(0, 0, 0, 0) : toggle.getBounds();
			seen = find(simulationView, Label.class).getText() + ", toggle at " + bounds;
			return seen.startsWith("Active: Off,") && toggle != null && tree.getItem(new Point(bounds.x + 2, bounds.y + bounds.height / 2)) == toggle ? true : null;
		}));
		ui(() -> {
			click(find(simulationView, Tree.class), "toggle");
			return null;
		});
		waitFor("Wrong's failure terminated in the Debug view and logged", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			IStatus error = logged.stream().filter(status -> status.getMessage().startsWith("The simulation of 'Wrong' failed")).findFirst().orElse(null);
			seen = items + ", logged " + logged;
			return wrong.isTerminated() && items.contains("<terminated>Wrong.sct [Statechart Simulation]") && error != null
					&& error.getException() != null ? true : null;
		}));

		// J20: Plant holds the statechart Valve in a variable, whose instance the simulation makes
		runAs(openProject("duo").getFile("Plant.sct"), "Statechart Simulation");
		waitFor("Idle active in Plant and start shown", () -> ui(() -> {
			Tree tree = find(simulationView, Tree.class);
			expand(tree);
			TreeItem start = item(tree.getItems(), "start");
			Rectangle bounds = start == null ? new Rectangle(0, 0, 0, 0) : start.getBounds();
			seen = find(simulationView, Label.class).getText() + ", start at " + bounds;
			return seen.startsWith("Active: Idle,") && start != null && tree.getItem(new Point(bounds.x + 2, bounds.y + bounds.height / 2)) == start ? true : null;
		}));
		ui(() -> {
			click(find(simulationView, Tree.class), "start");
			return null;
		});
		waitFor("Running active, seen 11 and lim 12 (Valve opened)", () -> ui(() -> {
			Tree tree = find(simulationView, Tree.class);
			seen = find(simulationView, Label.class).getText() + ", seen " + item(tree.getItems(), "seen").getText(1) + ", lim "
					+ item(tree.getItems(), "lim").getText(1) + ", open " + item(tree.getItems(), "open").getText(1) + ", " + logged;
			return seen.startsWith("Active: Running, seen 11, lim 12, open true,") ? true : null;
		}));
	}
}
