/*
 * Bundles a target TransportAddress, a timeout, credentials, an IPSubstitutor and a forceStart
 * flag for a management Handler, which receives them with the ManagementConnection when accept
 * calls handle. The six-argument constructor and the setters check each of the four reference
 * fields with Assert.notNull and check the timeout with Assert.greaterOrEqual against 0.
 * forceStart is stored without a check. The no-argument constructor leaves the references null,
 * the timeout 0 and forceStart false.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.net.TransportAddress;

public class SyncServerStateMessage implements Message<SyncServerStateMessage.Handler> {

    private TransportAddress address;
    private long timeout;
    private String username;
    private String password;
    private IPSubstitutor ipSubstitutor;
    private boolean forceStart;
    /**
     * Seven decoded pieces. strings[0] is also the third argument to both timeout checks, and
     * toString uses indices 6, 1, 5, 4, 2 and 3 in that order.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public SyncServerStateMessage(TransportAddress address, long timeout, String username, String password, IPSubstitutor ipSubstitutor, boolean forceStart) {
        Assert.notNull(address);
        this.address = address;
        Assert.greaterOrEqual(timeout, 0L, strings[0]);
        this.timeout = timeout;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
        // forceStart is a primitive flag, so it needs no null check, and it stays false when the
        // no-argument constructor is used.
        this.forceStart = forceStart;
    }

    public SyncServerStateMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public TransportAddress getAddress() {
        return address;
    }

    public void setAddress(TransportAddress address) {
        Assert.notNull(address);
        this.address = address;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, strings[0]);
        this.timeout = timeout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public IPSubstitutor getIpSubstitutor() {
        return ipSubstitutor;
    }

    public void setIpSubstitutor(IPSubstitutor ipSubstitutor) {
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    public String toString() {
        // The password field is not appended: strings[4] and strings[2] follow the quoted username
        // directly, and then come the substitutor and the flag.
        return strings[6] + address + strings[1] + timeout + strings[5] + username + '\'' + strings[4] + strings[2] + ipSubstitutor + strings[3] + forceStart + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key shorter than two characters has its first character XORed with 59, the same key
        // decode uses at positions 4, 9, 14 and so on.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 59);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // The key is chosen by position modulo five, so position 6 gives 6 % 5 = 1 and key 44.
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 59;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SyncServerStateMessage syncSSMsg, ManagementConnection conn);
    }
}
