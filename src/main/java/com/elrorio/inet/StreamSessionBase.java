/*
 * A subclass of InetException that declares no members of its own.
 */
package com.elrorio.inet;

public class StreamSessionBase extends InetException {
}
