/*
 * Creates remote resources by opening a file transfer for a descriptor. create builds the transfer
 * with ResourceTransferFactory, connects it, and applies the descriptor's remote directory to it.
 * It then wraps the transfer in a WebDavResource for WebDAV transfers or in a FileTransferResource
 * otherwise. Any exception along the way closes the transfer's debug stream and is rethrown as a
 * CreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;

public class RemoteResourceFactory implements ResourceFactory {

    private final EventContext eventContext;

    public RemoteResourceFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    @Override
    public Resource create(ResourceDescriptor descriptor) throws CreationException {
        FileTransfer transfer = null;
        try {
            transfer = new ResourceTransferFactory(eventContext).createTransfer(descriptor);
            transfer.connect();
            // If the descriptor is not a RemoteResourceDescriptor, the ClassCastException reaches
            // the catch below and becomes a CreationException.
            RemoteResourceDescriptor rrd = (RemoteResourceDescriptor) descriptor;
            rrd.getRemoteDirectory().apply(transfer);
            return createResource(descriptor, transfer);
        } catch (Exception e) {
            closeTransfer(transfer);
            throw new CreationException(e);
        }
    }

    private FileTransferResource createResource(ResourceDescriptor descriptor, FileTransfer transfer) {
        if (transfer instanceof WebDavFileTransfer) {
            return new WebDavResource(descriptor, (WebDavFileTransfer) transfer);
        } else {
            return new FileTransferResource(descriptor, transfer);
        }
    }

    /**
     * The transfer is null when createTransfer itself failed. Only the debug stream is closed
     * here.
     */
    private void closeTransfer(FileTransfer transfer) {
        if (null != transfer) {
            IOTools.close(transfer.getDebugStream());
        }
    }

}
