/*
 * Uploads a local directory tree to the remote side. run first builds a tree of the local
 * directory and recreates each of its folders remotely. It then creates one UploadFileOperation
 * per local file, keyed by that File, each holding the remote folder names that lead from the
 * starting remote directory to the file's folder. A CountDownLatch sized to the number of
 * operations is counted down through the Listener callback each operation makes when it ends. run
 * waits on that latch whether the operations ran on a fixed pool or one after another on the
 * calling thread. cleanup clears all per-run state, so the operations map exists only while run is
 * in progress.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Parameters;
import com.elrorio.util.Time;
import com.elrorio.util.collections.Tree;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadDirectoryOperation implements UploadFileOperation.Listener {

    private final FileTransfer fileTransfer;
    private final File directory;
    private final String suffix;
    private final boolean verifyChecksum;
    private final boolean preserveModTime;
    private final int maxRetries;
    private final Time retryDelay;

    /**
     * Above zero, the size of the upload thread pool; zero or below selects sequential uploads on
     * the calling thread.
     */
    private final int threadCount;

    /**
     * A HashMap, so iteration order and hence the order of sequential uploads is unspecified.
     */
    private Map<File, UploadFileOperation> operations;
    private ExecutorService executor;
    private Tree<DirectoryService.Directory<File>> tree;
    /**
     * Its count starts at operations.size() and drops by one when each operation finishes.
     */
    private CountDownLatch completionLatch;

    /**
     * fileTransfer and retryDelay must be non-null and directory must be an existing directory;
     * maxRetries is handed to each file operation, which uses it as its attempt limit.
     */
    public UploadDirectoryOperation(FileTransfer fileTransfer, File directory, String suffix, boolean verifyChecksum, boolean preserveModTime, int maxRetries, Time retryDelay, int threadCount) {
        Parameters.assertNotNull(fileTransfer);
        this.fileTransfer = fileTransfer;
        Parameters.assertTrue(directory.isDirectory(), notDirectoryMessage);
        this.directory = directory;
        this.suffix = suffix;
        this.verifyChecksum = verifyChecksum;
        this.preserveModTime = preserveModTime;
        this.maxRetries = maxRetries;
        Parameters.assertNotNull(retryDelay);
        this.retryDelay = retryDelay;
        this.threadCount = threadCount;
    }

    /**
     * The order matters: remote folders must exist before operations change into them, and the
     * latch can only be sized once every operation has been created.
     */
    public void run() throws FileTransferException {
        buildTree();
        createRemoteDirectories();
        createOperations();

        initLatch();
        try {
            if (isMultiThreaded()) {
                submitOperations();
            } else {
                runSequentially();
            }
            // In sequential mode every operation has already counted down by this point, so the
            // wait returns at once.
            awaitCompletion();

        } finally {
            // shutdownNow interrupts pool threads that are still uploading.
            cleanup();
        }
    }

    /**
     * Cancelled operations still count the latch down in their finally block, so a waiting run can
     * return.
     */
    public void cancel() {
        for (UploadFileOperation operation : operations.values()) {
            operation.cancel();
        }
    }

    /**
     * The lookup needs a File equal to one collected from the local tree; files with no operation
     * are ignored.
     */
    public void cancel(File source) {
        UploadFileOperation operation = getOperation(source);
        if (operation != null) {
            operation.cancel();
        }
    }

    /**
     * Each operation calls this from a finally block, once per call, whether it succeeded, failed
     * or was cancelled.
     */
    @Override
    public void onOperationCompleted(UploadFileOperation operation) {
        completionLatch.countDown();
    }

    private void buildTree() {
        tree = DirectoryService.asTree(directory);
    }

    private void createRemoteDirectories() throws FileTransferException {
        createRemoteTree(tree);
    }

    private void createOperations() throws FileTransferException {
        operations = new HashMap<File, UploadFileOperation>();
        collectOperations(getBaseDirectories(), tree);
    }

    /**
     * With no files the count is zero and awaitCompletion returns at once.
     */
    private void initLatch() {
        completionLatch = new CountDownLatch(operations.size());
    }

    private boolean isMultiThreaded() {
        return threadCount > 0;
    }

    private void submitOperations() {
        executor = Executors.newFixedThreadPool(threadCount);
        for (UploadFileOperation operation : operations.values()) {
            executor.submit(operation);
        }
    }

    /**
     * An interrupt ends the wait early; run then proceeds to cleanup, which stops the pool.
     */
    private void awaitCompletion() {
        try {
            completionLatch.await();
        } catch (InterruptedException e) {
        }
    }

    private void cleanup() {
        operations = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        tree = null;
        completionLatch = null;
    }

    /**
     * Depth-first walk: it creates and enters a folder named after the node's last path element,
     * recurses, then steps back up. The remote current directory is therefore the same after the
     * call as before. For a root "photos" with child "2020": makeDir photos, setDir photos,
     * makeDir 2020, setDir 2020, setDirUp, setDirUp.
     */
    private void createRemoteTree(Tree<DirectoryService.Directory<File>> tree) throws FileTransferException {
        String name = tree.value().path.getName();
        fileTransfer.makeDir(name);
        fileTransfer.setDir(name);
        for (Tree<DirectoryService.Directory<File>> child : tree.leafs()) {
            createRemoteTree(child);
        }
        fileTransfer.setDirUp();
    }

    /**
     * The current remote directory is read after createRemoteTree has returned to it, so it is the
     * parent of the remote copy.
     */
    private LinkedList<String> getBaseDirectories() throws FileTransferException {
        LinkedList<String> base = new LinkedList<String>();
        base.add(fileTransfer.getDir());
        return base;
    }

    /**
     * The list is appended in place and each child gets a fresh copy, so siblings never share
     * entries. With base ["/home"], root "photos" and child "2020", root files get
     * ["/home","photos"] and child files get ["/home","photos","2020"].
     */
    private void collectOperations(List<String> dirs, Tree<DirectoryService.Directory<File>> tree) {
        dirs.add(tree.value().path.getName());
        addOperations(dirs, tree.value().files);

        for (Tree<DirectoryService.Directory<File>> child : tree.leafs()) {
            collectOperations(new LinkedList<String>(dirs), child);
        }
    }

    /**
     * A file whose File key is equal to an earlier one replaces that entry in the map.
     */
    private void addOperations(List<String> dirs, Collection<File> files) {
        for (File path : files) {
            UploadFileOperation operation = createOperation(dirs, path);
            operations.put(path, operation);
        }
    }

    private UploadFileOperation getOperation(File path) {
        return operations.get(path);
    }

    /**
     * In pool mode each operation gets its own copy of the transfer, so parallel uploads don't
     * share connection state. Sequential operations share fileTransfer and reconnect as needed,
     * since each attempt disconnects at its end.
     */
    private UploadFileOperation createOperation(List<String> dirs, File localFile) {
        FileTransfer transfer = isMultiThreaded() ? fileTransfer.copy() : fileTransfer;
        return new UploadFileOperation(transfer, dirs, localFile, suffix, verifyChecksum, preserveModTime,
                maxRetries, retryDelay, this);
    }

    /**
     * The first operation that still fails after its retries stops the loop and is wrapped. The
     * remaining operations never run, and run skips the wait and goes straight to cleanup.
     */
    private void runSequentially() throws FileTransferException {
        try {
            for (UploadFileOperation operation : operations.values()) {
                operation.call();
            }
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Message for the constructor's directory check, built once when the class loads by the two
     * helpers below.
     */
    private static final String notDirectoryMessage = xorDecode(xorToChars(""));
    /**
     * For input shorter than two characters, it flips bits of the first character using the same
     * value as xorDecode's last key.
     */
    private static char[] xorToChars(String in) {
        char[] out = in.toCharArray();
        if (out.length < 2) {
            out[0] ^= 0x11;
        }
        return out;
    }

    /**
     * Each character is XORed with one of five values chosen by index mod 5, working in place on
     * the given array. For example, index 7 gives 7 % 5 = 2 and so uses 0x3e; the result is
     * interned.
     */
    private static String xorDecode(char[] in) {
        int n = in.length;
        char[] out = in;
        for (int i = 0; i < n; ++i) {
            char c = in[i];
            switch (i % 5) {
            case 0:
                c ^= 0x70;
                break;
            case 1:
                c ^= 0x51;
                break;
            case 2:
                c ^= 0x3e;
                break;
            case 3:
                c ^= 0x74;
                break;
            default:
                c ^= 0x11;
                break;
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
