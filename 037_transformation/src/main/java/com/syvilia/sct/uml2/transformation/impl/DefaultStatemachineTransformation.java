/*
 * Converts a UML StateMachine into a Statechart and places it, together with any generated
 * package, into an EMF resource. The public transformStatemachine variants choose or create the
 * target resource. Any Exception raised during conversion is logged, and an empty Statechart is
 * returned in its place. transform caches one Statechart per (machine, resource) pair.
 * initTransform runs the shared context transformation between clearScope and writeScope, so
 * everything collected for one machine is written into that machine's chart. saveStatechart
 * persists a chart through its resource.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.resource.StextResource;
import com.syvilia.sct.uml2.transformation.IContextTransformation;
import com.syvilia.sct.uml2.transformation.IOperationTransformation;
import com.syvilia.sct.uml2.transformation.IPropertyTransformation;
import com.syvilia.sct.uml2.transformation.IRegionTransformation;
import com.syvilia.sct.uml2.transformation.IStatemachineTransformation;
import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;

@Singleton
@SuppressWarnings("all")
public class DefaultStatemachineTransformation implements IStatemachineTransformation {
  @Inject
  @Extension
  protected IContextTransformation _iContextTransformation;
  
  @Inject
  @Extension
  protected IOperationTransformation _iOperationTransformation;
  
  @Inject
  @Extension
  protected IRegionTransformation _iRegionTransformation;
  
  @Inject
  @Extension
  protected IPropertyTransformation _iPropertyTransformation;
  
  @Inject
  @Extension
  protected ILogger _iLogger;
  
  @Inject
  @Extension
  protected StringExtension _stringExtension;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  protected Provider<StextResource> resourceProvider;
  
  /**
   * This is the shared EMF factory used for every Statechart created here, including the empty
   * fallback result.
   */
  protected final SGraphFactory factory = SGraphFactory.eINSTANCE;
  
  @Override
  public Statechart transformStatemachine(final StateMachine statemachine, final Resource resource) {
    try {
      Statechart _xblockexpression = null;
      {
        Statechart _createStatechart = null;
        // A null machine throws here, but the catch below turns that into a logged error and an
        // empty Statechart.
        if (statemachine == null) {
          throw new RuntimeException("StateMachine was \'null\'");
        } else {
          Statechart _transform = null;
          // Without a resource, an in-memory StextResource named after the machine is created. If
          // the machine has no name, the resource stays null and the chart is not attached to any
          // resource.
          if (resource == null) {
            String _name = statemachine.getName();
            StextResource _createResource = null;
            if (_name!=null) {
              _createResource=this.createResource(_name);
            }
            _transform=this.transform(statemachine, _createResource);
          } else {
            Statechart _xifexpression = null;
            // A resource of another type only produces a warning; conversion still proceeds into
            // it.
            if ((!(resource instanceof StextResource))) {
              this._iLogger.logWarning(statemachine, 
                "The resource is not an STextResource. Please use STextResource to ensure that all features are working as expected");
            }
            Statechart _transform_1 = this.transform(statemachine, resource);
            _xifexpression = _transform_1;
            _transform=_xifexpression;
          }
          _createStatechart=_transform;
        }
        _xblockexpression = _createStatechart;
      }
      return _xblockexpression;
    } catch (final Throwable _t) {
      // An Exception is logged, printed, and replaced by a fresh empty Statechart, so callers
      // never see it thrown. Non-Exception throwables such as Errors are rethrown unchecked.
      if (_t instanceof Exception) {
        final Exception e = (Exception)_t;
        {
          this._iLogger.logError(statemachine, 
            (("Transformation caused an exception. Cause: " + e) + ""));
          e.printStackTrace();
          return this.factory.createStatechart();
        }
      } else {
        throw Exceptions.sneakyThrow(_t);
      }
    }
  }
  
  public Statechart transform(final StateMachine machine, final Resource resource) {
    // The key is a two-element list. The same machine converted into two different resources
    // yields two separate Statecharts, and a null resource gives the key [machine, null].
    ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(machine, resource);
    final ArrayList<?> cacheKey = _newArrayList;
    final Statechart _result;
    // As with regions, the chart is cached before initialisation, so a nested request for the same
    // pair returns the unfinished chart.
    synchronized (this.transformCache) {
      boolean _containsKey = this.transformCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.transformCache.get(cacheKey);
      }
      Statechart _createStatechart = this.factory.createStatechart();
      _result = _createStatechart;
      this.transformCache.put(cacheKey, _result);
    }
    this.initTransform(_result, machine, resource);
    return _result;
  }
  
  private final HashMap<ArrayList<?>, Statechart> transformCache = new HashMap<ArrayList<?>, Statechart>();
  
  private void initTransform(final Statechart statechart, final StateMachine machine, final Resource resource) {
    // The context transformation is a shared injected object, so its scope is cleared before this
    // machine's operations, properties and regions are processed. It is written into the chart
    // only after all of them.
    this._iContextTransformation.clearScope();
    String _name = machine.getName();
    String _replaceAll = null;
    if (_name!=null) {
      // All whitespace is removed from the name. For example, "Traffic Light Ctrl" becomes
      // "TrafficLightCtrl", and a null name stays null.
      _replaceAll=_name.replaceAll("\\s+", "");
    }
    statechart.setName(_replaceAll);
    this._originTracing.traceOrigin(statechart, machine);
    EObject _eContainer = machine.eContainer();
    // Operation declarations are read from the machine's container rather than from the machine
    // itself, while properties are read from the machine.
    this._iOperationTransformation.transformOperationsDeclarations(_eContainer);
    this._iPropertyTransformation.transformProperties(machine);
    final Consumer<Region> _function = (Region region) -> {
      EList<com.syvilia.sct.model.sgraph.Region> _regions = statechart.getRegions();
      final com.syvilia.sct.model.sgraph.Region transformedRegion = this._iRegionTransformation.transformRegion(region);
      _regions.add(transformedRegion);
    };
    machine.getRegions().forEach(_function);
    this._iContextTransformation.writeScope(statechart);
    // With a null resource the chart is fully built but left outside any resource. Otherwise the
    // chart is added first, and the package follows it only when one was produced.
    if ((resource != null)) {
      EList<EObject> _contents = resource.getContents();
      _contents.add(statechart);
      com.syvilia.base.types.Package _writePackage = this._iContextTransformation.writePackage();
      boolean _tripleNotEquals = (_writePackage != null);
      if (_tripleNotEquals) {
        EList<EObject> _contents_1 = resource.getContents();
        _contents_1.add(_writePackage);
      }
    }
  }
  
  @Override
  public Statechart transformStatemachine(final StateMachine statemachine) {
    // A named machine gets its in-memory resource here and then takes the two-argument path. An
    // unnamed one passes null, and the two-argument path then converts it without a resource.
    String _name = statemachine.getName();
    StextResource _createResource = null;
    if (_name!=null) {
      _createResource=this.createResource(_name);
    }
    return this.transformStatemachine(statemachine, _createResource);
  }
  
  /**
   * Creates a {@link StextResource} in-memory
   */
  public StextResource createResource(final String sctName) {
    // Each call registers the resource in its own new ResourceSet before giving it a URI. For
    // example, the name "Door" gives "mem:/Door".
    final StextResource resource = this.resourceProvider.get();
    ResourceSetImpl _resourceSetImpl = new ResourceSetImpl();
    final ResourceSetImpl resourceSet = _resourceSetImpl;
    EList<Resource> _resources = resourceSet.getResources();
    _resources.add(resource);
    URI _createURI = URI.createURI((("mem:/" + sctName) + ""));
    URI _uRI = _createURI;
    resource.setURI(_uRI);
    return resource;
  }
  
  @Override
  public void saveStatechart(final Statechart sct) {
    // The chart must already belong to a resource; a detached chart raises a RuntimeException.
    boolean _tripleNotEquals = (sct.eResource() != null);
    if (_tripleNotEquals) {
      this.saveStatechart(sct.eResource());
    } else {
      throw new RuntimeException("Statechart\'s resource is \'null\'");
    }
  }
  
  @Override
  public void saveStatechart(final Resource res) {
    try {
      // The resource is saved with an empty options map.
      Map<?, ?> _emptyMap = Collections.<Object, Object>emptyMap();
      res.save(_emptyMap);
    } catch (final Throwable _t) {
      if (_t instanceof IOException) {
        final IOException e = (IOException)_t;
        // IOExceptions on save are printed and rethrown unchecked to the caller.
        e.printStackTrace();
        throw new RuntimeException(e);
      } else {
        // Throwables other than IOException are rethrown unchecked, unchanged.
        throw Exceptions.sneakyThrow(_t);
      }
    }
  }
}
