/*
 * Runs, on its own thread, a fixed command plus the file name on the target connection and then
 * reads the reply, as the counterpart of the source-side thread.
 */
package com.elrorio.inet.ftps;

public class FxpsStor extends Thread {
    private Fxps fxps;
    private Ftps source;
    private Ftps target;
    private String filename;

    public FxpsStor(Fxps fxps, Ftps source, Ftps target, String filename) {
        this.fxps = fxps;
        this.source = source;
        this.target = target;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            target.issueCommand(command + filename);
            // The thread stays alive until readResponse returns, which is what a caller polling
            // isAlive waits on.
            target.readResponse();
        } catch (Exception ie) {
            fxps.fireFxpFailed(source, target, filename, ie);
        }
    }
private static char[]xorChars(String p){char[]chars=p.toCharArray();if(chars.length<2)chars[0]^=37;return chars;}
private static String decodeString(char[]chars){int len=chars.length;for(int i=0;len>i;i++){chars[i]=(char)(chars[i]^(i%5==0?86:i%5==1?95:i%5==2?58:i%5==3?105:37));}return new String(chars).intern();}

    private final static String command = decodeString(xorChars(""));
}
