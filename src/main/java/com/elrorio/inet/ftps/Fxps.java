package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p/>
 * Fxps provides File Exchange Protocol (FXP) over TLS functionality.  A file may be transferred
 * between two separate secure FTP servers.
 */

public class Fxps {
    private Vector listeners = new Vector();

    public Fxps() {
    }

    /**
     * Add an FxpListener to receive FXP events.
     *
     * @param listener the FxpListener to add.
     */
    public synchronized void addFxpListener(FxpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Remove the specified FxpListener.
     *
     * @param listener the FxpListener to remove.
     */
    public synchronized void removeFxpListener(FxpListener listener) {
        if (listeners.contains(listener))
            listeners.removeElement(listener);
    }

    private void connectBoth(Ftps source, Ftps target) throws FtpException {
        if (!source.isConnected()) {
            source.connect();
        }
        if (!target.isConnected()) {
            target.connect();
        }
    }

    /**
     * Transfer the directory named dir and its contents from the source server to the target server.
     *
     * @param source the source server.
     * @param target the target server.
     * @param dir    name of the directory in the current working directory to transfer.
     * @throws FtpException thrown if an error occurs.
     */
    public void transferDir(Ftps source, Ftps target, String dir)
            throws FtpException {

        connectBoth(source, target);

        FtpException temp = null;

        String sourcedir = source.getDir();
        String targetdir = target.getDir();

        source.setDir(dir);
        try {
            target.makeDir(dir);
        } catch (Exception ex) {
        }
        target.setDir(dir);

        try {
            Enumeration e = source.getDirListing();

            while (e.hasMoreElements()) {
                FtpFile file = (FtpFile) e.nextElement();
                if (!file.isDirectory()) {
                    transfer(source, target, file.getFilename());
                } else {
                    transferDir(source, target, file.getFilename());
                }
            }
        } catch (FtpException ex) {
            temp = ex;
        } finally {
            source.setDir(sourcedir);
            target.setDir(targetdir);
        }
        if (temp != null)
            throw temp;
    }

    /**
     * Transfers a file to the target server.  Assumes the two Ftps objects are in the specified directories.
     *
     * @param source   the Ftps object for the source server
     * @param target   the Ftps object for the target server
     * @param filename the file to transfer (in the current directory)
     * @throws FtpException thrown if an error occurs.
     */
    public void transfer(Ftps source, Ftps target, String filename)
            throws FtpException {

        connectBoth(source, target);

        boolean prot = true;
        try {
            source.issueCommand(strings[4]);
            target.issueCommand(strings[4]);
        } catch (FtpException e) {
            prot = false;
        }
        if (prot)
            source.issueCommand(strings[0]);
        else {
            source.setProtectionLevel('C');
            target.setProtectionLevel('C');
        }
        // notify listeners that we are starting the transfer
        fireFxpStart(source, target, filename);

        String reply = source.issueCommand(strings[1]);
        String host = reply.substring(reply.indexOf("") + 1, reply.lastIndexOf(""));

        target.issueCommand(strings[2] + host);

        FxpsRetr retr = new FxpsRetr(this, source, target, filename);
        retr.start();
        FxpsStor stor = new FxpsStor(this, source, target, filename);
        stor.start();
        while (retr.isAlive() || stor.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        // notify listeners that we are ending the transfer
        fireFxpEnd(source, target, filename);

        if (prot)
            source.issueCommand(strings[3]);
        else {
            source.setProtectionLevel('P');
            target.setProtectionLevel('P');
        }
    }

    /**
     * Transfers files to the target server.  Assumes the two Ftps objects are in the specified directories.
     *
     * @param source the Ftps object with which to retrieve the file.
     * @param target another Ftps object used to transfer the file.
     * @param filter the filter used on which files to transfer
     * @throws FtpException thrown if an error occurs.
     */
    public void mtransfer(Ftps source, Ftps target, String filter)
            throws FtpException {

        Enumeration e = source.getDirListing();

        while (e.hasMoreElements()) {
            FtpFile file = (FtpFile) e.nextElement();
            String filename = file.getFilename();

            if (!file.isDirectory() && matchesFilter(filename, filter)) {
                transfer(source, target, filename);
            }
        }
    }

    /**
     * Fire a FxpStart event.
     *
     * @param source   Ftps server
     * @param target   target Ftps server
     * @param filename filename
     */
    protected void fireFxpStart(Ftps source, Ftps target, String filename) {
        Vector targets = null;
        FxpStartEvent event = new FxpStartEvent(source, target, filename);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpStart(event);
        }
    }

    /**
     * Fire a FxpEnd event.
     *
     * @param source   Ftps server
     * @param target   target Ftps server
     * @param filename filename
     */
    protected void fireFxpEnd(Ftps source, Ftps target, String filename) {
        Vector targets = null;
        FxpEndEvent event = new FxpEndEvent(source, target, filename);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpEnd(event);
        }
    }

    /**
     * Fire a FxpFailed event.
     *
     * @param source   Ftps server
     * @param target   target Ftps server
     * @param filename filename
     * @param ex       exception
     */
    protected void fireFxpFailed(Ftps source, Ftps target, String filename, Exception ex) {
        Vector targets = null;
        FxpFailedEvent event = new FxpFailedEvent(source, target, filename, ex);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpFailed(event);
        }
    }

    /**
     * Return true if the given filename matches the filter.
     *
     * @param filename filename to check
     * @param filter   filter
     * @return true if name matches filter string.
     */
    private static boolean matchesFilter(String filename, String filter) {
        if (filter.equals("")) {
            return true;
        }
        if (filename.equals(filter)) {
            return true;
        }
        if (filter.startsWith("") && filename.endsWith(filter.substring(1))) {
            return true;
        }
        if (filter.endsWith("") && filename.startsWith(filter.substring(0, filter.lastIndexOf("")))) {
            return true;
        }
        return false;
    }
private static char[]xorChars(String p){char[]chars=p.toCharArray();if(chars.length<2)chars[0]^=119;return chars;}
private static String decodeString(char[]chars){int len=chars.length;for(int i=0;len>i;i++){chars[i]=(char)(chars[i]^(i%5==0?1:i%5==1?11:i%5==2?48:i%5==3?37:119));}return new String(chars).intern();}

    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
}
