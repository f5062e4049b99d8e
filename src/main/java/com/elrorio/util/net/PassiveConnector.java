/*
 * Extends Connector with a query for the bound address and a dispose step.
 */
package com.elrorio.util.net;

public interface PassiveConnector<C extends Connection> extends Connector<C> {

    TransportAddress getBoundAddress();

    void dispose();

}
