/*
 * Callback interface with one method, which receives the ImageDialog that produced a result.
 */
package com.elrorio.inet.mft.subsystems;

public interface ResultListener {

	public void onResult(ImageDialog d);
}
