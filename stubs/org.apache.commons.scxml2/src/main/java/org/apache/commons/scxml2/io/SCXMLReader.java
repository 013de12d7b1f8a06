/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: reads an SCXML 1.0
 * document, handing on to the SCXMLParser of Commons SCXML 0.9 after writing the elements and
 * attributes its working draft reads differently its way, then bridging its assign, send and script
 * actions to the scxml2 evaluator and dispatcher. Only the members the code calls.
 */
package org.apache.commons.scxml2.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.scxml.io.SCXMLParser;
import org.apache.commons.scxml.model.Action;
import org.apache.commons.scxml.model.Assign;
import org.apache.commons.scxml.model.CustomAction;
import org.apache.commons.scxml.model.Executable;
import org.apache.commons.scxml.model.History;
import org.apache.commons.scxml.model.If;
import org.apache.commons.scxml.model.Parallel;
import org.apache.commons.scxml.model.Send;
import org.apache.commons.scxml.model.State;
import org.apache.commons.scxml.model.TransitionTarget;
import org.apache.commons.scxml2.internal.AssignAction;
import org.apache.commons.scxml2.internal.ScriptAction;
import org.apache.commons.scxml2.internal.SendAction;
import org.apache.commons.scxml2.model.ModelException;
import org.apache.commons.scxml2.model.SCXML;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class SCXMLReader {

	/** The start tag of a &lt;send&gt;, its attributes in group 1. */
	private static final Pattern SEND = Pattern.compile("<send\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>");

	/** One attribute: whitespace, name, and = with the quoted value. */
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\s)([\\w:.-]+)(\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))");

	private static final Pattern SCRIPT = Pattern.compile("<script(?:\\s[^>]*)?>(.*?)</script\\s*>", Pattern.DOTALL);

	private static final Pattern CDATA = Pattern.compile("<!\\[CDATA\\[(.*?)]]>", Pattern.DOTALL);

	private SCXMLReader() {
	}

	public static SCXML read(URL url) throws IOException, ModelException, XMLStreamException {
		String text;
		try (InputStream in = url.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		InputSource source = new InputSource(new StringReader(toDraft(text)));
		source.setSystemId(url.toString());
		List<CustomAction> customActions = new ArrayList<>();
		customActions.add(new CustomAction(ScriptAction.NAMESPACE, "script", ScriptAction.class));
		org.apache.commons.scxml.model.SCXML model;
		try {
			model = SCXMLParser.parse(source, new DefaultHandler() {
				@Override
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
			}, customActions);
		} catch (SAXException e) {
			throw new XMLStreamException(e.getMessage(), e);
		} catch (org.apache.commons.scxml.model.ModelException e) {
			throw new ModelException(e.getMessage(), e);
		}
		if (model == null) {
			throw new ModelException("Not an SCXML document (<scxml xmlns=\"" + org.apache.commons.scxml.model.SCXML.XMLNS
					+ "\">): " + url);
		}
		for (Object child : model.getChildren().values()) {
			bridge((TransitionTarget) child);
		}
		return new SCXML(model);
	}

	/**
	 * Writes SCXML 1.0 the way 0.9 reads it: a &lt;send&gt;'s id as sendid and its delayexpr as delay (SendAction
	 * tells the literal delay from the expression), and &lt;script&gt;BODY&lt;/script&gt; as the custom action
	 * &lt;script body="BODY"/&gt; in the namespace of ScriptAction, since 0.9 has no script.
	 */
	static String toDraft(String text) {
		StringBuilder out = new StringBuilder();
		Matcher send = SEND.matcher(text);
		while (send.find()) {
			StringBuilder attributes = new StringBuilder();
			Matcher attribute = ATTRIBUTE.matcher(send.group(1));
			while (attribute.find()) {
				String name = attribute.group(2).equals("id") ? "sendid"
						: attribute.group(2).equals("delayexpr") ? "delay" : attribute.group(2);
				attribute.appendReplacement(attributes, Matcher.quoteReplacement(attribute.group(1) + name + attribute.group(3)));
			}
			attribute.appendTail(attributes);
			send.appendReplacement(out, Matcher.quoteReplacement("<send" + attributes + ">"));
		}
		send.appendTail(out);
		text = out.toString();
		out = new StringBuilder();
		Matcher script = SCRIPT.matcher(text);
		while (script.find()) {
			Matcher cdata = CDATA.matcher(script.group(1).trim());
			StringBuilder body = new StringBuilder();
			while (cdata.find()) {
				cdata.appendReplacement(body, Matcher.quoteReplacement(
						cdata.group(1).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
			}
			cdata.appendTail(body);
			String value = body.toString().replace("\"", "&quot;").replace("\r\n", "\n").replace("\r", "\n")
					.replace("\n", "&#10;").replace("\t", "&#9;");
			script.appendReplacement(out, Matcher.quoteReplacement(
					"<s2:script xmlns:s2=\"" + ScriptAction.NAMESPACE + "\" body=\"" + value + "\"/>"));
		}
		script.appendTail(out);
		return out.toString();
	}

	/**
	 * Replaces the 0.9 assign and send actions of the target and all it contains by the bridging ones.
	 */
	private static void bridge(TransitionTarget target) {
		bridge(target.getOnEntry());
		bridge(target.getOnExit());
		for (Object transition : target.getTransitionsList()) {
			bridge((Executable) transition);
		}
		for (Object history : target.getHistory()) {
			bridge(((History) history).getTransition());
		}
		if (target instanceof State state) {
			if (state.getInitial() != null) {
				bridge(state.getInitial().getTransition());
			}
			if (state.getParallel() != null) {
				bridge(state.getParallel());
			}
			for (Object child : state.getChildren().values()) {
				bridge((TransitionTarget) child);
			}
		} else if (target instanceof Parallel parallel) {
			for (Object child : parallel.getChildren()) {
				bridge((TransitionTarget) child);
			}
		}
	}

	private static void bridge(Executable executable) {
		if (executable != null) {
			bridge(executable.getActions(), executable);
		}
	}

	/**
	 * Also inside if, whose actions (and those after its elseif and else) belong to the enclosing executable.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void bridge(List actions, Executable parent) {
		for (ListIterator<Object> it = actions.listIterator(); it.hasNext();) {
			Object action = it.next();
			Action bridged = null;
			if (action instanceof Assign assign) {
				bridged = new AssignAction(assign.getLocation() != null ? assign.getLocation() : assign.getName(),
						assign.getExpr());
			} else if (action instanceof Send send) {
				bridged = new SendAction(send.getSendid(), send.getEvent(), send.getDelay(), send.getExternalNodes());
			} else if (action instanceof If ifAction) {
				bridge(ifAction.getActions(), parent);
			}
			if (bridged != null) {
				bridged.setParent(parent);
				it.set(bridged);
			}
		}
	}
}
