/*
 * Workflow action that launches an external program with optional arguments and can copy its
 * standard output and standard error into files. It waits for the program to exit and fails unless
 * the exit code matches a configured regular expression. runProcess fixes the order of steps:
 * build the command list, start the process, attach pipe threads, block in waitFor, then check the
 * code. Each nested StreamPipe is a daemon thread that copies one process stream into one file and
 * closes both ends when it finishes.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jetty.util.QuotedStringTokenizer;

public class RunProcessAction
        extends AbstractAction {
	
    private static final String DESCRIPTION;
    private static final String DEFAULT_RETURN_VALUE = "";	
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String program;
    private String arguments;
    /**
     * This value is used as a regular expression against the exit code, not compared as plain
     * text.
     */
    private String successReturnValue = DEFAULT_RETURN_VALUE;
    private String outputStream;
    private String errorStream;

    /**
     * The program path comes first, followed by the parsed argument tokens; ProcessBuilder
     * receives this list unchanged.
     */
    private List<String> commandElements;
    private Process process;
    /**
     * The exit code is kept as a decimal string so that String.matches can test it against
     * successReturnValue.
     */
    private String processResult;
	/**
	 * Index rules: 0 is the failure format (program, exit code), 1 is the success format
	 * (program), and 2 is the name handed to the superclass.
	 */
	private static final String[] strings;
	static {
		String[] tmp = new String[3];
		DESCRIPTION = decodeString(decodeChars(""));
		tmp[0] = decodeString(decodeChars(""));
		tmp[1] = decodeString(decodeChars(""));
		tmp[2] = decodeString(decodeChars(""));
		strings = tmp;
		
		DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")),new FileField(),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new StringField(),false,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new StringField(DEFAULT_RETURN_VALUE),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new FileField(),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new FileField(),true,false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,LOG_ACTION_DESCRIPTOR};
	}
	
	public RunProcessAction() {
		super(strings[2]);
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setProgram(String program) {
		Assert.notNull(program);
		this.program = program;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public void setSuccessReturnValue(String successReturnValue) {
		Assert.isValidString(successReturnValue);
		this.successReturnValue = successReturnValue;
	}

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }
    
    public void setOutputStream(String outputStream) {
        this.outputStream = outputStream;
    }

    public void setInputStream(String outputStream) {
        this.outputStream = outputStream;
    }

	@Override
	public void execute()
            throws Exception {
	    runProcess();
	    setupResultMessage();
	}
	
	private void runProcess()
	        throws Exception {
        initCommandElements();
        startProcess();
        pipeProcessOutputStream();
        pipeProcessErrorStream();
        waitForResult();
	    assertSuccess();
	}

    private void initCommandElements() {
        // A fresh list is built on every run, so repeated executions do not pile up arguments from
        // earlier runs.
        commandElements = CollectionTools.newLinkedList();
        commandElements.add(program);
		addArguments();
	}
 
	private void addArguments() {
		if (!StringTools.isValidString(arguments)) {
			return;
		}
		
		// The string is split on spaces, and quoted segments stay whole with their quotes kept.
		// For example, -o "my file.txt" yields -o and "my file.txt".
		StringTokenizer tokenizer = new QuotedStringTokenizer(arguments," ",false,true);
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
				
			// Surrounding double quotes are stripped, so "my file.txt" becomes my file.txt, which
			// is passed as a single argument.
			if ('\"' == token.charAt(0) && '\"' == token.charAt(token.length() - 1)) {
				token = token.substring(1, token.length() - 1);
			}

			// Blank tokens are dropped. For example, "" becomes empty after its quotes are
			// stripped and is not added.
			if (token.trim().length() > 0) {
				commandElements.add(token);
			}
		}
	}

	private void startProcess() throws Exception {
        process = new ProcessBuilder(commandElements).start();
        // Closing the process's standard input gives the program end-of-input at once.
        IOTools.close(process.getOutputStream());
	}

    private void pipeProcessOutputStream() throws Exception {
        if (StringTools.isValidString(outputStream)) {
            FileOutputStream out = new FileOutputStream(new File(outputStream));
            // The copy runs on its own thread, started before waitFor, so the stream is drained
            // while the program runs. With no output path set, standard output is left unread.
            new StreamPipe(process.getInputStream(), out).start();
        }
    }

    private void pipeProcessErrorStream() throws Exception {
        if (StringTools.isValidString(errorStream)) {
            FileOutputStream out = new FileOutputStream(new File(errorStream));
            new StreamPipe(process.getErrorStream(), out).start();
        }
    }

    private void waitForResult()
            throws InterruptedException {
	    // This blocks the calling thread until the program exits.
	    processResult = String.valueOf(process.waitFor());
	}

	private void assertSuccess() throws Exception {
		// String.matches requires the whole string to match. With the pattern 0|1, exit code 1
		// passes but 10 fails and raises an exception naming the program and code.
		if (!processResult.matches(successReturnValue)) {
			throw new Exception(String.format(strings[0], program, processResult));
		}
    }
	
    private void setupResultMessage() {
	    resultMessage = String.format(strings[1], program);
	}

	// Reverses the XOR mask applied to the string constants.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	/**
	 * Characters are XORed in place with keys chosen by index modulo 5, then interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    /**
     * It is a daemon thread, so an unfinished copy never keeps the JVM alive.
     */
    private static class StreamPipe
			extends Thread {

		private final InputStream in;
		private final OutputStream out;

        public StreamPipe(InputStream in, OutputStream out) {
		    Assert.notNull(in);
            // Both ends are wrapped in buffers, and closing the wrappers in run also closes the
            // process stream and the file stream.
            this.in = new BufferedInputStream(in);
            Assert.notNull(out);
            this.out = new BufferedOutputStream(out);
		    setDaemon(true);
	    }
		
		@Override
		public void run() {
	        try {
	            IOTools.copy(in, out);
	        } catch (Throwable t) {
                // ignore
	        } finally {
	            IOTools.close(in);
	            IOTools.close(out);
	        }
	    }
	}
}
