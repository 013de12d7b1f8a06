package com.syvilia.sct.simulation.core.coverage;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.emf.ecore.EObject;

/**
 * Base class for measurements.
 * 
 *
 */
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "subjectID")
@JsonIgnoreProperties({"subject", "parent", "root"})
public class Measurement {
	
	private String name;
	
	private UUID measurementID;
	
	private long timestamp = 0l;
	
	/**
	 * EObject this measurement relates to (i.e. the test case, transition etc. that is measured)
	 * 
	 * This cannot be serialized directly (because JSON can't persist object references);
	 * instead the ID is used.
	 */
	private String subjectID;

	/**
	 * EObject this measurement relates to (i.e. the test case, transition etc. that is measured)
	 * 
	 * This cannot be serialized directly (because JSON can't persist object references);
	 * instead the ID is used. @see {@link #subjectID }
	 */
	private EObject subject;
	
	/**
	 * Optional label to identify a measurement
	 */
	private String label;
	
	/**
	 * Java class this measurement refers to; for convenience
	 */
	private Class<?> type;
	
	/**
	 * Data points.
	 */
	private List<Measure> measures = new ArrayList<Measure>();
	
	/**
	 * Back reference.
	 */
	private Measurement parent;
	
	/**
	 * Hierarchically organized.
	 */
	private List<Measurement> children = new AbstractList<Measurement>() {
		
		// The wrapper keeps each child's parent in step with this list. remove(Object) and
		// iterator removal inherited from AbstractList go through remove(int), so they clear the
		// parent too.
		private final List<Measurement> elements = new ArrayList<Measurement>();
		
		@Override
		public Measurement get(int index) {
			return elements.get(index);
		}

		@Override
		public Measurement set(int index, Measurement element) {
			Measurement previous = elements.set(index, element);
			previous.parent = null;
			// The replaced child loses its back reference and the new one points here.
			element.parent = Measurement.this;
			return previous;
		}
		
		@Override
		public void add(int index, Measurement element) {
			elements.add(index, element);
			// The element is not taken out of any list it is already in; parent ends up pointing
			// at the last list it was added to.
			element.parent = Measurement.this;
		}
		
		@Override
		public Measurement remove(int index) {
			Measurement removed = elements.remove(index);
			if (removed != null) {
				removed.parent = null;
			}
			return removed;
		}
		
		@Override
		public int size() {
			return elements.size();
		}
	};
	
	/**
	 * A {@link Measurement} does contain measurement {@link Measure}s.
	 * 
	 *
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
	@JsonSubTypes({ @JsonSubTypes.Type(TestCaseCount.class), @JsonSubTypes.Type(Visits.class), @JsonSubTypes.Type(StateTransitionCoverage.class) })
	public static class Measure {}
	
	/**
	 * Adds given measure to this {@link Measurement}.
	 * 
	 * @param measure
	 */
	public void addMeasure(Measure measure) {
		measures.add(measure);
	}
	
	/**
	 * 
	 * Measure the number of test cases that belong to a suite.
	 * Typically used in combination with {@link #subject}
	 * that reference tests suites. 
	 *
	 */
	public static class TestCaseCount extends Measure {
		
		public int testCases;
		
		/**
		 * Consumes the number of test cases that are filed to this
		 * measurement.
		 * 
		 * @param count
		 */
		public TestCaseCount(@JsonProperty("testCases") int count) {
			testCases = count;
		}
	}
	
	/**
	 * Counts how often a state or transition has been visited
	 * during test execution. Is also used to accumulate these
	 * measures for combined entities such as test case or test
	 * suites.
	 * 
	 */
	public static class Visits extends Measure {
		
		public int count;
		
		/**
		 * Adds one to the count
		 */
		public void increase() {
			count++;
		}
	}
	
	/**
	 * Share of transitions and states covered during the test execution.
	 * 
	 *
	 */
	public static class StateTransitionCoverage extends Measure {
		
		/**
		 * A visited leaf counts as one unit at 100 percent.
		 */
		public static final StateTransitionCoverage FULLY_COVERED = new StateTransitionCoverage(1.0f, 1);
		
		public static final StateTransitionCoverage NOT_COVERED = new StateTransitionCoverage(0.0f, 1);

		/**
		 * Weight 0 makes this the neutral start value for operator_plus.
		 */
		public static final StateTransitionCoverage ZERO = new StateTransitionCoverage(0.0f, 0);
		
		/**
		 * Coverage as a fraction between 0 and 1.
		 */
		public float coverage;
		
		/**
		 * Weight to describe how coverages of
		 * different entities can be combined in the case
		 * of aggregation.
		 */
		public int weight;
		
		/**
		 * @param coverage
		 * @param weight
		 */
		public StateTransitionCoverage(@JsonProperty("coverage") float coverage, @JsonProperty("weight") int weight) {
			this.coverage = coverage;
			this.weight = weight;
		}
		
		/**
		 * The result is a weighted mean with weights summed. Example: (1.0,1) + (0.5,2) = (1.0 +
		 * 1.0) / 3 = 0.667 with weight 3. Math.max keeps ZERO + ZERO at 0 instead of dividing by
		 * zero.
		 */
		public StateTransitionCoverage operator_plus(StateTransitionCoverage other) {
			int totalWeight = weight + other.weight;
			return new StateTransitionCoverage(
				(weight * coverage + other.weight * other.coverage) / Math.max(1, totalWeight),
				totalWeight
			);
		}
	}

	/**
	 * 
	 * Convenience method that automatically determines the
	 * subject ID (must have been set in the Eclipse XTEXT resource
	 * before)
	 */
	protected void generateID() {
		
		// An explicitly set ID is kept. Without a resource the lookup throws, the exception is
		// swallowed and the ID stays null.
		if (subjectID == null && subject != null) {
			try {
				subjectID = subject.eResource().getURIFragment(subject);
			} catch (Exception e) {
				// ignore
			}
		}
		
	}
	
	public String getName() {
		return name;
	}

	public void setName(String id) {
		this.name = id;
	}

	public UUID getMeasurementID() {
		return measurementID;
	}

	public void setMeasurementID(UUID measurementID) {
		this.measurementID = measurementID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSubjectID(String id) {
		this.subjectID = id;
	}

	public String getSubjectID() {
		return subjectID;
	}
	
	public EObject getSubject() {
		return subject;
	}

	public void setSubject(EObject subject) {
		this.subject = subject;
		// The ID is derived only when none is set yet, so replacing the subject later keeps the
		// earlier ID.
		generateID();
	}
	
	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public List<Measurement> getChildren() {
		return children;
	}
	
	public Measurement getParent() {
		return parent;
	}
	
	public void setParent(Measurement measurement) {
		// This sets only the back reference; no children list of the new parent is changed.
		this.parent = measurement;
	}

	public Measurement getRoot() {
		if (parent != null) {
			return parent.getRoot();
		}
		return this;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public List<Measure> getMeasures() {
		return measures;
	}

	public void setMeasures(List<Measure> measures) {
		// The given list is used as is from now on, with no copy.
		this.measures = measures;
	}
	
}
