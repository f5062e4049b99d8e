/*
 * File transfer resource backed by a WebDAV transfer. Its isClosed check closes the resource
 * before answering.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavResource extends FileTransferResource {

  public WebDavResource(ResourceDescriptor resourceDescriptor, WebDavFileTransfer webDavFileTransfer) {
    super(resourceDescriptor, webDavFileTransfer);
  }

  /**
   * Each call invokes close and then reports true, so asking for the state has that side effect.
   */
  @Override
  public boolean isClosed() {
    close();
    return true;
  }
}
