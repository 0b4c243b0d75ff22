/*
 * Single-argument function type whose apply may throw IOException, for lambdas doing I/O.
 */
package com.ixdera.utils;

import java.io.IOException;

@FunctionalInterface
public interface ThrowFunction<T, R> {
	 
    R apply(T t) throws IOException;
}
