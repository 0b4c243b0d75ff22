/*
 * Contract for sending one OSC message, or a list of messages as a bundle.
 */
package com.ixdera.framework.osc;

import java.io.IOException;
import java.util.List;

public interface IOscClient {

    void sendMessage(IOscMessage msg) throws IOException;

    void sendBundle(List<IOscMessage> msgs) throws IOException;
}
