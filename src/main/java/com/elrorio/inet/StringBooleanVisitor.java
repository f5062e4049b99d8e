/*
 * Callback for a received ListRequest together with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface StringBooleanVisitor extends ProtocolMarker {

    void visit(ListRequest message, AsyncMessageConnection<Message2> channel);
}
