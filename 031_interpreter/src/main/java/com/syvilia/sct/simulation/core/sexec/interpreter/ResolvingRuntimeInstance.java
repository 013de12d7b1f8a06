/*
 * Resolves symbol names against the slot tree of one runtime instance. setUp stores the root
 * composite slot, the flow type and the interpreter context, and must run before resolve or the
 * scope helpers, since they all read instanceSlot. resolve answers only for that root slot and
 * routes through resolveSlot, which picks an overload by the runtime types of slot and symbol.
 * Composite lookups return the first hit along a fixed chain of scopes, while reference slots
 * forward the lookup to the context.
 */
package com.syvilia.sct.simulation.core.sexec.interpreter;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.base.BaseExecution;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.InstanceSemantics;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;

import java.util.Arrays;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public abstract class ResolvingRuntimeInstance extends BaseExecution implements
		IInterpreter.Instance {
	
	protected CompositeSlot instanceSlot;
	
	protected ExecutionFlow type;

	@Extension
	@Inject
	protected InstanceSemantics _instanceSemantics;

	public void setUp(CompositeSlot instance, ExecutionFlow type,
			IInterpreter.Context context) {
		this.instanceSlot = instance;
		this.type = type;
		this.context = context;
	}
	
	@Override
	public Object resolve(Object owner, Object symbol) {
		Object result=null;
		// Owners are compared by identity; any owner other than the root slot yields null.
		if(owner==instanceSlot){
			result =  resolveSlot(owner, symbol);
		}
		
		return result;
	}
	
	/**
	 * Fallback for slot and symbol combinations with no specific overload: the symbol stays
	 * unresolved.
	 */
	protected Object _resolveSlot(Object slot, Object symbol) {
		return null;
	}

	/**
	 * A null reference is an error here rather than an unresolved name.
	 */
	protected Object _resolveSlot(ReferenceSlot slot, final String symbol) {
		if (slot.getReference() != null)
			return context.resolve(slot.getReference(), symbol);
		throw new InterpreterException("Cannot resolve '" + symbol + "' for null reference");
	}
	

	/**
	 * Searches the given slot, the default interface, the other internal scopes, the time events
	 * and then the imported composites, returning the first match or null. For example, looking up
	 * "x" in the root slot where only the default interface holds "x" misses the root and then
	 * finds it there.
	 */
	protected ExecutionSlot _resolveSlot(CompositeSlot slot, final String symbol) {
		ExecutionSlot s = slotByName(slot, symbol);
		// A scope is skipped when it is the slot just searched, so it is not searched twice.
		if (s == null && defaultInterface() != null && slot != defaultInterface()) {
			s = slotByName(defaultInterface(), symbol);
		}
		if (s == null) {
			// check all other internal scopes
			s = IterableExtensions.head(IterableExtensions.<ExecutionSlot> filterNull(IterableExtensions.map(IterableExtensions.filter(internalScopes(),
					new Functions.Function1<CompositeSlot, Boolean>() {
						public Boolean apply(CompositeSlot e) {
							return slot != e;
						}
					}), new Functions.Function1<CompositeSlot, ExecutionSlot>() {
						public ExecutionSlot apply(CompositeSlot e) {
							return slotByName(e, symbol);
						}
					})));
		}
		
		if (s == null && timeEventScope()!= null && slot!=timeEventScope()) {
			s = slotByName(timeEventScope(), symbol);
		}
		if (s == null) {
			if(imports() != null) {
				// Only composite children of the imports slot are searched, in list order, and the
				// loop stops at the first match.
				for (ExecutionSlot importSlot : imports().getSlots()) {
					if (importSlot instanceof CompositeSlot) {
						s = slotByName((CompositeSlot) importSlot, symbol);
					}
					if (s != null)
						break;
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns null when the root has no slot of that name; a non-composite slot of that name makes
	 * the cast throw.
	 */
	public CompositeSlot defaultInterface() {
		ExecutionSlot slot = slotByName(instanceSlot, "default");
		return (CompositeSlot) slot;
	}

	/**
	 * Non-composite slots named "internal" are dropped rather than failing a cast; the result is a
	 * view that rescans the root slot each time it is iterated.
	 */
	public Iterable<CompositeSlot> internalScopes() {
		return Iterables.filter(slotsByName(instanceSlot,"internal"),CompositeSlot.class);
	}
	
	public CompositeSlot timeEventScope(){
		ExecutionSlot slot = slotByName(instanceSlot, "time events");
		return (CompositeSlot) slot;
	}
	
	public CompositeSlot imports(){
		ExecutionSlot slot = slotByName(instanceSlot, "imports");
		return (CompositeSlot) slot;
	}
	
	/**
	 * A slot matches on either its simple or its fully qualified name.
	 */
	protected Iterable<ExecutionSlot> slotsByName(final CompositeSlot slot, final String symbol) {
		return IterableExtensions.<ExecutionSlot> filter(slot.getSlots(), new Functions.Function1<ExecutionSlot, Boolean>() {
			public Boolean apply(ExecutionSlot s) {
				return Objects.equal(s.getName(), symbol) || Objects.equal(s.getFqName(), symbol);
			}
		});
	}
	
	protected ExecutionSlot slotByName(final CompositeSlot slot, final String symbol) {
		return IterableExtensions.<ExecutionSlot> findFirst(slot.getSlots(), new Functions.Function1<ExecutionSlot, Boolean>() {
			public Boolean apply(ExecutionSlot s) {
				return Objects.equal(s.getName(), symbol) || Objects.equal(s.getFqName(), symbol);
			}
		});
	}


	/**
	 * The root slot maps to this instance; any other object goes to the injected instance
	 * semantics.
	 */
	public IInterpreter.Instance instance(Object it) {
		if (it == instanceSlot) {
			return this;
		}
		return _instanceSemantics.instance(it);
	}

	
	
	/**
	 * ReferenceSlot is tested before CompositeSlot, and a null slot or symbol throws instead of
	 * reaching the fallback overload.
	 */
	public  Object resolveSlot(final Object slot, final Object symbol) {
		if (slot instanceof ReferenceSlot
				&& symbol instanceof String) {
			return _resolveSlot((ReferenceSlot) slot,
					(String) symbol);
		} else if (slot instanceof CompositeSlot 
				&& symbol instanceof String) {
			return _resolveSlot((CompositeSlot) slot,
					(String) symbol);
		} else if (slot != null && symbol!=null) {
			return _resolveSlot((Object) slot,
					(Object) symbol);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: "
					+ Arrays.<Object> asList(slot, symbol).toString());
		}
	}
	
		
}
