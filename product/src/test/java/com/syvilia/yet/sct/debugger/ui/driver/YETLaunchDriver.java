package com.syvilia.yet.sct.debugger.ui.driver;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.TextConsole;

import com.syvilia.sct.ide.driver.WorkbenchDriver;

/**
 * YETLaunchIT's user: a bundle that the test adds to the workbench (./ide), which runs this once the
 * workbench has started. It opens the project "yettest" that the test put into the workspace folder
 * (Lamp.sct and its trace trace.yet), runs Run As > Statechart Trace on Lamp.sct (a configuration
 * made with the trace from UDP) and terminates it, then in Run Configurations on that configuration
 * chooses "Read trace from file" (the path trace.yet of the project as given) and Run. It checks the
 * launch in the Debug view, the states and values the trace ends with in the Simulation view, the
 * trace's lines and the parser's error for its broken last line in the console "Statechart Trace",
 * and terminates the launch.
 */
public class YETLaunchDriver extends WorkbenchDriver {

	@Override
	protected void run() throws Exception {
		IFile file = openProject("yettest").getFile("Lamp.sct");
		runAs(file, "Statechart Trace");
		// With null nothing is excluded, so this takes the first launch that has its debug target,
		// which is the only launch so far.
		ILaunch udp = waitFor("the launch from UDP", () -> launch(null));
		// The launch manager keeps terminated launches, so the launch from the file is later
		// looked up with this one excluded.
		udp.terminate();

		// The dialog is modal and this call returns only when it closes, so asyncExec keeps it
		// from blocking the driver.
		workbench.getDisplay().asyncExec(() -> DebugUITools.openLaunchConfigurationDialogOnGroup(workbench.getActiveWorkbenchWindow().getShell(),
				new StructuredSelection(udp.getLaunchConfiguration()), IDebugUIConstants.ID_RUN_LAUNCH_GROUP));
		// The Run Configurations shell is the visible one showing the "Read trace from file"
		// button.
		Shell dialog = waitFor("Run Configurations", () -> ui(() -> {
			for (Shell shell : workbench.getDisplay().getShells()) {
				if (shell.isVisible() && button(shell, "Read trace from file") != null) {
					return shell;
				}
			}
			return null;
		}));
		ui(() -> {
			Button fromFile = button(dialog, "Read trace from file");
			// Setting a radio button's selection neither clears its siblings nor fires Selection,
			// so both buttons are set and the listeners are notified by hand.
			button(dialog, "Read trace from UDP socket").setSelection(false);
			fromFile.setSelection(true);
			fromFile.notifyListeners(SWT.Selection, new Event());
			Group path = find(dialog, Group.class, g -> g.getText().equals("Path"));
			String trace = find(path, Text.class).getText();
			// The default path is relative to the workspace: the project's name, then the file.
			if (!"yettest/trace.yet".equals(trace)) {
				throw new AssertionError("The trace's path is " + trace);
			}
			button(dialog, "Run").notifyListeners(SWT.Selection, new Event());
			return null;
		});
		ILaunch launch = waitFor("the launch from the file", () -> launch(udp));

		IViewPart debugView = ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
		waitFor("the launch and its target in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			// Null until both the launch and its target are listed.
			return items.contains("Lamp.sct [Statechart Trace]") && items.contains("Lamp") ? items : null;
		}));
		ui(() -> {
			((IDebugView) debugView).getViewer().setSelection(new StructuredSelection(launch.getDebugTarget()), true);
			return null;
		});
		IViewPart simulationView = ui(() -> page().showView("com.syvilia.sct.simulation.ui.view.simulation"));
		waitFor("On active, count 1 and lit raised with 1", () -> ui(() -> {
			Tree tree = find(simulationView, Tree.class);
			seen = find(simulationView, Label.class).getText() + ", count " + value(tree, "count") + ", lit " + value(tree, "lit");
			// The state the trace ends in: On active, count set to 1, lit raised with 1.
			return "Active: On, count 1, lit raised 1".equals(seen) ? true : null;
		}));

		ui(() -> page().showView(IConsoleConstants.ID_CONSOLE_VIEW));
		waitFor("the trace and the parser's error in the console", () -> {
			for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
				if (console.getName().equals("Statechart Trace")) {
					seen = ((TextConsole) console).getDocument().get();
					// The last valid lines, then the broken line and the parser's error, each
					// directly after the one before.
					return seen.contains("#20,@StateEntered,main_region.On\n#20,@RunCycleEnd\n#x,off\nInvalid timestamp in update message: x") ? true : null;
				}
			}
			return null;
		});
		// The broken line must not end the launch.
		if (launch.isTerminated()) {
			throw new AssertionError("The launch ended with the broken line");
		}
		launch.terminate();
		waitFor("the launch terminated in the Debug view", () -> ui(() -> {
			List<String> items = texts(find(debugView, Tree.class).getItems());
			seen = items.toString();
			// Both the launch and the Debug view's label must show the termination, because the
			// label updates later.
			return launch.isTerminated() && items.contains("<terminated>Lamp.sct [Statechart Trace]") ? true : null;
		}));
	}

	/**
	 * A launch other than that one once it has its debug target, else null.
	 */
	private static ILaunch launch(ILaunch other) {
		// Launches that do not have a debug target yet are skipped, so a caller waiting on this
		// gets a launch only once its target exists.
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			if (launch != other && launch.getDebugTarget() != null) {
				return launch;
			}
		}
		return null;
	}

	/**
	 * The value column of the slot's item, null while there is none.
	 */
	private static String value(Tree tree, String slot) {
		TreeItem item = item(tree.getItems(), slot);
		return item == null ? null : item.getText(1);
	}
}
