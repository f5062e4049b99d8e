/*
 * The ArgumentCommandHandler role through which FileSystemCommandHandler receives ArgumentCommand3
 * deletes.
 */
package com.elrorio.inet.ftp;


public interface DeleteFileListener extends ArgumentCommandHandler {
}
