/*
 * Abstract checked exception type with no members of its own.
 */
package com.elrorio.inet;

public abstract class InetException extends Exception {

}
