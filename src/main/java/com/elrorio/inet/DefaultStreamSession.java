/*
 * Concrete StreamSessionBase with no members of its own.
 */
package com.elrorio.inet;

public class DefaultStreamSession extends StreamSessionBase {}
