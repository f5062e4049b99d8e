/*
 * Declares one method that takes a handler bounded by FileSystemMarker and may throw any
 * exception.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface KeyProvider<H extends FileSystemMarker> {
	
	public void accept(H handler) throws Exception;
}
