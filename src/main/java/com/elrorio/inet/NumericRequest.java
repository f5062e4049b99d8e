/*
 * Request carrying two Integer and two Long values, each null until its setter runs, that hands
 * itself with the event context to a NumericRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NumericRequest implements Request<NumericRequestHandler> {
  private Integer intOne;
  private Integer intTwo;
  private Long longOne;
  private Long longTwo;

  public boolean accept(NumericRequestHandler handler, EventContext ctx)
      throws RequestException {
    handler.handle(this, ctx);
    // Always returns false once the handler has returned; an exception from the handler propagates
    // and skips this line.
    return false;
  }

  /**
   * Does nothing when no handler takes the request.
   */
  public void onNotHandled() throws RequestException {}

  public void setIntOne(Integer intOne) {
    this.intOne = intOne;
  }

  public Integer getIntOne() {
    return intOne;
  }

  public void setIntTwo(Integer intTwo) {
    this.intTwo = intTwo;
  }

  public Integer getIntTwo() {
    return intTwo;
  }

  public void setLongOne(Long longOne) {
    this.longOne = longOne;
  }

  public Long getLongOne() {
    return longOne;
  }

  public void setLongTwo(Long longTwo) {
    this.longTwo = longTwo;
  }

  public Long getLongTwo() {
    return longTwo;
  }
}
