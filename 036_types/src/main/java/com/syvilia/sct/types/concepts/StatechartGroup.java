/*
 * Builds and caches, per statechart, a ComplexType "group" that wires a statechart to all of its
 * subchart instances. The group holds a "root" part typed by the statechart's type and one part
 * per subchart instance path. It also holds a public void setUp operation whose body assigns each
 * child part to the matching member of its parent part. Types come from
 * Statechart2TypeTransformation, and subchart paths come from a SubchartTraversal. The public
 * query methods find the statechart parts, the root part and setUp in a group built this way.
 */
package com.syvilia.sct.types.concepts;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesUtil;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.InstancePath;
import com.syvilia.sct.model.stext.concepts.SubchartTraversal;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class StatechartGroup {
  /**
   * groupSetUpMethod finds the operation by this exact name.
   */
  public final static String SETUP_METHOD_NAME = "setUp";
  
  /**
   * groupRoot finds the root part by this exact name. Subchart parts use names joined from
   * variable names instead.
   */
  public final static String ROOT_NAME = "root";
  
  /**
   * A traversal is taken from the provider through get() each time a group is built.
   */
  @Inject
  protected Provider<SubchartTraversal> subchartsProvider;
  
  @Inject
  @Extension
  protected TypesUtil _typesUtil;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  /**
   * Keyed by a one-element list holding the statechart, so lookups match by the list's element
   * equality. Access is guarded by synchronizing on this map.
   */
  private final HashMap<ArrayList<?>, ComplexType> subchartGroupCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Returns the cached group for the statechart or builds one. A cache hit returns at once, so
   * initSubchartGroup runs only for a newly built group.
   */
  public ComplexType subchartGroup(final Statechart sc) {
    ComplexType _xblockexpression = null;
    {
      final ArrayList<?> cacheKey = CollectionLiterals.<Statechart>newArrayList(sc);
      ComplexType _xifexpression = null;
      final HashMap<ArrayList<?>, ComplexType> _subchartGroupCache = this.subchartGroupCache;
      // Both the check and the build happen under the lock, so concurrent callers for the same
      // statechart cannot both build and store a group. Builds for different statecharts also wait
      // on each other.
      synchronized (_subchartGroupCache) {
        boolean _containsKey = this.subchartGroupCache.containsKey(cacheKey);
        if (_containsKey) {
          return this.subchartGroupCache.get(cacheKey);
        }
        else {
          final ComplexType createdGroup = this.createSubchartGroup(sc);
          _xifexpression = createdGroup;
          this.subchartGroupCache.put(cacheKey, _xifexpression);
        }
      }
      ComplexType subchartGroup = _xifexpression;
      // Runs outside the lock, after the new group is already visible in the cache.
      this.initSubchartGroup(subchartGroup, sc);
      _xblockexpression = subchartGroup;
    }
    return _xblockexpression;
  }
  
  /**
   * Initialization hook for a newly created group; the group is fully built in createSubchartGroup.
   */
  private void initSubchartGroup(final ComplexType group, final Statechart sc) {
  }
  
  protected ComplexType createSubchartGroup(final Statechart sc) {
    final ComplexType group = this._typeBuilder._complexType();
    final SubchartTraversal subcharts = this.subchartsProvider.get();
    // The type description is created for the statechart, and later for each subchart type, before
    // statechartType is asked for that type.
    this._statechart2TypeTransformation.createTypeDescription(sc);
    String _name = sc.getName();
    String _plus = (_name + "Group");
    // For a statechart named "Light", the group is named "LightGroup".
    group.setName(_plus);
    // The root part is added first, so it precedes all subchart parts and the setUp operation in
    // the features.
    final Part root = this._typeBuilder._part(StatechartGroup.ROOT_NAME, this._statechart2TypeTransformation.statechartType(sc));
    group.getFeatures().add(root);
    // Adds one part per subchart instance path, named by toName. For example, path [a, b] gives a
    // part "a_b" typed by that subchart's statechart type.
    final Consumer<InstancePath<VariableDefinition, Statechart>> _function = (InstancePath<VariableDefinition, Statechart> it) -> {
      this._statechart2TypeTransformation.createTypeDescription(it.getType());
      final Procedures.Procedure1<Part> _function_1 = (Part p) -> {
        EList<Declaration> _features = group.getFeatures();
        _features.add(p);
      };
      ObjectExtensions.<Part>operator_doubleArrow(this._typeBuilder._part(this.toName(it), this._statechart2TypeTransformation.statechartType(it.getType())), _function_1);
    };
    subcharts.getSubchartPaths(sc).forEach(_function);
    // Taken after all parts are added, so it holds the root and every subchart part whose type is
    // a statechart type.
    final List<Part> groupSCs = this.groupStatecharts(group);
    final Operation setUp = this._typeBuilder._op(StatechartGroup.SETUP_METHOD_NAME, this._typeBuilder._void());
    final Procedures.Procedure1<Operation> _function_1 = (Operation it) -> {
      this._typeBuilder._public(it);
      // Builds one setUp expression per subchart path. The child is the part named after the full
      // path, and the parent is the part named after the path without its last element, falling
      // back to root. For path [a, b], parent "a" and child "a_b" give a.b = a_b. For path [a],
      // the parent name comes from an empty list, so root is used unless a part has that name.
      final Functions.Function1<InstancePath<VariableDefinition, Statechart>, Expression> _function_2 = (InstancePath<VariableDefinition, Statechart> it_1) -> {
        Expression _xifexpression = null;
        final Functions.Function1<Part, Boolean> _function_3 = (Part p) -> {
          String _name_1 = p.getName();
          String _name_2 = this.toName(it_1);
          return Boolean.valueOf(Objects.equals(_name_1, _name_2));
        };
        final Part child = IterableExtensions.<Part>findFirst(groupSCs, _function_3);
        Part _elvis = null;
        final Functions.Function1<Part, Boolean> _function_4 = (Part p) -> {
          String _name_1 = p.getName();
          List<VariableDefinition> _parent = this.parent(it_1.getPath());
          String _name_2 = this.toName(_parent);
          return Boolean.valueOf(Objects.equals(_name_1, _name_2));
        };
        Part _findFirst = IterableExtensions.<Part>findFirst(groupSCs, _function_4);
        if (_findFirst != null) {
          _elvis = _findFirst;
        } else {
          _elvis = root;
        }
        final Part parentPart = _elvis;
        // When no child part is found, an empty block still fills that path's slot in the body.
        if (((child == null) || (parentPart == null))) {
          _xifexpression = this._expressionBuilder._block();
        }
        else {
          AssignmentExpression assignBlock = null;
          // The member of the parent part is named after the last variable in the path, and
          // memberWithName resolves it by the parent part's runtime type.
          final Declaration parentChildRef = this.memberWithName(parentPart, this._typesUtil.lastOrNull(it_1.getPath()).getName());
          assignBlock = this._expressionBuilder._assign(this._expressionBuilder._dot(this._expressionBuilder._ref(parentPart), parentChildRef), this._expressionBuilder._ref(child));
          _xifexpression = assignBlock;
        }
        return _xifexpression;
      };
      // The traversal is asked for the subchart paths a second time, and each path is mapped to
      // one expression.
      final List<Expression> setUpExpressions2 = IterableExtensions.<Expression>toList(ListExtensions.<InstancePath<VariableDefinition, Statechart>, Expression>map(subcharts.getSubchartPaths(sc), _function_2));
      // The expression list is turned into an array so it can be passed to the block builder's
      // varargs.
      this._typeBuilder._body(it, this._expressionBuilder._block(((Expression[])Conversions.unwrapArray(setUpExpressions2, Expression.class))));
      EList<Declaration> _features = group.getFeatures();
      // setUp is added after all parts, so it is the last feature of the group.
      _features.add(it);
    };
    ObjectExtensions.<Operation>operator_doubleArrow(setUp, _function_1);
    return group;
  }
  
  protected String toName(final InstancePath<VariableDefinition, Statechart> instance) {
    return this.toName(instance.getPath());
  }
  
  /**
   * Joins the path's variable names with "_", so [a, b, c] gives "a_b_c". An empty path reduces to
   * null.
   */
  protected String toName(final List<VariableDefinition> path) {
    final Functions.Function1<VariableDefinition, String> _function = (VariableDefinition it) -> {
      return it.getName();
    };
    final Functions.Function2<String, String, String> _function_1 = (String n1, String n2) -> {
      return ((n1 + "_") + n2);
    };
    return IterableExtensions.<String>reduce(ListExtensions.<VariableDefinition, String>map(path, _function), _function_1);
  }
  
  /**
   * Drops the last element, so [a, b, c] gives [a, b]. Both a one-element path and an empty path
   * give an empty list.
   */
  protected List<VariableDefinition> parent(final List<VariableDefinition> path) {
    List<VariableDefinition> _xblockexpression = null;
    {
      int _xifexpression = 0;
      int _size = path.size();
      boolean _greaterThan = (_size > 0);
      if (_greaterThan) {
        int _size_1 = path.size();
        _xifexpression = (_size_1 - 1);
      }
      else {
        _xifexpression = 0;
      }
      _xblockexpression = IterableExtensions.<VariableDefinition>toList(IterableExtensions.<VariableDefinition>take(path, _xifexpression));
    }
    return _xblockexpression;
  }
  
  /**
   * Searches the members of the property's type.
   */
  protected Declaration _memberWithName(final Property it, final String name) {
    return this.memberWithName(it.getType(), name);
  }
  
  /**
   * Returns the first feature whose name equals the given name, or null if no feature does.
   */
  protected Declaration _memberWithName(final ComplexType it, final String name) {
    final Functions.Function1<Declaration, Boolean> _function = (Declaration f) -> {
      String _name = f.getName();
      return Boolean.valueOf(Objects.equals(_name, name));
    };
    return IterableExtensions.<Declaration>findFirst(it.getFeatures(), _function);
  }
  
  /**
   * Any other kind of object has no members to search, so the result is null.
   */
  protected Declaration _memberWithName(final EObject it, final String name) {
    return null;
  }
  
  /**
   * Gives the statechart types of the group's parts with duplicates removed in first-seen order.
   * Two parts of the same subchart type yield one entry.
   */
  public List<ComplexType> groupStatechartTypes(final ComplexType it) {
    final Functions.Function1<Part, Type> _function = (Part it_1) -> {
      return it_1.getType();
    };
    final Functions.Function1<ComplexType, Boolean> _function_1 = (ComplexType it_1) -> {
      return Boolean.valueOf(this._statechart2TypeTransformation.isStatechartType(it_1));
    };
    final Iterable<ComplexType> complexTypes = Iterables.<ComplexType>filter(IterableExtensions.map(Iterables.<Part>filter(it.getFeatures(), Part.class), _function), ComplexType.class);
    final Iterable<ComplexType> statecharts = IterableExtensions.<ComplexType>filter(complexTypes, _function_1);
    return IterableExtensions.<ComplexType>toList(statecharts).stream().distinct().toList();
  }
  
  /**
   * Returns every statechart-typed part, the root included, in feature order.
   */
  public List<Part> groupStatecharts(final ComplexType it) {
    final Functions.Function1<Part, Boolean> _function = (Part it_1) -> {
      Type _type = it_1.getType();
      return Boolean.valueOf(this._statechart2TypeTransformation.isStatechartType(_type));
    };
    return IterableExtensions.<Part>toList(IterableExtensions.<Part>filter(Iterables.<Part>filter(it.getFeatures(), Part.class), _function));
  }
  
  /**
   * Returns the first statechart-typed part named "root", or null if the group has none.
   */
  public Part groupRoot(final ComplexType it) {
    final Functions.Function1<Part, Boolean> _function = (Part it_1) -> {
      Type _type = it_1.getType();
      return Boolean.valueOf(this._statechart2TypeTransformation.isStatechartType(_type));
    };
    final Functions.Function1<Part, Boolean> _function_1 = (Part it_1) -> {
      String _name = it_1.getName();
      return Boolean.valueOf(Objects.equals(_name, StatechartGroup.ROOT_NAME));
    };
    return IterableExtensions.<Part>findFirst(IterableExtensions.<Part>filter(Iterables.<Part>filter(it.getFeatures(), Part.class), _function), _function_1);
  }
  
  /**
   * Returns the first operation named "setUp", or null if the group has none.
   */
  public Operation groupSetUpMethod(final ComplexType it) {
    final Functions.Function1<Operation, Boolean> _function = (Operation it_1) -> {
      String _name = it_1.getName();
      return Boolean.valueOf(Objects.equals(_name, StatechartGroup.SETUP_METHOD_NAME));
    };
    return IterableExtensions.<Operation>findFirst(Iterables.<Operation>filter(it.getFeatures(), Operation.class), _function);
  }
  
  /**
   * ComplexType is tested before Property, and any other non-null object falls through to the
   * EObject case. A null object throws IllegalArgumentException.
   */
  @XbaseGenerated
  protected Declaration memberWithName(final EObject it, final String name) {
    if (it instanceof ComplexType) {
      return _memberWithName((ComplexType)it, name);
    } else if (it instanceof Property) {
      return _memberWithName((Property)it, name);
    } else if (it != null) {
      return _memberWithName(it, name);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, name).toString());
    }
  }
}
