/*
 * Applies a set of tags to a folder through the searching service and announces the outcome as a
 * TagChangedEvent. A caller builds one instance per change and calls execute. That indexes the
 * tags under the event context's name and the session's account, then fires a success event. Any
 * Throwable is instead logged as a warning and produces a failure event. Both events carry the
 * session's addresses, directory and account along with the folder and tags.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TagChangeNotifier {

	/**
	 * Entry 0 names the logger and entry 1 is the warning text used when indexing fails.
	 */
	private static final String[] messages =
		new String[] {
			decode(toChars("")),
			decode(toChars(""))
		};

	private final EventContext eventContext;
	private final FileSession operation;
	private final VirtualFile folder;
	private final Set<String> tags;
	private final SearchingService searcher;
	private final Logger logger;

	public TagChangeNotifier(
		EventContext eventContext, FileSession operation, VirtualFile folder, Set<String> tags,
		SearchingService searcher
	) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		Assert.notNull(operation);
		this.operation = operation;
		Assert.notNull(folder);
		this.folder = folder;
		Assert.notNull(tags);
		this.tags = tags;
		Assert.notNull(searcher);
		this.searcher = searcher;

		logger = Logger.getLogger(messages[0]);
	}

	public void execute() {
		try {
			init();
			applyTags();
			fireSuccess();
		} catch (Throwable failure) {
			logFailure(failure);
			fireFailure();
		} finally {
			cleanup();
		}
	}

	private void init() {
	}

	private void cleanup() {
	}

	private void applyTags() throws Exception {
		String name = eventContext.getName();
		searcher.indexFileKeywords(name, operation.account, folder, tags);
	}

	private void fireSuccess() {
		new TagChangedEvent(
			eventContext, operation.localAddress, operation.remoteAddress, operation.currentDirectory, operation.account,
			folder, tags, true
		).fire();
	}

	private void fireFailure() {
		new TagChangedEvent(
			eventContext, operation.localAddress, operation.remoteAddress, operation.currentDirectory, operation.account,
			folder, tags, false
		).fire();
	}

	private void logFailure(Throwable failure) {
		// The level check skips the log call entirely when warnings are filtered out.
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, messages[1], failure);
		}
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x10;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 16;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
