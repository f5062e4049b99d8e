/*
 * Tagged handler that receives DimensionsMessage replies through dispatch.
 */
package com.elrorio.inet;

public interface ReplyHandler extends Tagged {

    void dispatch(DimensionsMessage reply);
}
