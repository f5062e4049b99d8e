/*
 * VfsOperationException subtype with no state of its own, distinguished only by its type.
 */
package com.elrorio.inet.vfs;

public class SimpleVfsException extends VfsOperationException {
}
