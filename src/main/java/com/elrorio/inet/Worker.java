/*
 * Extends Runnable with a cancel method that every implementation must provide.
 */
package com.elrorio.inet;

public interface Worker extends Runnable {

    public void cancel();
}
