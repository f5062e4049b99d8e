/*
 * Drives an external document converter and a companion service that is started and stopped
 * through scripts, answering configuration and conversion requests from an EventContext.
 * actualStart loads the configuration, runs the start script and only then attaches the handlers;
 * actualStop detaches them before running the stop script. The cached configuration is shared
 * state, read and replaced only inside synchronized handlers. A config request reloads it when the
 * file's timestamp changes. A configuration request persists it, posts a change event and restarts
 * the service when the value differs. Each DomainCreatedEvent attaches this object to the new
 * domain for DocumentRequests, which run the converter as a child process and return the output
 * file as a Document.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.DocumentRequest;
import com.elrorio.inet.mft.DocumentRequestHandler;
import com.elrorio.inet.mft.DocumentViewerConfigRequest;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequestHandler;
import com.elrorio.inet.mft.ExtraRequestHandler;
import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentViewerService extends AbstractService<EventContext> implements ExtraRequestHandler, DocumentViewerConfigurationRequestHandler, DomainCreatedEvent.Handler, DocumentRequestHandler {

	private static final String STOP_SERVICE_SCRIPT;
	private static final String START_SERVICE_SCRIPT;
	private static final DocumentViewerConfiguration DEFAULT_CONFIG;
	private static final String[] strings;

	private final File converter;
	private final File scriptsDir;
	private final ConfigurationFile configurationFile;
	private final Logger logger;
	/**
	 * Null until actualStart. After that it is replaced only by a reload or an accepted
	 * configuration request.
	 */
	private DocumentViewerConfiguration configuration;

	public DocumentViewerService(String homeDir) {
		super();
		int counter = Document.counter;
		Assert.notNull(homeDir);
		converter = new File(homeDir, strings[10] + File.separator + strings[8]);
		scriptsDir = new File(homeDir, strings[9]);
		configurationFile = new ConfigurationFile(new File(homeDir));
		logger = Logger.getLogger(strings[7]);
		// Runs while configuration is still null, so the CONFIG-level toString shows null for it.
		logServiceCreated();
		if (AbstractEvent.flag) {
			counter++;
			Document.counter = counter;
		}
	}

	/**
	 * If a reload fails, the exception is only logged and the finally block still hands back the
	 * previously cached configuration. restoreConfiguration itself turns read errors into
	 * DEFAULT_CONFIG, so a file that changed but can't be parsed replaces the cache with the
	 * defaults.
	 */
	public synchronized void handle(DocumentViewerConfigRequest request, EventContext context) {
		try {
			if (configurationFile.isModified()) configuration = restoreConfiguration();
		} catch (Exception e) {
			logErrorRestoringConfiguration(e);
		} finally {
			request.setConfiguration(configuration);
		}
	}

	public synchronized void handle(DocumentViewerConfigurationRequest request, EventContext context) throws Request.RequestException {
		DocumentViewerConfiguration oldConfig = configuration;
		DocumentViewerConfiguration newConfig = request.getConfiguration();
		try {
			// A host that is blank after trimming makes the whole request a no-op: nothing is
			// written, posted or restarted.
			if (0 != newConfig.getHost().trim().length()) {
				// The file is written before the field is replaced, so a failed write leaves the
				// cached configuration unchanged.
				configurationFile.write(newConfig);
				configuration = newConfig;
				// The event is posted even when the new value equals the old one. Only the restart
				// depends on a difference.
				this.context.post(new DocumentViewerConfigurationChangedEvent(configuration));
				if (!oldConfig.equals(newConfig))
				restartService();
			}
		} catch (Exception e) {
			// A restart failure arrives here after the new configuration has already been saved
			// and announced.
			throw new Request.RequestException(request, e);
		}
	}

	public void handle(DomainCreatedEvent event, EventContext context) {
		event.getDomain().attach((Request.RequestHandler)this, DocumentRequest.class);
	}

	/**
	 * The request's parent path is the source passed to the converter, and its file name is used
	 * as the output directory. The request name is both the logical name and the target file
	 * inside that directory.
	 */
	public synchronized void handle(DocumentRequest request, EventContext context) throws Request.RequestException {
		int counter = Document.counter;
		String logicalName = request.getName();
		String fileName = request.getParentPath();
		File convertedDir = new File(request.getFileName());
		String targetFileName = new File(convertedDir, request.getName()).getAbsolutePath();
		// The directory is created before the name checks, so it can exist even when the request
		// is then rejected.
		if (!convertedDir.exists()) convertedDir.mkdirs();
		try {
			File convertedFile = getConvertedFile(convertedDir, logicalName);
			File rudimentary = getRudimentaryFile(convertedDir, logicalName);
			// Canonical paths resolve "..", so a name such as "../x" with convertedDir /data/out
			// gives /data/x, which fails the prefix check and raises IOException before any
			// process runs.
			if (!isInside(convertedDir, new File(targetFileName)) || !isInside(convertedDir, convertedFile) || !isInside(convertedDir, rudimentary))
				throw new IOException("Invalid document name: " + logicalName);
			int exit = runAndWait(null, createConvertCommand(fileName, targetFileName));
			// Any non-zero exit code counts as a failed conversion.
			if (!success(exit)) throw new ConvertionException(String.format(strings[4], fileName));
			// The result of delete is ignored. Document's constructor then fails if the converted
			// file is not a regular file.
			rudimentary.delete();
			Document document = new Document(logicalName, convertedFile);
			request.setDocument(document);
		} catch (Exception e) {
			throw new Request.RequestException(request, e);
		}
		if (counter != 0) {
			AbstractEvent.flag = !AbstractEvent.flag;
		}
	}

	public String toString() {
		return strings[1] + converter + strings[0] + scriptsDir + strings[2] + configurationFile + strings[3] + configuration + '}';
	}

	protected void actualStart() throws Exception {
		// The configuration must be loaded before the handlers are attached, because
		// createConvertCommand reads it for every conversion.
		configuration = restoreConfiguration();
		startService();
		logServiceStarted();
		attach();
	}

	protected void actualStop() {
		// The handlers are detached first, so they are removed before the stop script runs.
		detach();
		stopService();
		logServiceStopped();
	}

	protected void actualDispose() {
		logServiceDisposed();
	}

	private DocumentViewerConfiguration restoreConfiguration() throws IOException {
		// Both an unreadable file and any Throwable during reading fall back to DEFAULT_CONFIG
		// instead of failing startup.
		if (!configurationFile.readAllowed()) {
			logConfigurationFileNotAvailable();
			return DEFAULT_CONFIG;
		}
		try {
			return configurationFile.read();
		} catch (Throwable throwable) {
			logErrorRestoringConfiguration(throwable);
			return DEFAULT_CONFIG;
		}
	}

	private void attach() {
		context.attach((Request.RequestHandler)this, DocumentViewerConfigRequest.class);
		context.attach((Request.RequestHandler)this, DocumentViewerConfigurationRequest.class);
		context.attach((Event.EventHandler)this, DomainCreatedEvent.class);
	}

	private void detach() {
		context.detach((Request.RequestHandler)this, DocumentViewerConfigRequest.class);
		context.detach((Request.RequestHandler)this, DocumentViewerConfigurationRequest.class);
		context.detach((Event.EventHandler)this, DomainCreatedEvent.class);
	}

	private void startService() {
		// Errors are logged and swallowed here, whereas restartService lets them propagate to the
		// request.
		try {
			runScript(START_SERVICE_SCRIPT);
		} catch (Throwable throwable) {
			logErrorStartingService(throwable);
		}
	}

	private void stopService() {
		try {
			runScript(STOP_SERVICE_SCRIPT);
		} catch (Throwable throwable) {
			logErrorStoppingService(throwable);
		}
	}

	private void restartService() throws Exception {
		runScript(STOP_SERVICE_SCRIPT);
		runScript(START_SERVICE_SCRIPT);
	}

	private void runScript(String script) throws Exception {
		// The canonical path becomes the only command element, and the script runs with scriptsDir
		// as its working directory. A non-zero exit becomes an Exception with no message.
		File file = new File(scriptsDir, script);
		String cmd = file.getCanonicalPath();
		if (!success(runAndWait(scriptsDir, cmd))) throw new Exception();
	}

	private int runAndWait(File dir, String... cmd) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		// A null dir makes the child inherit the JVM's working directory. Merging stderr into
		// stdout lets one pipe thread drain both streams.
		Process process = builder.directory(dir).redirectErrorStream(true).start();
		StringWriter writer = new StringWriter();
		pipeProcessOutput(process, writer);
		int exit = process.waitFor();
		logProcessOutput(writer.getBuffer());
		return exit;
	}

	private boolean success(int exit) {
		return 0 == exit;
	}

	private void pipeProcessOutput(Process process, Writer writer) {
		InputStream inputStream = process.getInputStream();
		// A daemon thread, so a child that never closes its output does not keep the JVM alive.
		new StreamPipe(new InputStreamReader(inputStream), writer).start();
	}

	private File getConvertedFile(File targetDir, String logicalName) {
		return new File(targetDir, String.format(strings[21], logicalName));
	}

	private File getRudimentaryFile(File targetDir, String logicalName) {
		return new File(targetDir, String.format(strings[22], logicalName));
	}

	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator keeps a sibling from matching: with base /data/out, the path
		// /data/out2/a does not start with "/data/out/" and returns false. The directory itself
		// also returns false.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Builds the command line that runs the external converter with the current configuration.
	 */
	private String[] createConvertCommand(String fileName, String targetFileName) {
		// Every value is a separate argv element, so spaces in paths or keys need no quoting. The
		// host, port, id and key are read from the configuration at call time, under the caller's
		// lock.
		return new String[]{
			strings[12]
			, strings[13]
			, converter.getAbsolutePath()
			, String.format(strings[17], configuration.getHost(), configuration.getPort())
			, strings[16] + configuration.getCustomerId()
			, strings[15] + configuration.getLicenseKey()
			, strings[18] + fileName
			, strings[14] + targetFileName
		};
	}

	private void logServiceCreated() {
		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[25]);
		if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
	}

	private void logServiceStarted() {
		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[19]);
	}

	private void logServiceStopped() {
		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[24]);
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[6]);
	}

	private void logConfigurationFileNotAvailable() {
		if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, strings[23]);
	}

	private void logErrorRestoringConfiguration(Throwable e) {
		if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, strings[20], e);
	}

	private void logErrorStartingService(Throwable e) {
		if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, strings[5], e);
	}

	private void logErrorStoppingService(Throwable e) {
		if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, strings[11], e);
	}

	private void logProcessOutput(StringBuffer buffer) {
		// Process output is logged only at FINE, as one message per run.
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, buffer.toString());
		}
	}

	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (2 > chars.length) chars[0] ^= 0x72;
		return chars;
	}

	private static String unscramble(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 0x6f);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 0x1a);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 0x71);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 0x5c);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 0x72);
			}
		}
		return new String(chars).intern();
	}

	static {
		int i = -1;
		STOP_SERVICE_SCRIPT = unscramble(toScrambledChars(""));
		START_SERVICE_SCRIPT = unscramble(toScrambledChars(""));
		// Fallback returned by restoreConfiguration whenever the file cannot be read.
		DEFAULT_CONFIG = new DocumentViewerConfiguration("", 18580, "", "");
		String[] sarr = new String[26];
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		strings = sarr;
	}

	/**
	 * Copies a child process's merged output into a writer on its own thread, so the parent can
	 * block in waitFor while the child keeps writing.
	 */
	private class StreamPipe extends Thread {

		private final Reader reader;
		private final Writer writer;

		public StreamPipe(Reader reader, Writer writer) {
			this.reader = new BufferedReader(reader);
			this.writer = new BufferedWriter(writer);
			setDaemon(true);
		}

		public void run() {
			try {
				// Runs until the reader reaches end of stream. Any error is ignored, leaving
				// whatever was already copied.
				IOTools.copy(reader, writer);
			} catch (Throwable ignore) {
			} finally {
				IOTools.close(reader);
				// Closing the BufferedWriter is what flushes its buffered characters into the
				// target writer. Without this, the tail of the output would stay in the buffer.
				IOTools.close(writer);
			}
		}

	}

}
