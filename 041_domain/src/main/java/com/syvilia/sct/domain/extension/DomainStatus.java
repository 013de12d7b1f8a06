package com.syvilia.sct.domain.extension;

/**
 * The status of a domain: a severity with a message, a short message and an optional handler for the
 * link the message may hold.
 */
public class DomainStatus {

	public enum Severity {
		OK, ERROR
	}

	public interface ILinkHandler {
		void handleLink();
	}

	private final Severity severity;
	private final String message;
	private final String shortMessage;
	private final ILinkHandler linkHandler;

	public DomainStatus(Severity severity, String message, String shortMessage, ILinkHandler linkHandler) {
		this.severity = severity;
		this.message = message;
		this.shortMessage = shortMessage;
		this.linkHandler = linkHandler;
	}

	public DomainStatus(Severity severity, String message) {
		// The short message repeats the message, and there is no link handler.
		this(severity, message, message, null);
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public ILinkHandler getLinkHandler() {
		return linkHandler;
	}
}
