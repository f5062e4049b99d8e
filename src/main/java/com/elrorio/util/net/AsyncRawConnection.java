package com.elrorio.util.net;

/**
 * A connection that reads by itself and hands the bytes it receives to a {@link Listener}.
 */
public interface AsyncRawConnection extends Connection {

    /**
     * The data array may be reused, so only offset to offset plus length is valid during the call.
     */
    public interface Listener {

        void onData(AsyncRawConnection connection, byte[] data, int offset, int length);

        void onIdle(AsyncRawConnection connection);

        void onError(AsyncRawConnection connection, Throwable error);

        void onConnectionClosed(AsyncRawConnection connection);
    }
}
