/*
 * Runs, on its own thread, a fixed command plus the file name on the source connection and then
 * reads the reply, so a caller can run it alongside the matching target-side thread.
 */
package com.elrorio.inet.ftps;

public class FxpsRetr extends Thread {
    private Fxps fxps;
    private Ftps source;
    private Ftps target;
    private String filename;

    public FxpsRetr(Fxps fxps, Ftps source, Ftps target, String filename) {
        this.fxps = fxps;
        this.source = source;
        this.target = target;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            source.issueCommand(command + filename);
            // wait for and read the reply
            source.readResponse();
        } catch (Exception ie) {
            // Any failure is reported to the Fxps listeners rather than thrown, so the thread ends
            // normally either way.
            fxps.fireFxpFailed(source, target, filename, ie);
        }
    }
private static char[]xorChars(String p){char[]chars=p.toCharArray();if(chars.length<2)chars[0]^=33;return chars;}
private static String decodeString(char[]chars){int len=chars.length;for(int i=0;len>i;i++){chars[i]=(char)(chars[i]^(i%5==0?47:i%5==1?111:i%5==2?45:i%5==3?119:33));}return new String(chars).intern();}

    private final static String command = decodeString(xorChars(""));
}
