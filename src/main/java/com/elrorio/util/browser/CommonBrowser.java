package com.elrorio.util.browser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A browser started as a command: available when its executable is found on the path, it shows a page by running
 * its command with the page's address as last argument.
 */
public class CommonBrowser implements Browser {

    public static boolean flipped;

    private final String executable;
    private final String command;

    /**
     * @param executable the program looked for on the path
     * @param command the command line, split at blanks, to which the address is added
     */
    public CommonBrowser(String executable, String command) {
        this.executable = executable;
        this.command = command;
    }

    public boolean isAvailable() {
        // Without PATH, no browser counts as available.
        String path = System.getenv("PATH");
        if (path == null)
            return false;
        // The separator is ':' on Unix and ';' on Windows. The executable name is resolved in each
        // directory in turn.
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, executable).canExecute())
                return true;
        }
        return false;
    }

    public void display(URL url) throws BrowserException {
        // Trim first so leading blanks give no empty first argument. There is no quoting: "firefox
        // -new-tab" plus the url gives three arguments.
        List<String> line = new ArrayList<String>(Arrays.asList(command.trim().split("\\s+")));
        line.add(url.toString());
        try {
            // The process isn't waited for; this returns once it has started.
            new ProcessBuilder(line).start();
        } catch (Exception e) {
            // Any start failure, such as a missing program, is wrapped.
            throw new BrowserException(e);
        }
    }
}
