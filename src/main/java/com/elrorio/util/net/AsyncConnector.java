package com.elrorio.util.net;

import com.elrorio.util.service.Service;

/**
 * A service that makes connections of type C by itself and hands them to a {@link Listener}.
 */
public interface AsyncConnector<C extends Connection> extends Service<AsyncConnector.Listener<C>> {

    /**
     * The address actually bound, which may differ from the one asked for.
     */
    TransportAddress getBoundAddress();

    /**
     * Gets every connection made and every failure, tagged with the connector they came from.
     */
    public interface Listener<C extends Connection> {

        void onConnection(AsyncConnector<C> connector, C connection);

        void onError(AsyncConnector<C> connector, Throwable error);
    }
}
