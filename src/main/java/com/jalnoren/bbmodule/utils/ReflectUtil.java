package com.jalnoren.bbmodule.utils;

import java.lang.reflect.Method;

/**
 * 反射工具。Methods are found by the classes of the given arguments, which is why methods reached
 * this way take boxed arguments (Integer, Boolean, Float, String).
 */
public class ReflectUtil {

	/**
	 * Returns null when the class cannot be loaded or created.
	 */
	public static Object newInstance(String className) {
		try {
			// The class needs a public no-argument constructor.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object getStaticProperty(String className, String fieldName) throws Exception {
		// Only public fields are found; the null owner means the field must be static.
		return Class.forName(className).getField(fieldName).get(null);
	}

	public static Object invokeMethod(Object owner, String methodName, Object[] args) throws Exception {
		// getMethod finds public methods, inherited ones included, whose parameter classes match
		// exactly.
		Method method = owner.getClass().getMethod(methodName, argsClass(args));
		// An exception thrown by the method arrives wrapped in InvocationTargetException.
		return method.invoke(owner, args);
	}

	public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
		Method method = Class.forName(className).getMethod(methodName, argsClass(args));
		return method.invoke(null, args);
	}

	private static Class<?>[] argsClass(Object[] args) {
		Class<?>[] argsClass = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// A null argument throws NullPointerException here, so every argument must be
			// non-null.
			argsClass[i] = args[i].getClass();
		}
		return argsClass;
	}
}
