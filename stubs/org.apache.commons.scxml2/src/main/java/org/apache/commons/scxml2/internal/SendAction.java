/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: <send> as a Commons
 * SCXML 0.9 action: a literal event name, the data of its <content expr> and a literal or evaluated
 * delay, sent through the scxml2 dispatcher with the step's internal queue as "#_internal". Only
 * the members the code calls.
 */
package org.apache.commons.scxml2.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.SCXMLExpressionException;
import org.apache.commons.scxml.TriggerEvent;
import org.apache.commons.scxml.model.ModelException;
import org.apache.commons.scxml2.Context;
import org.apache.commons.scxml2.Evaluator;
import org.apache.commons.scxml2.SCXMLIOProcessor;
import org.w3c.dom.Element;

public class SendAction extends BridgeAction {

	private static final long serialVersionUID = 1L;

	/**
	 * A CSS2 time as SCXML 1.0 writes a literal delay: 200ms, 2s, 1.5s.
	 */
	private static final Pattern TIME = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?)\\s*(ms|s)\\s*");

	private final String sendid;
	private final String event;
	private final String delay;
	private final List<?> content;

	/**
	 * content holds the &lt;send&gt;'s child nodes as 0.9 parsed them.
	 */
	public SendAction(String sendid, String event, String delay, List<?> content) {
		this.sendid = sendid;
		this.event = event;
		this.delay = delay;
		this.content = content;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(EventDispatcher evtDispatcher, ErrorReporter errRep, SCInstance scInstance, Log appLog,
			Collection derivedEvents) throws ModelException, SCXMLExpressionException {
		org.apache.commons.scxml2.EventDispatcher dispatcher = ((DispatcherAdapter) evtDispatcher).getDispatcher();
		if (dispatcher == null) {
			throw new SCXMLExpressionException("<send event=\"" + event + "\">: no event dispatcher");
		}
		Context ctx = context(scInstance);
		Evaluator evaluator = evaluator(scInstance);
		SCXMLIOProcessor internal = e -> derivedEvents
				.add(new TriggerEvent(e.getName(), TriggerEvent.SIGNAL_EVENT, e.getPayload()));
		try {
			dispatcher.send(Map.of("#_internal", internal), sendid, null, "scxml", event, data(evaluator, ctx), null,
					delay(evaluator, ctx));
		} catch (org.apache.commons.scxml2.SCXMLExpressionException | RuntimeException e) {
			throw EvaluatorAdapter.wrap(e);
		}
	}

	/**
	 * The value of the expr of a &lt;content&gt; child, or null.
	 */
	private Object data(Evaluator evaluator, Context ctx) throws org.apache.commons.scxml2.SCXMLExpressionException {
		for (Object node : content) {
			if (node instanceof Element element && element.getNodeName().replaceFirst(".*:", "").equals("content")
					&& element.hasAttribute("expr")) {
				return evaluator.eval(ctx, element.getAttribute("expr"));
			}
		}
		return null;
	}

	/**
	 * The delay in milliseconds: a literal time, or else the value of the delay as an expression.
	 */
	private long delay(Evaluator evaluator, Context ctx) throws org.apache.commons.scxml2.SCXMLExpressionException {
		if (delay == null || delay.isBlank()) {
			return 0;
		}
		Matcher time = TIME.matcher(delay);
		if (time.matches()) {
			double value = Double.parseDouble(time.group(1));
			return (long) (time.group(2).equals("s") ? value * 1000 : value);
		}
		Object value = evaluator.eval(ctx, delay);
		return value instanceof Number number ? number.longValue() : (long) Double.parseDouble(String.valueOf(value).trim());
	}
}
