/*
 * Tagged handler that receives IndexedArrayMessage chunks through dispatch.
 */
package com.elrorio.inet;

public interface ResponseHandler extends Tagged {

    void dispatch(IndexedArrayMessage chunk);
}
