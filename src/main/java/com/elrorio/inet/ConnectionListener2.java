/*
 * Callback pair: one method receives each endpoint message, the other an error.
 */
package com.elrorio.inet;

public interface ConnectionListener2 {

    void onMessage(AbstractEndpoint endpoint);

    void onError(Throwable error);
}
