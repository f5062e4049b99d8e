/*
 * Worker thread that drains a shared task queue, moving each RemoteFile between the remote path
 * under the session's base directory and the local directory, in the direction given at
 * construction. Each file gets up to maxRetries attempts: connect on demand, pick ASCII, binary or
 * auto mode, upload or download, optionally copy the remote timestamp, and fire a TransferTask
 * event. The worker listens to its own FileTransfer, so the size and time from upload or download
 * callbacks are set when that event is built, and progress callbacks are forwarded as
 * TransferProgress. Failures on the last retry go to the thread group's uncaughtException.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FileTransferWorker extends CancellableThread implements FileTransferListener {
	ConnectionSettings session = null;
	File localDir = null;
	int index = -1;
	TransferThreadGroup group = null;
	FileTransfer transfer = null;

	int maxRetries;

	/**
	 * 1 selects download and any other value takes the upload branch, but only 1 and 0 fire a
	 * TransferTask event.
	 */
	private int direction;

	int transferMode = -1;
	String asciiPattern = null;
	/**
	 * Set from settings.getLogLevel(); only the value 0 makes run copy the remote file timestamp
	 * onto the local file.
	 */
	int timestampMode;
	TransferManager settings = null;

	/**
	 * Written by the upload and download listener callbacks and read when the TransferTask event
	 * is built, so they hold the figures of the latest completed transfer.
	 */
	long transferredSize = 0L;
	long elapsedTime = 0L;

	private static final String[] messages = {
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
	};

	public FileTransferWorker(TransferThreadGroup group, int index,
							  int direction, TransferManager settings, ConnectionSettings session,
							  File localDir)
			throws FileTransferException {

		// Thread names are one-based: index 0 gets suffix 1.
		super(group, messages[0] + (index + 1));
		this.group = group;
		this.index = index;
		this.direction = direction;
		this.session = session;
		this.localDir = localDir;

		transfer = session.createTransfer();
		transfer.setPassive(settings.isAutoRetry());
		transfer.addFileTransferListener(this);

		transferMode = settings.getTransferMode();

		maxRetries = settings.getRetryCount();

		// A blank or whitespace-only filter leaves asciiPattern null, which turns off the filename
		// check in run.
		if ((settings.getFileFilter() != null)
				&& (settings.getFileFilter().trim().length() > 0)) {
			asciiPattern = settings.getFileFilter();
		}

		timestampMode = settings.getLogLevel();
		this.settings = settings;
	}

	@Override
	public void run() {

		try {
			RemoteFile task = null;
			if (transfer != null)
				while ((task = (RemoteFile) group.nextTask()) != null) {
					checkInterrupted();

					String path1 = task.getFullPath();

					// Both paths concatenate a base with the task's full path, e.g. base /srv plus
					// /a/b.txt gives /srv/a/b.txt, then pass through normalizeSlashes.
					String remoteFile = PathUtils.normalizeSlashes(session
							.getPath() +
							path1);
					String localFile = PathUtils.normalizeSlashes(localDir +
							path1);

					// Downloads whose local target resolves outside localDir, for example through
					// .. segments, are skipped with no retry and no error.
					if ((direction == 1)
							&& (!isWithinDir(localDir, new File(localFile)))) {
						continue;
					}

					int i = 1;
					boolean success = false;

					// i counts attempts from 1. After a failure on the last attempt, i is not
					// advanced; the group's handler interrupts its threads, and the isInterrupted
					// test here then ends the retries.
					while ((!success) && (i <= maxRetries)
							&& (!Thread.currentThread().isInterrupted())) {
						try {
							checkInterrupted();

							if (!transfer.isConnected()) {
								transfer.connect();
							}

							// A filename match against asciiPattern forces ASCII mode and
							// overrides transferMode.
							if ((asciiPattern != null)
									&& (task.endsWithAny(asciiPattern))) {
								transfer.setAscii();

							} else {
								transfer.setAuto(false);
								switch (transferMode) {
									case 0: // auto-detect
										transfer.setAuto(true);
										break;
									case 1: // ascii
										transfer.setAscii();
										break;
									case 2: // binary
										transfer.setBinary();
										break;
									default:
										// unknown mode: binary
										transfer.setBinary();
										break;
								}
							}

							checkInterrupted();

							// 1 = download, 0 = upload
							if (direction == 1) {
								// Parent directories of the local file are created first. The
								// download then gets only the file name, with the parent as its
								// local directory.
								File lf = null;
								try {
									lf = new File(localFile);
									lf.getParentFile().mkdirs();
								} catch (Exception exx) {
									exx.printStackTrace();
								}
								transfer.setLocalDir(lf
										.getParentFile());
								transfer.download(lf.getName(),
										remoteFile);
							} else {

								String remoteLocation = PathUtils
										.normalizeSlashes(session
												.getPath() +
												"" + task.getPath());

								// For SFTP, the remote directory is tested and created if missing
								// before changing into it. The finally block returns to the
								// session's base path whatever the outcome.
								if (transfer instanceof SftpTransfer) {
									try {
										if (!((SftpTransfer) transfer)
												.isValidPath(remoteLocation)) {
											settings.log(
													index + messages[1] + ""
															+ remoteLocation);

											transfer.makeDirRecursive(
													remoteLocation);

										}

										settings.log(
												index + messages[3]
														+ PathUtils
														.normalizeSlashes(session
																.getPath() +
																"" +
																task.getPath()));

										transfer.setDir(
												remoteLocation);

										File lf = new File(localFile);
										transfer.setLocalDir(lf
												.getParentFile());
										transfer.upload(lf.getName(),
												task.getName());
									} catch (FileTransferException ex) {
										ex.printStackTrace();
										throw ex;
									} finally {
										transfer.setDir(session.getPath());
									}
								} else {
									// Other transports detect a missing directory by setDir
									// failing, then create it and change into it again. The upload
									// runs in the finally block, followed by a return to the base
									// path.
									try {
										transfer.setDir(remoteLocation);
									} catch (FileTransferException ex) {
										transfer.makeDirRecursive(
												remoteLocation);

										transfer.setDir(
												remoteLocation);
									} finally {
										File lf = new File(localFile);
										transfer.setLocalDir(lf
												.getParentFile());
										transfer.upload(lf.getName(),
												task.getName());
										transfer.setDir(session.getPath());
									}
								}
							}
							checkInterrupted();

							// Applied after uploads and downloads alike, and only when the server
							// returns a timestamp.
							if (timestampMode == 0) {

								Date tstamp = transfer.getFileTimestamp(
										remoteFile);
								if (tstamp != null)
									new File(localFile).setLastModified(
											tstamp.getTime());
							}

							success = true;

							checkInterrupted();

							// Source and destination follow the direction: remote to absolute
							// local path for downloads, local to remote for uploads.
							if (direction == 1) {
								settings.fireTransferEvent(new TransferTask(
										remoteFile,
										new File(localFile).getAbsolutePath(),
										direction, index, transfer.getMode(),
										this.transferredSize, this.elapsedTime,
										transfer));
							}
							if (direction == 0) {
								settings.fireTransferEvent(new TransferTask(
										localFile, remoteFile, direction,
										index, transfer.getMode(),
										this.transferredSize, this.elapsedTime,
										transfer));
							}
						}

						catch (FileTransferException ftex) {
							// Some errors count as success: for downloads, a message passing the
							// startsWith test; for uploads, a lower-cased message containing
							// messages[5]. These skip both the retry count and the disconnect.
							if (((direction == 1)
									&& (ftex.getMessage().trim().startsWith("")))
									|| ((direction == 0)
									&& (ftex.getMessage().toLowerCase()
									.
											indexOf(messages[5]) >= 0))) {
								success = true;
								checkInterrupted();
							} else {
								checkInterrupted();

								if (i >= maxRetries) {
									SyncException ex = new SyncException(
											messages[4] + i + messages[2]
													+ path1,
											ftex);
									this.getThreadGroup().uncaughtException(
											this, ex);
								} else {
									i++;
								}

								// Disconnecting after a failed attempt makes the next attempt open
								// a fresh connection through the isConnected check.
								try {
									transfer.disconnect();
								} catch (Exception ex) {
								}
							}
						}

					}
				}
			// Marks the worker finished for TransferThreadGroup.waitForCompletion, which polls
			// this flag. It is set only when the queue loop ends without a SyncException.
			interrupted = true;

		} catch (SyncException ex) {
			ex.printStackTrace();
			this.getThreadGroup().uncaughtException(this, ex);
		}
		// Reached after the queue loop or a handled SyncException; errors from disconnecting are
		// ignored.
		try {
			transfer.disconnect();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void checkInterrupted() throws SyncException {
		if ((interrupted) && (transfer != null)) {
		}
		super.checkInterrupted();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		try {
			checkInterrupted();
		} catch (SyncException ex) {
		}
	}

	public void connected(FileTransferConnectedEvent event) {
	}

	public void disconnected(FileTransferDisconnectedEvent event) {
	}

	public void upload(FileTransferUploadEvent event) {
		this.transferredSize = event.getSize();
		this.elapsedTime = event.getTime();
	}

	public void download(FileTransferDownloadEvent event) {
		this.transferredSize = event.getSize();
		this.elapsedTime = event.getTime();
	}

	/**
	 * Mode 1 passes filename and absolute path in that order; every other mode swaps them, so
	 * TransferProgress's filename holds the absolute path.
	 */
	public void progress(FileTransferProgressEvent progressevent) {
		if (progressevent.getMode() == 1) {
			TransferProgress progress = new TransferProgress(progressevent
					.getFilename(), progressevent.getAbsolutePath(),
					progressevent.getBytes(), progressevent.getTotalBytes(),
					progressevent.getMode());
			this.settings.fireCompletionEvent(progress);
			return;
		}

		TransferProgress progress = new TransferProgress(progressevent
				.getAbsolutePath(), progressevent.getFilename(), progressevent
				.getBytes(), progressevent.getTotalBytes(), progressevent
				.getMode());
		this.settings.fireCompletionEvent(progress);
	}

	public void commandSent(FileTransferCommandEvent event) {
	}

	public void responseReceived(FileTransferResponseEvent event) {
	}

	public void deleteDir(FileTransferDeleteDirEvent event) {
	}

	public void deleteFile(FileTransferDeleteFileEvent event) {
	}

	public void renameFile(FileTransferRenameFileEvent event) {
	}

	public void createDir(FileTransferCreateDirEvent event) {
	}

	public void changeDir(FileTransferChangeDirEvent event) {
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first. The separator suffix
	 * keeps /data/input from matching base /data/in, and an IOException counts as outside.
	 */
	private static boolean isWithinDir(File baseDir, File target) {
		try {
			File base = (baseDir != null) ? baseDir : new File("").getAbsoluteFile();
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 100;
		return chars;
	}

	/**
	 * XORs each character with one of five keys picked by position mod 5, in place, and returns
	 * the interned string.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 37; break;
				case 1: key = 15; break;
				case 2: key = 12; break;
				case 3: key = 78; break;
				default: key = 100; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
