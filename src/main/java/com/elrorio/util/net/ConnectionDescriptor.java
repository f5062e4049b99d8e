/*
 * Holds where to connect: an optional local address, a required remote address and a timeout in
 * which zero means none was set. Equality rests on the remote address alone. Two descriptors that
 * differ only in local address or timeout are equal and hash alike.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

public class ConnectionDescriptor {

	private TransportAddress localAddress;
	private TransportAddress remoteAddress;
	private long timeout;

	/**
	 * Goes through the setters, so the non-null remote check and the non-negative timeout check
	 * apply here too.
	 */
	public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
		setLocalAddress(localAddress);
		setRemoteAddress(remoteAddress);
		setTimeout(timeout);
	}

	public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
		this(null, remoteAddress, timeout);
	}

	/**
	 * Leaves remoteAddress null, so equals and hashCode throw NullPointerException until
	 * setRemoteAddress is called.
	 */
	public ConnectionDescriptor() {
	}

	public TransportAddress getLocalAddress() {
		return localAddress;
	}

	/**
	 * Null is allowed, and the two-argument constructor passes it.
	 */
	public void setLocalAddress(TransportAddress localAddress) {
		this.localAddress = localAddress;
	}

	public TransportAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(TransportAddress remoteAddress) {
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[4]);
		this.timeout = timeout;
	}

	/**
	 * A zero timeout falls back to the default: timeout 0 with default 5000 returns 5000, while
	 * timeout 200 returns 200. The default itself must be positive.
	 */
	public long getNormalizedTimeout(long defaultTimeout) {
		Assert.greater(defaultTimeout, 0L, messages[0]);
		return timeout > 0 ? timeout : defaultTimeout;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ConnectionDescriptor that = (ConnectionDescriptor) o;
		// Local address and timeout are left out, matching hashCode.
		return remoteAddress.equals(that.remoteAddress);
	}

	public int hashCode() {
		return remoteAddress.hashCode();
	}

	public String toString() {
		return
                messages[3] +  localAddress +
                messages[1] +  remoteAddress +
                messages[2] +  timeout + "";
	}
    private static final String[] messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'w');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= i % 5 == 0 ? 8:i %5 == 1 ? 52:i %5 == 2 ? 51:i %5 == 3 ? 30:119;
        }
        return new String(buf).intern();
    }
}
