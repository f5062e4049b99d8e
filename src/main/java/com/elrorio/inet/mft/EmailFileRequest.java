/*
 * Sends an email file descriptor, with an optional folder and index, to a FolderRequestHandler2
 * and carries back a URI that the handler can set. Only the descriptor is required at
 * construction; folder and index may be null. accept returns true after the handler call, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.net.URI;

public class EmailFileRequest implements Request<FolderRequestHandler2> {
   private final EmailFileDescriptor descriptor;
   private final String folder;
   private final Integer index;
   /**
    * Null until setUri is called, and setUri rejects null, so a null getUri means no URI was
    * assigned.
    */
   private URI uri;

   public EmailFileRequest(EmailFileDescriptor descriptor, String folder, Integer index) {
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
      this.folder = folder;
      this.index = index;
   }

   public boolean accept(FolderRequestHandler2 handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public EmailFileDescriptor getDescriptor() {
      return this.descriptor;
   }

   public String getFolder() {
      return this.folder;
   }

   public Integer getIndex() {
      return this.index;
   }

   public URI getUri() {
      return this.uri;
   }

   public void setUri(URI uri) {
      Assert.notNull(uri);
      this.uri = uri;
   }
}
