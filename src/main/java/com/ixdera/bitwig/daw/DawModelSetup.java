/*
 * Declares a class in the DAW package with no fields or methods.
 */
package com.ixdera.bitwig.daw;

public class DawModelSetup {
}
