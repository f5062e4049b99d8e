/*
 * Runs FTCL scripts, either from the command line or through the public execute methods. main
 * hands its arguments to the private constructor. That constructor turns each option into an
 * internal name, stores the value both as an interpreter variable and in memoryMap, then loads and
 * runs the script file named there, logging any failure instead of throwing it. execute parses a
 * script into a Command tree, pushes connection settings from memoryMap into the interpreter and
 * visits the tree depth-first. When the static flag Command.singlePass is set, each loop stops
 * after one pass and a missing script no longer ends the run.
 */
package com.elrorio.ftcl;

import com.elrorio.CommandLineException;
import com.elrorio.CommandLineParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class FTCL {
    
    /**
     * Maps an option spelling to its internal name; filled by init, which only the no-argument
     * constructor calls.
     */
    private Hashtable commandLineParamsMap = new Hashtable();
    /**
     * Command-line values by internal name. Only the private constructor fills it, so instances
     * from the public constructors apply no settings in setCommandLineArgs.
     */
    private Hashtable memoryMap = new Hashtable();
    private FtclInterpreter visitor = new FtclInterpreter();
    private byte[] data = null;
    
    public FTCL() {
        init();
    }
    
    public FTCL(FtclInterpreter visitor) {
        this.visitor = visitor;
    }
    
    private FTCL(String[] args) throws CommandLineException {
        this();
        boolean once = Command.singlePass;
        
        Hashtable clParams = new CommandLineParser(args).parse();
        Enumeration clParamsKeys = clParams.keys();
        while (clParamsKeys.hasMoreElements()) {
            String key = (String) clParamsKeys.nextElement();
            String value = (String) clParams.get(key);
            value = FtclInterpreter.unquote(value);
            if (!key.startsWith("")) {
                throw new CommandLineException(key);
            }
            // A mapped key takes its mapped name, and in singlePass mode it also loses its first
            // character. An unmapped key just loses its first character.
            if (commandLineParamsMap.get(key) != null) {
                key = (String) commandLineParamsMap.get(key);
                if (once) {
                    key = key.substring(1);
                }
            } else {
                key = key.substring(1);
            }
            visitor.setVariable(key, value);
            memoryMap.put(key, value);
            
            // Hashtable enumeration order is unspecified, so which single option singlePass mode
            // keeps is unspecified too.
            if (once) {
                break;
            }
        }
        
        // The script path is stored under the internal name that init maps from messages[10].
        String script = (String) memoryMap.get(messages[11]);
        if (script == null) {
            visitor.log(messages[35]);
            if (!once) {
                visitor.closeDebugStream();
                return;
            }
        }
        File file = new File(script);
        if (!file.exists()) {
            visitor.log(messages[36] + file.getAbsolutePath() + messages[34]);
            if (!once) {
                visitor.closeDebugStream();
                return;
            }
        }
        
        // Every failure is logged by its message and swallowed, so main returns normally; the
        // debug stream is closed on every path that reaches here.
        try {
            byte[] data = getDataFromFile(new File(script));
            execute(data);
        } catch (FTCLException ftclException) {
            visitor.log(ftclException.getMessage());
        } catch (IOException ioException) {
            visitor.log(ioException.getMessage());
        } catch (Exception exception) {
            visitor.log(exception.getMessage());
        } catch (Throwable throwable) {
            visitor.log(throwable.getMessage());
        }
        
        visitor.closeDebugStream();
    }
    
    /**
     * An IOException from reading is wrapped into FTCLException with the original as its source.
     */
    public void execute(File script) throws FTCLException {
        try {
            byte[] data = getDataFromFile(script);
            execute(data);
        } catch (IOException e) {
            throw new FTCLException(e.getMessage(), e);
        }
    }
    
    /**
     * Parsing comes first, so a syntax error fails before any setting is applied. Settings are
     * re-applied from memoryMap on each call. Any Throwable, including an FTCLException raised
     * inside, is printed to standard error and wrapped again.
     */
    public void execute(byte[] data) throws FTCLException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            Parser parser = new Parser(inputStream);
            Command root = parser.parse();
            setCommandLineArgs();
            accept(root, visitor);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new FTCLException(e.getMessage(), e);
        }
    }
    
    /**
     * Reads one byte at a time until end of stream, or only the first byte in singlePass mode; the
     * stream is closed even when a read fails.
     */
    private byte[] getDataFromFile(File file) throws IOException {
        boolean once = Command.singlePass;
        FileInputStream fis = new FileInputStream(file);
        try {
            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            int r = -1;
            while ((r = fis.read()) != -1) {
                bis.write(r);
                if (once) {
                    break;
                }
            }
            return bis.toByteArray();
        } finally {
            fis.close();
        }
    }
    
    public void setDebugStream(PrintStream stream) {
        visitor.setDebugStream(stream);
    }
    
    /**
     * Pre-order walk: a node is visited before its children, in array order. Every child must be a
     * Command, and a null children array marks a leaf.
     */
    private void accept(Command node, FTCLVisitor visitor) throws FTCLException {
        boolean once = Command.singlePass;
        node.accept(visitor, null);
        Node[] commands = node.children;
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                accept((Command) commands[i], visitor);
                if (once) {
                    break;
                }
            }
        }
    }
    
    /**
     * Each setting is applied only if present. Boolean values are true only for "true" in any
     * letter case. A non-numeric timeout or port makes Integer.parseInt throw, which execute wraps
     * into FTCLException.
     */
    private void setCommandLineArgs() throws FTCLException {
        if (memoryMap.get(messages[4]) != null) {
            visitor.setHostname((String) memoryMap.get(messages[4]));
        }
        if (memoryMap.get(messages[3]) != null) {
            visitor.setUsername((String) memoryMap.get(messages[3]));
        }
        if (memoryMap.get(messages[1]) != null) {
            visitor.setPassword((String) memoryMap.get(messages[1]));
        }
        if (memoryMap.get(messages[6]) != null) {
            visitor.setSandboxed(Boolean.parseBoolean((String) memoryMap.get(messages[6])));
        }
        if (memoryMap.get(messages[0]) != null) {
            visitor.setDebug(Boolean.parseBoolean((String) memoryMap.get(messages[0])));
        }
        if (memoryMap.get(messages[2]) != null) {
            visitor.setPrivateKeyFile((String) memoryMap.get(messages[2]));
        }
        if (memoryMap.get(messages[8]) != null) {
            visitor.setTimeout(Integer.parseInt((String) memoryMap.get(messages[8])));
        }
        if (memoryMap.get(messages[5]) != null) {
            visitor.setPort(Integer.parseInt((String) memoryMap.get(messages[5])));
        }
        if (memoryMap.get(messages[7]) != null) {
            visitor.setLogPath((String) memoryMap.get(messages[7]));
        }
    }
    
    /**
     * Each pair maps an option spelling to the internal name used by setCommandLineArgs and by the
     * script lookup.
     */
    private void init() {
        commandLineParamsMap.put(messages[10], messages[11]);
        commandLineParamsMap.put(messages[19], messages[4]);
        commandLineParamsMap.put(messages[18], messages[5]);
        commandLineParamsMap.put(messages[14], messages[3]);
        commandLineParamsMap.put(messages[12], messages[1]);
        commandLineParamsMap.put(messages[15], messages[6]);
        commandLineParamsMap.put(messages[9], messages[2]);
        commandLineParamsMap.put(messages[17], messages[0]);
        commandLineParamsMap.put(messages[13], messages[8]);
        commandLineParamsMap.put(messages[16], messages[7]);
    }
    
    /**
     * With no arguments it prints usage and stops, unless singlePass is set. A bad option is
     * reported on standard output.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            displayUsage();
            if (!Command.singlePass) {
                return;
            }
        }
        
        try {
            new FTCL(args);
        } catch (CommandLineException cmdLineException) {
            System.out.println(cmdLineException.getMessage());
        }
    }
    
    private static void displayUsage() {
        System.out.println(messages[29]);
        System.out.println("");
        System.out.println(messages[33]);
        System.out.println(messages[24]);
        System.out.println(messages[26]);
        System.out.println("");
        System.out.println(messages[27]);
        System.out.println("");
        System.out.println(messages[22]);
        System.out.println("");
        System.out.println(messages[30]);
        System.out.println("");
        System.out.println(messages[20]);
        System.out.println("");
        System.out.println(messages[28]);
        System.out.println("");
        System.out.println(messages[21]);
        System.out.println("");
        System.out.println(messages[31]);
        System.out.println("");
        System.out.println(messages[23]);
        System.out.println("");
        System.out.println(messages[32]);
        System.out.println(messages[25]);
        System.out.println("");
    }
    
    /**
     * Usage lines, option spellings and internal names, picked out by index in the methods above.
     */
    private static final String[] messages = new String[] { xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")) };
    
    /**
     * For input shorter than two characters, it flips bits of the first character using the same
     * value as xorDecode's last key.
     */
    private static char[] xorToChars(String in) {
        char[] out = in.toCharArray();
        if (out.length < 2) {
            out[0] ^= 0x36;
        }
        return out;
    }
    
    /**
     * Each character is XORed with one of five values cycling by index mod 5, working in place.
     * For example, index 8 gives 8 % 5 = 3 and uses 0x5e; the result is interned.
     */
    private static String xorDecode(char[] in) {
        final int n = in.length;
        char[] out = in;
        for (int i = 0; i < n; ++i) {
            char c = in[i];
            switch (i % 5) {
            case 0:
                c ^= 0x34;
                break;
            case 1:
                c ^= 0x46;
                break;
            case 2:
                c ^= 0x45;
                break;
            case 3:
                c ^= 0x5e;
                break;
            default:
                c ^= 0x36;
                break;
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
