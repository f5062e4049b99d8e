/*
 * RequestException subtype that records only the failing request, which it passes to the
 * superclass.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class RequestFailureException extends Request.RequestException {
   public RequestFailureException(Request request) {
      super(request);
   }
}
