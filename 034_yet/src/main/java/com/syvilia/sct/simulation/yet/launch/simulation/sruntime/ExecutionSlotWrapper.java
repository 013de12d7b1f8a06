package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Type;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

/**
 * A slot that stands for another (the delegate), for those who change the context from outside the
 * trace (e.g. the Simulation view): a value set through it is sent (a boolean as <code>t</code> or
 * <code>f</code>, as the YET tracer writes it), then set on the delegate. Everything else is the
 * delegate's; the model (container, contents, adapters, notifications) is the delegate's too.
 */
public class ExecutionSlotWrapper implements ExecutionSlot {

	/**
	 * One wrapper stands for one slot for its whole life. Getters return the delegate's state, so
	 * a wrapper and its delegate never disagree.
	 */
	protected final ExecutionSlot delegate;

	protected YETSendHelper sender;

	protected final WrapperFactory factory;

	public ExecutionSlotWrapper(ExecutionSlot delegate, YETSendHelper sender, WrapperFactory factory) {
		this.delegate = delegate;
		this.sender = sender;
		this.factory = factory;
	}

	/**
	 * Every value a wrapper sends goes through here.
	 */
	protected void send(String key, String value) {
		sender.send(key, value);
	}

	@Override
	public void setValue(Object value) {
		// The YET name is asked for this wrapper. Booleans go as "t" or "f", null as null,
		// anything else by toString, e.g. the Long 1 as "1".
		send(sender.getYETName(this), value instanceof Boolean ? ((Boolean) value ? "t" : "f") : value == null ? null : value.toString());
		// Set only after sending, so if send throws, the delegate keeps its old value.
		delegate.setValue(value);
	}

	@Override
	public Object getValue() {
		return delegate.getValue();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	/**
	 * Name, type, flags and declaration change only the delegate; nothing is sent for them.
	 */
	@Override
	public void setName(String value) {
		delegate.setName(value);
	}

	@Override
	public String getFqName() {
		return delegate.getFqName();
	}

	@Override
	public void setFqName(String value) {
		delegate.setFqName(value);
	}

	@Override
	public Type getType() {
		return delegate.getType();
	}

	@Override
	public void setType(Type value) {
		delegate.setType(value);
	}

	@Override
	public boolean isWritable() {
		return delegate.isWritable();
	}

	@Override
	public void setWritable(boolean value) {
		delegate.setWritable(value);
	}

	@Override
	public boolean isVisible() {
		return delegate.isVisible();
	}

	@Override
	public void setVisible(boolean value) {
		delegate.setVisible(value);
	}

	@Override
	public Declaration getDeclaration() {
		return delegate.getDeclaration();
	}

	@Override
	public void setDeclaration(Declaration value) {
		delegate.setDeclaration(value);
	}

	/**
	 * The EMF methods all forward, so container and contents are the delegate's objects, not
	 * wrappers: slots reached through them send nothing when changed.
	 */
	@Override
	public EClass eClass() {
		return delegate.eClass();
	}

	@Override
	public Resource eResource() {
		return delegate.eResource();
	}

	@Override
	public EObject eContainer() {
		return delegate.eContainer();
	}

	@Override
	public EStructuralFeature eContainingFeature() {
		return delegate.eContainingFeature();
	}

	@Override
	public EReference eContainmentFeature() {
		return delegate.eContainmentFeature();
	}

	@Override
	public EList<EObject> eContents() {
		return delegate.eContents();
	}

	@Override
	public TreeIterator<EObject> eAllContents() {
		return delegate.eAllContents();
	}

	@Override
	public boolean eIsProxy() {
		return delegate.eIsProxy();
	}

	@Override
	public EList<EObject> eCrossReferences() {
		return delegate.eCrossReferences();
	}

	@Override
	public Object eGet(EStructuralFeature feature) {
		return delegate.eGet(feature);
	}

	@Override
	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return delegate.eGet(feature, resolve);
	}

	/**
	 * eSet goes straight to the delegate, so a value set this way is not sent; only setValue
	 * sends.
	 */
	@Override
	public void eSet(EStructuralFeature feature, Object newValue) {
		delegate.eSet(feature, newValue);
	}

	@Override
	public boolean eIsSet(EStructuralFeature feature) {
		return delegate.eIsSet(feature);
	}

	@Override
	public void eUnset(EStructuralFeature feature) {
		delegate.eUnset(feature);
	}

	@Override
	public Object eInvoke(EOperation operation, EList<?> arguments) throws InvocationTargetException {
		return delegate.eInvoke(operation, arguments);
	}

	@Override
	public EList<Adapter> eAdapters() {
		// Adapters attach to the delegate, so they see changes made through the wrapper and
		// directly alike.
		return delegate.eAdapters();
	}

	@Override
	public boolean eDeliver() {
		return delegate.eDeliver();
	}

	@Override
	public void eSetDeliver(boolean deliver) {
		delegate.eSetDeliver(deliver);
	}

	@Override
	public void eNotify(Notification notification) {
		delegate.eNotify(notification);
	}
}
