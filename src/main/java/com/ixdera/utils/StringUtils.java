/*
 * Static string helpers: boxed conversions of primitives to text, joining tags into a path using
 * the shared, mutable sep, and replacing special characters.
 */
package com.ixdera.utils;

import java.util.ArrayList;

public class StringUtils {
	
	public static String sep = "/";
	
	public static String toString(int val) {
		return Integer.valueOf(val).toString();
	}
	
	public static String toString(boolean val) {
		return Boolean.valueOf(val).toString();
	}
	
	public static String toString(double val) {
		return Double.valueOf(val).toString();
	}
	
	/**
	 * Each tag gets sep before it, so [a, b] gives "/a/b".
	 */
	public static String formatAddress(ArrayList<String> tags) {
		String address = "";
			for (String tag: tags) {
				address += sep;
				address += tag;
			}
		return address;
	}
	
	/**
	 * Each character outside ASCII letters and digits becomes an underscore, e.g. "a-b c" gives
	 * "a_b_c".
	 */
	public static String removeSpecial(String name) {
		return name.replaceAll("[^a-zA-Z0-9]", "_");
	}
}
