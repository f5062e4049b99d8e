/*
 * Ant task that turns its attribute values into a command-line style argument array and runs it
 * through FTCL.main. Ant fills the fields through the setters before it calls execute. execute
 * then requires an existing script file, appends a flag and value pair for each option that was
 * set, and turns any failure from FTCL.main into an unchecked exception. A static table of
 * strings, built once when the class loads by decode and toKeyChars, supplies the flag names and
 * the error message parts, so changing an index in execute changes which text is emitted.
 */
package com.elrorio.ftcl;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

/**
 * Ant task implementation for executing the FTCL script file. You can
 * set which script to execute by setting the <code>scriptFile</code>
 * property.
 */
public class FileTransferAgentTask extends Task {

    private String scriptFile;
    private String hostname;
    private String username;
    private String password;
    private boolean secure;
    private String keyFile;
    private String logFile;
    private boolean debug = true;
    
    /**
     * Built when the class loads. execute uses entries 1, 3, 4, 5, 6, 8 and 10 as flags, entry 9
     * as the fixed value for secure, and entries 7, 2 and 11 in error messages; main takes entry 0
     * as its script path.
     */
    private static final String[] strings = {
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
        decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
        decode(toKeyChars(""))
            };

    // ANT INVOKATION METHODS
    
    public void execute() {
        
    	Vector args = new Vector();
    	
        // The script file is the one required attribute, and without it FTCL.main is never
        // reached.
        if (scriptFile == null) {
            throw new RuntimeException(strings[7]);
        }
        // java.io.File resolves a relative path against the current working directory of the JVM.
        if (new File(scriptFile).exists()) {
            
        	args.add(strings[1]);
        	args.add(scriptFile);
        	
        } else {
            // The message puts the missing path between entries 2 and 11.
            throw new RuntimeException(strings[2] + scriptFile + strings[11]);
        }
        // Each optional value is appended as a flag followed by its value, only when it is set, in
        // a fixed order: host, user, password, secure, key file and log file.
        if (hostname != null) {
        	args.add(strings[3]);
        	args.add(hostname);
        }
        if (username != null) {
        	args.add(strings[4]);
        	args.add(username);
        }
        if (password != null) {
        	args.add(strings[6]);
        	args.add(password);
        }
        if (secure) {
        	// Secure has no user-supplied value, so entry 9 goes after its flag; when secure is
        	// false, neither is added.
        	args.add(strings[5]);
        	args.add(strings[9]);
        }
        if (keyFile != null) {
        	args.add(strings[8]);
        	args.add(keyFile);
        }
        if (logFile != null) {
        	args.add(strings[10]);
        	args.add(logFile);
        }
        
        // Copies the untyped Vector into the String array that FTCL.main takes; the cast is needed
        // because the elements come back as Object.
        String argsArray[] = new String[args.size()];
        for (int i = 0 ; i < argsArray.length ; i++) {
        	argsArray[i] = (String) args.get(i);
        }
        
        try {
	        
	        FTCL.main(argsArray);

        } catch (Exception ex) {
            // Only the caught exception's message is carried into the rethrown one.
            throw new RuntimeException(ex.getMessage());
       }
    }

    /**
     * Sets the name of the script file that should be executed. 
     * Must provide an absolute path or a path that is relative
     * to the directory in which the task will execute.  
     * @param scriptFile
     */
    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }
    
    public String getScriptFile() {
        return scriptFile;
    }
    
    public boolean isDebug() {
        return debug;
    }

    public String getHostname() {
        return hostname;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getUsername() {
        return username;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * Runs the task outside Ant, with entry 0 as the script path and no other options. execute
     * never reads the Ant project, so none has to be set first.
     */
    public static void main(String args[]) {
    	
    	FileTransferAgentTask ftcl = new FileTransferAgentTask();
    	ftcl.setScriptFile(strings[0]);
        ftcl.execute();

    }
    
    /**
     * A one-character input has that character XORed with 0x4e; longer input comes back as its own
     * char array, unchanged.
     */
    private static char[] toKeyChars(String s)
    {
       char chars[] = s.toCharArray();
       if(chars.length < 2)
          chars[0] = (char)(chars[0] ^ 0x4e);
       return chars;
    }
    /**
     * XORs each character in place with one of five keys, chosen by its position modulo 5.
     * Positions 0 and 5 share the key 68, position 1 uses 'k', and so on. The result is interned,
     * so equal entries share one String instance.
     */
    private static String decode(char carray[])
    {
       for(int i = 0; i < carray.length; i++)
       {
          char c = carray[i];
          int pow;
          switch(i % 5)
          {
          case 0: 
             pow = 68;
             break;

          case 1: 
             pow = 'k';
             break;

          case 2: 
             pow = 15;
             break;

          case 3: 
             pow = '{';
             break;

          default:
             pow = 'N';
             break;
          }
          carray[i] = (char)(c ^ pow);
       }

       return (new String(carray)).intern();
    }
}
