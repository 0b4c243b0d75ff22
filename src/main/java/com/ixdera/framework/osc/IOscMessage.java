/*
 * An OSC message as an address string plus its argument values.
 */
package com.ixdera.framework.osc;

public interface IOscMessage {

    String getAddress();

    Object[] getValues();
}
