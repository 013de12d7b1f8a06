package com.syvilia.base.types.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the issues found while checking a model, e.g. type errors found during inference.
 */
public interface IValidationIssueAcceptor {

	void accept(ValidationIssue issue);

	/**
	 * An immutable record. The issue code names the failed check, e.g.
	 * TypeValidator.NOT_ASSIGNABLE_CODE, so issues can be told apart without reading the message.
	 */
	class ValidationIssue {

		public enum Severity {
			ERROR, WARNING, INFO
		}

		protected final Severity severity;
		protected final String message;
		protected final String issueCode;

		public ValidationIssue(Severity severity, String message, String issueCode) {
			this.severity = severity;
			this.message = message;
			this.issueCode = issueCode;
		}

		public Severity getSeverity() {
			return severity;
		}

		public String getMessage() {
			return message;
		}

		public String getIssueCode() {
			return issueCode;
		}

		@Override
		public String toString() {
			// For example "ERROR: Incompatible types x and y. (NotCompatible)".
			return severity + ": " + message + " (" + issueCode + ")";
		}
	}

	/**
	 * Collects the issues in a list, in the order they are accepted.
	 */
	class ListBasedValidationIssueAcceptor implements IValidationIssueAcceptor {

		protected final List<ValidationIssue> issues = new ArrayList<>();

		@Override
		public void accept(ValidationIssue issue) {
			issues.add(issue);
		}

		public List<ValidationIssue> getIssues() {
			// Returns the live list, not a copy: later issues show up in it, and changes to it
			// affect the acceptor.
			return issues;
		}
	}
}
