package com.sybase.asa.common;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

/**
 *  <p>A ReflectiveAction is an Action that, when performed, calls a named
 *  method without arguments on a target object.  The method may have any
 *  access, so a component can keep its action methods package-private.</p>
 */
public class ReflectiveAction extends AbstractAction {
	/**
	 *  Constructor for the ReflectiveAction object.
	 *
	 * @param  target      the object whose method is called
	 * @param  methodName  the name of a method of <code>target</code>'s class
	 *      (or of one of its superclasses) that takes no arguments
	 * @param  name        the action's name, shown by menu items and buttons
	 */
	public ReflectiveAction(Object target, String methodName, String name) {
		super(name);
		_target = target;
		_methodName = methodName;
	}


	/**
	 *  Calls the method on the target.  An exception thrown by the method is
	 *  passed on unchecked.
	 *
	 * @param  e  the action event (not used)
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			getMethod().invoke(_target);
		}
		catch (InvocationTargetException ite) {
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
		catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		}
	}


	/**
	 *  Finds the method, looking through the target's class and its
	 *  superclasses, the first time it is needed.
	 */
	private Method getMethod() {
		if (_method == null) {
			for (Class c = _target.getClass(); c != null && _method == null; c = c.getSuperclass()) {
				try {
					_method = c.getDeclaredMethod(_methodName);
				}
				catch (NoSuchMethodException nsme) {
				}
			}
			if (_method == null) {
				throw new IllegalArgumentException("No method " + _methodName + "() in " + _target.getClass().getName());
			}
			_method.setAccessible(true);
		}
		return _method;
	}

	private final Object _target;
	private final String _methodName;
	private transient Method _method;
}
