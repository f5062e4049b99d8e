/*
 * VfsOperationException subtype with no fields, distinguished from its siblings only by its type.
 */
package com.elrorio.inet.vfs;

public class VfsStateException extends VfsOperationException {
}
