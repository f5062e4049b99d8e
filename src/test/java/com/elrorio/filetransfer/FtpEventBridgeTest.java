/*
 * Checks that FtpEventBridge turns FTP progress events into file-transfer progress events for each
 * listener in its vector, with the given FileTransfer as their source. The FileTransfer is a
 * dynamic proxy that answers null to every call. An abstract listener ignores every callback
 * except the one the test collects.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpProgressEvent;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class FtpEventBridgeTest {

    @Test
    void progressReportsTheBytesSoFarAgainstTheTotal() {
        List<FileTransferProgressEvent> events = new ArrayList<>();
        Vector listeners = new Vector();
        listeners.add(new Listener() {
            public void progress(FileTransferProgressEvent event) {
                events.add(event);
            }
        });
        // Every call on the proxy returns null; only its identity matters, and it is checked as
        // the event source below.
        FileTransfer source = (FileTransfer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FileTransfer.class}, (proxy, method, args) -> null);
        FtpEventBridge bridge = new FtpEventBridge(source, listeners);

        bridge.progress(new FtpProgressEvent(this, "a.txt", "/in", "/tmp/a.txt", 1, 4096, 4096, 10000));
        // Both calls repeat 4096 and 10000 while one number grows from 4096 to 8192. The bridged
        // event must report 8192 against a total of 10000.
        bridge.progress(new FtpProgressEvent(this, "a.txt", "/in", "/tmp/a.txt", 1, 8192, 4096, 10000));

        // The bridge gives one event for each FTP event, in the order they arrive.
        assertEquals(2, events.size());
        assertEquals(8192, events.get(1).getBytes());
        assertEquals(10000, events.get(1).getTotalBytes());
        assertSame(source, events.get(1).getSource());
    }

    /** Takes no notice of the events; a test overrides the one it looks at. */
    private abstract static class Listener implements FileTransferListener {
        public void connected(FileTransferConnectedEvent event) {
        }

        public void disconnected(FileTransferDisconnectedEvent event) {
        }

        public void commandSent(FileTransferCommandEvent event) {
        }

        public void responseReceived(FileTransferResponseEvent event) {
        }

        public void upload(FileTransferUploadEvent event) {
        }

        public void download(FileTransferDownloadEvent event) {
        }

        public void createDir(FileTransferCreateDirEvent event) {
        }

        public void deleteDir(FileTransferDeleteDirEvent event) {
        }

        public void deleteFile(FileTransferDeleteFileEvent event) {
        }

        public void renameFile(FileTransferRenameFileEvent event) {
        }

        public void changeDir(FileTransferChangeDirEvent event) {
        }
    }
}
