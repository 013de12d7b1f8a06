/*
 * Runs a statechart by generating SCXML from it and executing that with the Apache Commons SCXML
 * executor. init generates the SCXML text, reads it into a model and wires an executor whose
 * evaluator, event dispatcher and listener all lead back into this engine. start then either
 * restores a saved context or runs the executor's first step on a worker thread under a time
 * limit. Guards, scripts and assignments are resolved against the shared
 * BiDiExecutionContextAdapter, and delayed sends become tasks on the time task scheduler, which
 * suspend, resume and stepForward drive.
 */
package com.syvilia.sct.domain.scxml.simulation;

import com.google.common.collect.Multimap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.builder.console.EclipseConsoleLogger;
import com.syvilia.sct.generator.scxml.SCXMLGenerator;
import com.syvilia.sct.generator.scxml.modifications.NamedInterfaceModification;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.SpecificationElement;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.ContextElementAdapter;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.stext.resource.StextResource;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.scxml2.Context;
import org.apache.commons.scxml2.EventBuilder;
import org.apache.commons.scxml2.EventDispatcher;
import org.apache.commons.scxml2.SCXMLExecutionContext;
import org.apache.commons.scxml2.SCXMLExecutor;
import org.apache.commons.scxml2.SCXMLExpressionException;
import org.apache.commons.scxml2.SCXMLIOProcessor;
import org.apache.commons.scxml2.env.AbstractBaseEvaluator;
import org.apache.commons.scxml2.env.SimpleContext;
import org.apache.commons.scxml2.env.SimpleErrorReporter;
import org.apache.commons.scxml2.io.SCXMLReader;
import org.apache.commons.scxml2.model.ModelException;
import org.apache.commons.scxml2.model.SCXML;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.XtextFactory;
import org.eclipse.xtext.generator.InMemoryFileSystemAccess;
import org.eclipse.xtext.linking.ILinker;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.resource.impl.ListBasedDiagnosticConsumer;
import org.eclipse.xtext.serializer.ISerializer;

/**
 * This engine is used to simulate scxml code
 * 
 */
@SuppressWarnings({ "restriction" })
public class SCXMLSimulationEngine extends AbstractSimulationEngine implements ISimulationEngine, EventDispatcher {

	// Seconds that execute waits for the executor's first step before it treats the run as an
	// endless loop.
	public static final int TIME_OUT = 7;

	@Inject
	protected SCXMLGenerator generator;
	@Inject
	protected EclipseConsoleLogger logger;
	@Inject
	protected IParser parser;
	@Inject
	protected ILinker linker;
	@Inject
	protected IExpressionInterpreter interpreter;
	@Inject
	protected Provider<StextResource> resourceProvider;
	@Inject
	protected BiDiExecutionContextAdapter context;
	@Inject
	protected ITimeTaskScheduler timeTaskScheduler;
	@Inject
	protected NamedInterfaceModification mod;
	@Inject
	protected ISerializer serializer;
	@Inject
	protected IExecutionSlotResolver resolver;
	@Inject
	protected IQualifiedNameProvider qualifiedNameProvider;

	// Model read back from the generated SCXML by initSCXML; it must be set before init hands it
	// to the executor.
	protected SCXML scxml;
	protected SCXMLExecutor executor;
	protected Statechart statechart;
	protected Statechart modified;

	// Context handed over through setExecutionContext; when set, start restores it instead of
	// running the initial step.
	protected ExecutionContext restoreContext;
	// When true, start leaves the time task scheduler stopped so time is advanced from outside.
	protected boolean externalTimeControl = false;

	private static final int MAX_SUPER_STEP = 100;
	// Counts delayed-event triggers currently running; a scheduled task refuses to start a new one
	// once this reaches MAX_SUPER_STEP (100).
	private int superStepCounter = 0;

	public SCXMLSimulationEngine(final Statechart statechart) {
		this.statechart = statechart;
		// An independent copy, so changes to it do not touch the statechart that is simulated.
		modified = (Statechart) EcoreUtil.copy(statechart);
	}

	@Override
	public void init() {
		// Order matters: the SCXML model must exist before setStateMachine, and the context is
		// initialised only after it is registered as a listener, so that it sees the executor's
		// state changes.
		try {
			initSCXML();
			executor = new SCXMLExecutor(new ExpressionsEvaluator(), null, new SimpleErrorReporter());
			// The engine itself is the dispatcher, so every send and cancel from the SCXML model
			// comes back to send and cancel below.
			executor.setEventdispatcher(this);
			executor.setStateMachine(scxml);
			executor.addListener(scxml, context);
			context.init(statechart, executor);
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	@SuppressWarnings("deprecation")
	protected void initSCXML() throws Exception {

		// The generator writes into memory; the file it produces is looked up by the statechart
		// name plus ".scxml", so the two names must match.
		final InMemoryFileSystemAccess access = new InMemoryFileSystemAccess();
		generator.generate(statechart, SGenFactory.eINSTANCE.createGeneratorEntry(), access);
		final CharSequence textFile = access.readTextFile(statechart.getName() + ".scxml");
		String content = textFile.toString();		
		logger.log(content);

		// SCXMLReader reads from a URL here, so the generated text is put in a temporary file that
		// is deleted when the JVM exits.
		File tmpfile = File.createTempFile(statechart.getName(), "scxml");
		tmpfile.deleteOnExit();
		PrintWriter writer = new PrintWriter(tmpfile);
		writer.write(content);
		writer.flush();
		writer.close();
		scxml = SCXMLReader.read(tmpfile.toURI().toURL());
	}

	@Override
	public boolean getExternalTimeControl() {
		return externalTimeControl;
	}

	@Override
	public void setExternalTimeControl(boolean b) {
		externalTimeControl = b;
	}

	@Override
	public BiDiExecutionContextAdapter getExecutionContext() {
		return context;
	}

	@Override
	protected String getUri() {
		return "path";
	}

	@Override
	public void start() {
		// With external time control the scheduler is never started here, and timed events only
		// fire when the caller drives it.
		if (!externalTimeControl) {
			timeTaskScheduler.start();
		}
		try {
			if (restoreContext != null) {
				context.restore(restoreContext);
			} else {
				execute();
			}
		} catch (final Exception e) {
			handleException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void execute() {
		// The initial step runs on its own thread so a run-to-completion step that never ends can
		// be timed out rather than blocking the caller.
		ExecutorService executorService = Executors.newCachedThreadPool();

		Callable<Void> task = new Callable<Void>() {
			@Override
			public Void call() {
				try {
					executor.go(executor.getGlobalContext().getVars());
				} catch (final ModelException e) {
					handleException(e);
				}
				return null;
			}
		};

		Future<Void> future = executorService.submit(task);
		try {
			// If go has not returned within TIME_OUT seconds the run counts as an endless loop;
			// cancel(true) in finally then interrupts the worker thread.
			future.get(TIME_OUT, TimeUnit.SECONDS);
		} catch (TimeoutException ex) {
			throwEndlessLoopException();
		} catch (InterruptedException | ExecutionException e) {
			handleException(e);
		} finally {
			future.cancel(true);
		}

	}

	@Override
	public void suspend() {
		super.suspend();
		getTimeTaskScheduler().suspend();
	}

	@Override
	public void stepForward() {
		// One step of the simulation means letting the scheduler run its next time task, which is
		// how delayed events fire.
		getTimeTaskScheduler().step();
	}

	@Override
	public void stepBackward() {
 	}

	@Override
	public void resume() {
		super.resume();
		getTimeTaskScheduler().resume();
	}

	@Override
	public void terminate() {
		super.terminate();
		if (executor == null)
			return;
		try {
			// The executor's execution context sits in a private field named "exctx", so it is
			// read by reflection to call stop on it; if that fails the stack trace is printed and
			// the active states are still cleared.
			Field field = executor.getClass().getDeclaredField("exctx");
			field.setAccessible(true);
			SCXMLExecutionContext context = (SCXMLExecutionContext) field.get(executor);
			context.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.context.getActiveStates().clear();

	}

	@Override
	public void setExecutionContext(ExecutionContext context) {
		this.restoreContext = context;
	}

	@Override
	public ITimeTaskScheduler getTimeTaskScheduler() {
		return timeTaskScheduler;
	}

	@Override
	public void send(Map<String, SCXMLIOProcessor> ioProcessors, String id, String target, String type, final String event,
			Object data, Object hints, long delay) {

		// A send with no delay goes straight onto the executor's internal event queue; any
		// positive delay becomes a scheduled time task named after the event.
		if (delay <= 0) {
			superStepCounter++;
			ioProcessors.get("#_internal").addEvent(new EventBuilder(event, 1).build());
			superStepCounter--;
		} else {
			ITimeTaskScheduler.TimeTask task = new ITimeTaskScheduler.TimeTask(event, new Runnable() {
				@Override
				public void run() {
					try {
						// Guards against runaway chains of timed events: once 100 triggers are
						// nested, the endless loop handling is invoked before the next one.
						if (superStepCounter >= MAX_SUPER_STEP) {
							throwEndlessLoopException();
						}
						superStepCounter++;
						// triggerEvent processes the event synchronously, so the counter stays
						// raised for the whole macro step it causes.
						executor.triggerEvent(new EventBuilder(event, 1).build());
						superStepCounter--;
					} catch (ModelException e) {
						e.printStackTrace();
					}
				}
			});
			timeTaskScheduler.scheduleTimeTask(task, false, delay);
		}

	}

	protected void throwEndlessLoopException() {
		// The exception goes to handleException rather than being thrown, so callers keep running
		// after it returns.
		handleException(new RuntimeException("Infinite run to completion step detected, terminating."));
	}

	@Override
	public void cancel(String sendId) {
		timeTaskScheduler.unscheduleTimeTask(sendId);
	}

	@Override
	public EventDispatcher newInstance() {
		throw new UnsupportedOperationException();
	}

	protected class ExpressionsEvaluator extends AbstractBaseEvaluator {

		private static final long serialVersionUID = 1L;

		public static final String SUPPORTED_DATA_MODEL = "ecmascript";

		/**
		 * Created by the field initialiser, so it exists before the constructor body adds the
		 * modified statechart copy to it.
		 */
		protected StextResource resource = createResource();

		public ExpressionsEvaluator() {
			super();
			Statechart copy = (Statechart) EcoreUtil.copy(statechart);
			resource.getContents().add(copy);
			resource.setSerializerEnabled(true);
			// The NamedInterfaceModification is applied to this copy only, which is what
			// expressions get linked against.
			mod.modify(copy);
		}

		@Override
		public void evalAssign(Context ctx, String location, Object data) throws SCXMLExpressionException {
			try {
				ExecutionVariable variable = context.getVariable(location);
				// Falls back to dotted names, so a location such as "iface_x" is retried as
				// "iface.x" when the underscored name is unknown.
				if (variable == null)
					variable = context.getVariable(location.replaceAll("_", "."));
				if (variable == null)
					throw new RuntimeException("Variable with name " + location + " not found!");
				else {
					variable.setValue(data);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}

		@Override
		public Object eval(Context context, String strExp) throws SCXMLExpressionException {
			// Rewrites SCXML In() calls into the expression language's active() form, for example
			// "In('main.A')" becomes "active(main.A)".
			strExp = strExp.replaceAll("In\\('", "active(").replaceAll("'\\)", ")");

			Expression expression = null;
			try {
				ParserRule parserRule = XtextFactory.eINSTANCE.createParserRule();
				// The rule is only looked up by name, so parsing starts at the grammar rule named
				// like the Expression class.
				parserRule.setName(Expression.class.getSimpleName());
				IParseResult parseResult = parser.parse(parserRule, new StringReader(strExp));
				expression = (Expression) parseResult.getRootASTElement();
				// The expression must sit in the resource that holds the statechart copy so the
				// linker can resolve names against it. It is removed again once evaluation ends.
				resource.getContents().add(expression);
				ListBasedDiagnosticConsumer diagnosticsConsumer = new ListBasedDiagnosticConsumer();
				linker.linkModel(expression, diagnosticsConsumer);
				Multimap<SpecificationElement, Resource.Diagnostic> diagnostics = resource.getLinkingDiagnostics();
				// Any linking diagnostic on the resource aborts evaluation with those diagnostics
				// as the message, so unresolved names never reach the interpreter.
				if(diagnostics.size() > 0){
					throw new RuntimeException(diagnostics.toString());
				}
				// active(State) is linked to the copy's state; the context's active states are the engine's statechart's.
				for (ActiveStateReferenceExpression active : EcoreUtil2.eAllOfType(expression, ActiveStateReferenceExpression.class)) {
					// The qualified name found in the copy is used to find the matching state in
					// the simulated statechart, so active() can be compared with the context's
					// active states.
					active.setValue((RegularState) SCXMLSimulationEngine.this.context.findState(qualifiedNameProvider.getFullyQualifiedName(active.getValue()).toString()));
				}
				Object result = interpreter.evaluate(expression, SCXMLSimulationEngine.this.context);
				return result;
			} catch (Throwable ex) {
				ex.printStackTrace();
				throw ex;
			} finally {
				if (expression != null)
					resource.getContents().remove(expression);
			}
		}

		public StextResource createResource() {
			// The adapter makes the first statechart in the resource's contents the context
			// element, which is how the linker finds the copy added by the constructor.
			StextResource resource = resourceProvider.get();
			resource.eAdapters().add(new ContextElementAdapter() {
				@Override
				public EObject getElement() {
					return (EObject) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
				}
			});
			ResourceSet set = new ResourceSetImpl();
			// Placing the resource in its own resource set under the URI "statechart" keeps it
			// apart from other loaded resources.
			set.getResources().add(resource);
			resource.setURI(URI.createURI("statechart"));
			return resource;
		}

		@Override
		public Boolean evalCond(Context context, String expression) throws SCXMLExpressionException {
			// Conditions reuse eval, so a guard whose result is not a Boolean fails with a
			// ClassCastException here.
			return (Boolean) eval(context, expression);
		}

		@Override
		public Object evalScript(final Context context, final String expression) throws SCXMLExpressionException {
			return this.eval(context, expression);
		}

		@Override
		public String getSupportedDatamodel() {
			return SUPPORTED_DATA_MODEL;
		}

		@Override
		public Context newContext(Context parent) {
			return new SimpleContext(parent);
		}

		@Override
		public boolean requiresGlobalContext() {
			// Tells the executor to keep one global context; execute passes its variables to go.
			return true;
		}

	}

}
