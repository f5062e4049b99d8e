/*
 * VfsOperationException subtype that adds no fields, so callers can catch it as its own type.
 */
package com.elrorio.inet.vfs;

public class VfsAccessException extends VfsOperationException {
}
