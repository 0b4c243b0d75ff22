/*
 * Casts untyped values to primitives or text, each assuming one exact boxed type, so another type
 * throws ClassCastException.
 */
package com.ixdera.utils;

public class Utils {
	
	public static boolean toBoolean(Object val) {
		return (boolean) val;
	}
	
	/**
	 * Requires a Float, so a Double argument fails the cast.
	 */
	public static double toDouble(Object val) {
		return ((Float) val).doubleValue();
	}
	
	public static double intToDouble(Object val) {
		return ((Integer) val).doubleValue();
	}
	
	public static String toString(Object val) {
		return val.toString();
	}
	
	public static float toFloat(Object val) {
		return (Float) val;
	}

}
