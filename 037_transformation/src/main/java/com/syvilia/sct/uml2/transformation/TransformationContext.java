/*
 * Collects the UML elements that a transformation run later writes out: types in one shared set,
 * events, actions, operations and properties in named scopes, and connection point references. As
 * a Guice singleton, one instance is shared by every class that injects it, so what one
 * transformation adds, another reads. Sets keep insertion order and drop duplicates, and the
 * getters return the live sets, so changes made through them show up in the context.
 */
package com.syvilia.sct.uml2.transformation;

import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.ConnectionPointReference;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.Vertex;

@Singleton
public class TransformationContext {
	private final Set<Type> types;
	public void addType(Type t){types.add(t);}
	public Set<Type> getTypes(){return types;}
	
	/**
	 * Non-static inner class, so each container belongs to one context and can reach that
	 * context's shared types set.
	 */
	public class ScopeContainer{
		final String name;
		public ScopeContainer(String name){
			this.name=name;
		}
		void addEvent(Event e){
			events.add(e);
		}
		void addAction(Action a){
			actions.add(a);
		}
		void addOperation(Operation op){
			operations.add(op);
		}
		void addProperty(Property pro){
			properties.add(pro);
		}
		private final Set<Event> events = new LinkedHashSet<>();
		private final Set<Action> actions = new LinkedHashSet<>();
		private final Set<Operation> operations= new LinkedHashSet<>();
		private final Set<Property> properties = new LinkedHashSet<>();
		public Set<Event> getEvents(){
			return events;	
		}
		public Set<Action> getActions(){
			return actions;	
		}
		public String getName(){
			return name;
		}
		public Set<Operation> getOperations(){
			return operations;
		}
		public Set<Property> getProperties(){
			return properties;
		}
		/**
		 * Also clears the outer context's shared types set, so clearing any one scope drops every
		 * collected type for all scopes.
		 */
		public void clearScope(){
			types.clear();
			events.clear();
			actions.clear();
			operations.clear();
			properties.clear();
		}
	}
	public TransformationContext(){
		types = new LinkedHashSet<>();
	}
	/**
	 * Drained by getConnectionPointSet, which hands out a copy and then empties this set.
	 */
	private Set<ConnectionPointReference> connectionPoints = new LinkedHashSet<>();;
	private final Map<String,ScopeContainer> scopes = new LinkedHashMap<String,ScopeContainer>();
	public void addConnectionPoint(ConnectionPointReference pseudostate){
		connectionPoints.add(pseudostate);
	}
	/**
	 * Without a scope name, the event goes to the scope named "interface".
	 */
	public void addEventToScope(Event event){
		addEventToScope(event,"interface");
	}
	public void addActionToScope(Action action){
		addActionToScope(action, "interface");
	}
	public void addEventToScope(Event event,String scopename){
		ScopeContainer scopeContainer = getScopeForName(scopename);
		scopeContainer.addEvent(event);
	}
	/**
	 * Clears only scopes that already exist; if no scope was ever created, the shared types set is
	 * left untouched, since only ScopeContainer.clearScope empties it.
	 */
	public void clearScope(){
		Set<ScopeContainer> scopeContainers = getAllScopes();
		for(ScopeContainer scopeContainer : scopeContainers){
			scopeContainer.clearScope();
		}
		
	}
	
	public void addActionToScope(Action action,String scopename){
		ScopeContainer scopeContainer = getScopeForName(scopename);
		scopeContainer.addAction(action);
	}
	public void addOperationToScope(Operation operation, String scopename){
		ScopeContainer scopeContainer = getScopeForName(scopename);
		scopeContainer.addOperation(operation);
	}
	public void addVariableToScope(Property property, String scopename){
		ScopeContainer scopeContainer = getScopeForName(scopename);
		scopeContainer.addProperty(property);
	}
	public boolean contains(Vertex pseudostate){
		return connectionPoints.contains(pseudostate);
	}
	/**
	 * Each call drains the set: adding A and B and then calling twice yields {A, B} and then an
	 * empty set.
	 */
	public Set<ConnectionPointReference> getConnectionPointSet(){
		Set<ConnectionPointReference> set = new LinkedHashSet<>(connectionPoints);
		connectionPoints.clear();
		return set;
	}
	/**
	 * Creates and registers the scope on first request, so a misspelled name silently starts a new
	 * scope instead of failing.
	 */
	public ScopeContainer getScopeForName(String scopename){
		ScopeContainer scopeContainer = scopes.get(scopename); 
		if(scopeContainer==null){
			scopeContainer = new ScopeContainer(scopename);
			scopes.put(scopename, scopeContainer);
		}
		return scopeContainer;
	}
	/**
	 * Returns a new set holding the containers in order of first creation; adding to or removing
	 * from it does not affect the map.
	 */
	public Set<ScopeContainer> getAllScopes(){
		Set<ScopeContainer> s = new LinkedHashSet<>();
		Set<String> set = scopes.keySet();
		for(String string : set)
			s.add(scopes.get(string));
		return s;
	}
	
}
