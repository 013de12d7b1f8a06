/*
 * Computes coverage measures over a tree of Measurement nodes. defineCoverage dispatches on the
 * runtime type of each node's subject: a Vertex or Transition scores 1 or 0 with weight 1 from its
 * Visits count, and any other subject, or null, starts from ZERO. combineAndUpdateChildMeasures
 * then folds in the children recursively and appends the result to each node's measures.
 * aggregateStatechartMeasurements rebuilds a "test suite coverage" child at index 0 that sums
 * visit counts per distinct statechart found in the tree.
 */
package com.syvilia.sct.simulation.core.coverage;

import com.google.common.collect.Iterables;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.simulation.core.coverage.Measurement.Measure;
import com.syvilia.sct.simulation.core.coverage.Measurement.StateTransitionCoverage;
import com.syvilia.sct.simulation.core.coverage.Measurement.TestCaseCount;
import com.syvilia.sct.simulation.core.coverage.Measurement.Visits;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class MeasureCalculator {
  @Extension
  protected MeasurementExtension _measurementExtension = new MeasurementExtension();
  
  /**
   * <p>Create the measurements defined by this instance.</p>
   * <p>The objects in the model that shall be measured can be obtained by using
   * it.getSubject().</p>
   */
  public void defineMeasures(final Measurement it) {
    this.defineTestCaseCount(it);
    this.defineCoverage(it);
  }
  
  /**
   * number of test cases
   */
  public TestCaseCount defineTestCaseCount(final Measurement it) {
    // The subject is passed but unused by the overload; the result is the first TestCaseCount
    // already on the measures, or null, and nothing is added.
    return this.defineTestCaseCount(it, it.getSubject());
  }
  
  /**
   * number of test cases
   */
  protected TestCaseCount defineTestCaseCount(final Measurement it, final Object subject) {
    return this._measurementExtension.testCaseCount(it);
  }
  
  /**
   * combined coverage (states and transitions)
   */
  public StateTransitionCoverage defineCoverage(final Measurement it) {
    // Routes through the type dispatcher defined at the end of the class, which picks the
    // _defineCoverage overload for the subject's runtime type.
    return this.defineCoverage(it , it.getSubject());
  }
  
  /**
   * combined coverage (states and transitions)
   */
  protected StateTransitionCoverage _defineCoverage(final Measurement it, final Object subject) {
    // Weight 0 means the node only averages its children and adds no share of its own.
    return this.combineAndUpdateChildMeasures(it, StateTransitionCoverage.ZERO);
  }
  
  /**
   * combined coverage (states and transitions)
   */
  protected StateTransitionCoverage _defineCoverage(final Measurement it, final Void subject) {
    return this.combineAndUpdateChildMeasures(it, StateTransitionCoverage.ZERO);
  }
  
  /**
   * combined coverage (states and transitions)
   */
  protected StateTransitionCoverage _defineCoverage(final Measurement it, final Vertex subject) {
    StateTransitionCoverage measured = null;
    // visits() attaches a new zero Visits when none exists, so this step also adds a measure to
    // unvisited nodes.
    Visits _visits = this._measurementExtension.visits(it);
    int _count = _visits.count;
    boolean _greaterThan = (_count > 0);
    if (_greaterThan) {
      // Any positive count counts as full coverage, e.g. a state visited 3 times yields coverage
      // 1.0 with weight 1.
      measured = StateTransitionCoverage.FULLY_COVERED;
    } else {
      measured = StateTransitionCoverage.NOT_COVERED;
    }
    return this.combineAndUpdateChildMeasures(it, measured);
  }
  
  /**
   * combined coverage (states and transitions)
   */
  protected StateTransitionCoverage _defineCoverage(final Measurement it, final Transition subject) {
    StateTransitionCoverage measured = null;
    Visits _visits = this._measurementExtension.visits(it);
    int _count = _visits.count;
    boolean _greaterThan = (_count > 0);
    if (_greaterThan) {
      measured = StateTransitionCoverage.FULLY_COVERED;
    } else {
      measured = StateTransitionCoverage.NOT_COVERED;
    }
    return this.combineAndUpdateChildMeasures(it, measured);
  }
  
  /**
   * Worked example: starting from ZERO (0,0), adding a covered child (1,1) gives (1.0,1), then
   * adding an uncovered child (0,1) gives (1*1+1*0)/2 = 0.5 with weight 2. Each call appends a new
   * measure, and MeasurementExtension.coverage reads the last one.
   */
  protected StateTransitionCoverage combineAndUpdateChildMeasures(final Measurement it, final StateTransitionCoverage overallMeasurement) {
    StateTransitionCoverage result = overallMeasurement;
    List<Measurement> _children = it.getChildren();
    for (final Measurement c : _children) {
      StateTransitionCoverage _result = result;
      StateTransitionCoverage _defineCoverage = this.defineCoverage(c);
      // operator_plus divides by max(1, totalWeight), so combining two ZERO values stays at 0
      // instead of dividing by zero.
      result = _result.operator_plus(_defineCoverage);
    }
    List<Measure> _measures = it.getMeasures();
    _measures.add(result);
    return result;
  }
  
  /**
   * Name used to recognise an existing aggregate child so it can be replaced.
   */
  private static final String SUITE_MEASUREMENTS = "test suite coverage";
  
  @Extension
  protected StatechartMeasurementBuilder _statechartMeasurementBuilder = new StatechartMeasurementBuilder();
  
  protected Measurement aggregateStatechartMeasurements(final Measurement it) {
    Measurement result = null;
    // Only the first child with this name is removed; a fresh aggregate is built and reinserted
    // below.
    Measurement aggregatedMeasurements = IterableExtensions.<Measurement>head(IterableExtensions.<Measurement>filter(it.getChildren(), ((Function1<Measurement, Boolean>) (Measurement m) -> {
      String _name = m.getName();
      return ((_name)!=null && _name.equals(MeasureCalculator.SUITE_MEASUREMENTS));
    })));
    if ((aggregatedMeasurements != null)) {
      it.getChildren().remove(aggregatedMeasurements);
    }
    Function1<Measurement, Boolean> _function = (Measurement m) -> {
      Object _subject = m.getSubject();
      return (_subject instanceof Statechart);
    };
    // Searches the whole tree, including it itself, and the set ensures each statechart gets
    // exactly one aggregate.
    Set<Statechart> statecharts = IterableExtensions.<Statechart>toSet(IterableExtensions.<Measurement, Statechart>map(this._measurementExtension.findAll(it, _function), ((Function1<Measurement, Statechart>) (Measurement m) -> {
      return ((Statechart) m.getSubject());
    })));
    Measurement _doubleArrow = ObjectExtensions.<Measurement>operator_doubleArrow(new Measurement(), ((Procedure1<Measurement>) (Measurement it_1) -> {
      it_1.setName(MeasureCalculator.SUITE_MEASUREMENTS);
    }));
    aggregatedMeasurements = _doubleArrow;
    Iterables.<Measurement>addAll(aggregatedMeasurements.getChildren(), 
      IterableExtensions.<Statechart, Measurement>map(statecharts, ((Function1<Statechart, Measurement>) (Statechart sc) -> {
        final Measurement aggregated = this._statechartMeasurementBuilder.buildMeasurement(sc);
        final Function1<Measurement, Boolean> _function_1 = (Measurement m) -> {
          Object _subject = m.getSubject();
          return (_subject == sc);
        };
        // For every measurement anywhere in the tree whose subject is this same statechart object,
        // every descendant with a nonzero count is added into the aggregate. For example, a
        // transition visited 2 times under one test and 3 times under another totals 5.
        this._measurementExtension.findAll(it, _function_1).forEach(((Consumer<Measurement>) (Measurement scm) -> {
          final Function1<Measurement, Boolean> _function_2 = (Measurement m) -> {
            // Calling visits() here also attaches an empty Visits to nodes that had none.
            Visits _visits = this._measurementExtension.visits(m);
            int _count = _visits.count;
            return Boolean.valueOf((_count != 0));
          };
          this._measurementExtension.findAll(scm, _function_2).forEach(((Consumer<Measurement>) (Measurement m) -> {
            // The aggregate node is located by identity of the subject object, not by subjectID.
            Visits _visits_1 = this._measurementExtension.visits(
              this._measurementExtension.forSubject(aggregated, m.getSubject()));
            Visits _visits_2 = this._measurementExtension.visits(m);
            int _count = _visits_2.count;
            _visits_1.count = (_count + _visits_1.count);
          }));
        }));
        return aggregated;
      })));
    // Index 0 keeps the aggregate first among the children; adding through the children list also
    // sets its parent to it.
    it.getChildren().add(0, aggregatedMeasurements);
    result = aggregatedMeasurements;
    return result;
  }
  
  @XbaseGenerated
  protected StateTransitionCoverage defineCoverage(final Measurement it, final Object subject) {
    // Transition is tested before Vertex, and null is routed to the Void overload, so every
    // non-null subject of another type falls to the Object overload.
    if (subject instanceof Transition) {
      return _defineCoverage(it, (Transition)subject);
    } else if (subject instanceof Vertex) {
      return _defineCoverage(it, (Vertex)subject);
    } else if (subject == null) {
      return _defineCoverage(it, (Void)null);
    } else if (subject != null) {
      return _defineCoverage(it, subject);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, subject).toString());
    }
  }
}
