/*
 * Serves directory listings and single-entry facts for FTP commands over a virtual file system.
 * handle(ResultEvent) registers the codecs and binds this handler for four command types on the
 * connection context. Each listing method then resolves the session, parses list arguments, looks
 * up and filters entries, renders them line by line through a FileInfoFormat, and streams them to
 * the client on a server-to-client transfer whose end is reported by TransferCompletionListener.
 * handleInfo instead answers on the control channel with one entry's facts, and every failure
 * becomes an FTP reply code.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.handler.Credentials2;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.io.LineInputStream;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class DirectoryListingHandler extends AbstractCommandHandler implements com.elrorio.inet.DataEventHandler, DataEventHandler, RenameEventHandler, InfoEventHandler, ControlEventHandler {

	/**
	 * Shared, stateless formats: unixFormat is the default for handle(RenameRequest), factsFormat
	 * serves onEvent and handleInfo, and nameFormat serves handleEvent.
	 */
	protected static final FileInfoFormat unixFormat = new UnixFormat();
	protected static final FileInfoFormat nameFormat = new NameFormat();
	protected static final FileInfoFormat factsFormat = new FactsFormat();

	/**
	 * Registered on each connection by bindCodecs, so the command types this handler binds can be
	 * parsed from the control channel.
	 */
	protected static final Codec[] codecs = {new PairCommandCodec(), new NameCommandCodec(), new NullableTextCodec(), new TwoStringCodec()};

	private static final String listingEncoding = decodeConstant(encodeConstant(""));

	/**
	 * Format used only by handle(RenameRequest); the other listing methods always use their fixed
	 * static formats.
	 */
	private final FileInfoFormat fileInfoFormat;

	/**
	 * Constants referenced by index: 0 is the line-end attribute key, 1 the encoding-mode
	 * attribute key, 3, 4 and 2 build the handleInfo reply, and 5 is the not-found message
	 * pattern.
	 */
	private static final String[] strings = {decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant(""))};

	/**
	 * Rejects a null format up front, so every later listing can format entries without a null
	 * check.
	 */
	public DirectoryListingHandler(FileSystemProvider fileSystem, FileInfoFormat fileInfoFormat) {
		super(fileSystem);
		Assert.notNull(fileInfoFormat);
		this.fileInfoFormat = fileInfoFormat;
	}

	public DirectoryListingHandler(FileSystemProvider fileSystem) {
		this(fileSystem, unixFormat);
	}

	/**
	 * Must run before any listing command arrives, because it installs the codecs that parse those
	 * commands and binds this object as their handler.
	 */
	public void handle(ResultEvent event) {
		ConnectionContext2 context = event.getPayload();
		bindCodecs(context);
		bindHandlers(context);
	}

	public void handle(RenameRequest request) {
		ConnectionContext2 context = request.getJob();
		try {
			FileSession serverContext = getFileContext(context);
			requireContext(serverContext);

			// The argument may carry list options as well as a path; parsing yields both the path
			// and a filter applied below.
			ListArguments arguments = ListArguments.parse(request.getArgument());
			VirtualFile fileEntry = fileSystem.getEntry(serverContext, arguments.path);
			assertExists(fileEntry);

			Collection files = fileSystem.listDirectoryOrFile(serverContext, fileEntry);
			// Copies the entries into a LinkedList because the filter works on a List and the file
			// system returns a general Collection.
			List filteredFiles = arguments.getFilter().filter(new LinkedList(files));

			String encoding = getListingEncoding(context);
			// Line ends are taken per connection from a context attribute, so each client gets the
			// separator its session set.
			String endl = (String) context.getAttribute(strings[0]);
			// Entries are formatted lazily as the data connection reads the stream, not rendered
			// into memory up front.
			LineInputStream is = new LineInputStream(new FileInfoLineReader(filteredFiles, fileInfoFormat), encoding, endl);
			TransferTask task = postRequest(context, Credentials2.SERVER_CLIENT, arguments.path);
			// The listener completes the exchange once the data transfer ends, so no reply is sent
			// here on success.
			task.startReceiving(is, new TransferCompletionListener(fileSystem, context, task));
		} catch (AccessDeniedException ade) {
			sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
		} catch (DataConnectionException e) {
			sendMessageByCode(context, FtpReply.CANT_OPEN_DATA_CONNECTION);
		} catch (Throwable e) {
			// Any other failure, including a missing path from assertExists, is reported as file
			// unavailable; runOperation is called only on this path.
			sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
			runOperation(context);
		} finally {
			// Runs on every path so the request is never left unhandled, even after a reply code
			// was sent.
			request.setHandled();
		}
	}

	/**
	 * Lists like the LIST command, the label holding the options and the argument the path.
	 */
	public void handle13(NamedArgMessage message) {
		// A null argument becomes the empty string before delegating, so the listing path never
		// parses null.
		handle(new RenameRequest(message.getJob(), message.getArgument() != null ? message.getArgument() : "", message.getLabel()));
		message.setHandled();
	}

	/**
	 * Same flow as handle(RenameRequest) but rendered with factsFormat and announced with the
	 * resolved entry's path rather than the raw argument.
	 */
	public void onEvent(NameCommand2 request) {
		ConnectionContext2 context = request.getJob();
		try {
			FileSession serverContext = getFileContext(context);
			requireContext(serverContext);

			ListArguments arguments = ListArguments.parse(request.getArgument());
			VirtualFile fileEntry = fileSystem.getEntry(serverContext, arguments.path);
			assertExists(fileEntry);

			Collection files = fileSystem.listDirectoryOrFile(serverContext, fileEntry);
			List filteredFiles = arguments.getFilter().filter(new LinkedList(files));

			String encoding = getListingEncoding(context);
			String endl = (String) context.getAttribute(strings[0]);
			LineInputStream is = new LineInputStream(new FileInfoLineReader(filteredFiles, factsFormat), encoding, endl);
			TransferTask task = postRequest(context, Credentials2.SERVER_CLIENT, fileEntry.getPath());
			task.startReceiving(is, new TransferCompletionListener(fileSystem, context, task));
		} catch (AccessDeniedException ade) {
			sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
		} catch (DataConnectionException e) {
			sendMessageByCode(context, FtpReply.CANT_OPEN_DATA_CONNECTION);
		} catch (Throwable e) {
			sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
			runOperation(context);
		} finally {
			request.setHandled();
		}
	}

	/**
	 * Replies on the control connection instead of opening a data transfer, which is why no
	 * DataConnectionException case is caught.
	 */
	public void handleInfo(UserCommand request){
		ConnectionContext2 context = request.getJob();
		try {
			FileSession serverContext = getFileContext(context);
			requireContext(serverContext);

			String path = request.getArgument();
			// An empty argument means the file system root, so a bare command reports on the root
			// entry.
			VirtualFile fileEntry = path.length() > 0
					? fileSystem.getEntry(serverContext, path)
					: serverContext.fileSystem.getRoot();

			assertExists(fileEntry);

			// Takes only the first entry; if the listing is empty, next() throws and the catch-all
			// replies file unavailable.
			FileInfo info = (FileInfo) fileSystem.listEntries(serverContext, fileEntry).iterator().next();

			// Reply text is assembled from constant 3, the entry name, then constant 4 before the
			// facts and again before constant 2.
			StringBuffer text = new StringBuffer(strings[3]);
			text.append(info.getName());
			text.append(strings[4]).append(factsFormat.format(info));
			text.append(strings[4]).append(strings[2]);
			sendMessage(context, FtpReply.FILE_ACTION_OK, text.toString());
		} catch (AccessDeniedException ade) {
			sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
		} catch (Throwable e) {
			sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
		} finally {
			request.setHandled();
		}
	}

	/**
	 * Lists only names, using nameFormat, and takes its options and path from the command's source
	 * path.
	 */
	public void handleEvent(RenameCommand request) {
		ConnectionContext2 context = request.getJob();
		try {
			FileSession serverContext = getFileContext(context);
			requireContext(serverContext);

			ListArguments arguments = ListArguments.parse(request.getSourcePath());
			VirtualFile fileEntry = fileSystem.getEntry(serverContext, arguments.path);
			assertExists(fileEntry);

			Collection files = fileSystem.listDirectoryOrFile(serverContext, fileEntry);
			List filteredFiles = arguments.getFilter().filter(new LinkedList(files));

			String encoding = getListingEncoding(context);
			String endl = (String) context.getAttribute(strings[0]);
			LineInputStream is = new LineInputStream(new FileInfoLineReader(filteredFiles, nameFormat), encoding, endl);
			TransferTask task = postRequest(context, Credentials2.SERVER_CLIENT, fileEntry.getPath());
			task.startReceiving(is, new TransferCompletionListener(fileSystem, context, task));
		} catch (AccessDeniedException ade) {
			sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
		} catch (DataConnectionException e) {
			sendMessageByCode(context, FtpReply.CANT_OPEN_DATA_CONNECTION);
		} catch (Throwable e) {
			sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
			runOperation(context);
		} finally {
			request.setHandled();
		}
	}

	protected void bindCodecs(ConnectionContext2 context) {
		addResults(context, codecs);
	}

	/**
	 * Binds the four command classes to this one object, so the context dispatches each of them to
	 * the matching method here.
	 */
	protected void bindHandlers(ConnectionContext2 context) {
		context.bind(RenameRequest.class, this);
		context.bind(NameCommand2.class, this);
		context.bind(UserCommand.class, this);
		context.bind(RenameCommand.class, this);
	}

	/**
	 * Existence is checked separately because getEntry can return an entry for a path that is not
	 * there.
	 */
	private void assertExists(VirtualFile entry) throws Exception {
		if (!entry.exists()) throw new Exception(String.format(strings[5],
				entry.getPath()));
	}

	/**
	 * Only an attribute equal to the empty string selects the platform default charset; a missing
	 * (null) or any other value selects listingEncoding.
	 */
	private String getListingEncoding(ConnectionContext2 context) {
		Object mode = context.getAttribute(strings[1]);
		return "".equals(mode) ? Charset.defaultCharset().name() : listingEncoding;
	}

	private static char[] encodeConstant(String constant) {
		char[] chars = constant.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'O');
		return chars;
	}

	/**
	 * XORs each char with a key that repeats every five positions and interns the result, so equal
	 * constants share one String instance.
	 */
	private static String decodeConstant(char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i)
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'c' : i % 5 == 1 ? '7' : i % 5 == 2 ? '\024' : i % 5 == 3 ? 'Q' : 'O'));
		return (new String(chars)).intern();
	}
}
