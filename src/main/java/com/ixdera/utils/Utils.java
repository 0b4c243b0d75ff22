package com.ixdera.utils;

public class Utils {
	
	/**
	 * Null throws NullPointerException on unboxing; a non-Boolean throws ClassCastException.
	 */
	public static boolean toBoolean(Object val) {
		return (boolean) val;
	}
	
	/**
	 * Only a Float is accepted; a Double or Integer throws ClassCastException.
	 */
	public static double toDouble(Object val) {
		Float fVal = (Float) val;
		return fVal.doubleValue();
	}
	
	public static double intToDouble(Object val) {
		Integer iVal = (Integer) val;
		return iVal.doubleValue();
	}
	
	public static String toString(Object val) {
		return val.toString();
	}
	
	public static float toFloat(Object val) {
		Float fVal = (Float) val;
		return fVal;
	}

}
