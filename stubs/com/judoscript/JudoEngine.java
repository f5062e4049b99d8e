// Stand-in for the JudoScript engine (not served by any registry): a whole scripting
// language is not rebuilt here. runScript refuses every script, so a workflow's
// JudoScript action fails with this message instead of running.
package com.judoscript;

public class JudoEngine {

    public void runScript(String path, String[] args, Object env) throws Exception {
        throw new Exception("JudoScript is not available in this build: " + path);
    }
}
