package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

@SuppressObfuscation
public class ManagerConnection {

	private String name;
	private String host;
	private int port;
	private long timeout;
	private String username;
	private String password;

    private static final String[] encodedStrings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public ManagerConnection(String name, String host, int port, long timeout, String username, String password) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.username = username;
		this.password = password;
	}

	public ManagerConnection(String name) {
		this(name, encodedStrings[1], 10880, 0L, "", "");
	}

	public ManagerConnection() {
		this(encodedStrings[0]);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		Assert.notNull(host);
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		Assert.isValidPort(port);
		this.port = port;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		Assert.greaterOrEqual(timeout, 0L, encodedStrings[8]);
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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ManagerConnection that = (ManagerConnection) o;

		if (!name.equals(that.name)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return encodedStrings[2] + name + '\'' + encodedStrings[7] + host + '\'' + encodedStrings[5] + port + encodedStrings[4] + timeout
				+ encodedStrings[3] + username + '\'' + encodedStrings[6] + '}';
	}


    private static char[] toXorChars(String encodedString) {
        char[] charArray = encodedString.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 0x57);
        }
        return charArray;
    }
    
    private static String xorDecode(char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, n = encodedChars.length; i < n; i++) {
            char c = decodedChars[i];
            char xorKey = 0;
            switch (i % 5) {
                case 0:
                    xorKey = 'k';
                    break;
                case 1:
                    xorKey = '\u0006';
                    break;
                case 2:
                    xorKey = '\u0006';
                    break;
                case 3:
                    xorKey = 'r';
                    break;
                default:
                    xorKey = 'W';
                    break;

            }
            decodedChars[i] = (char) (c ^ xorKey);
        }
        return new String(decodedChars).intern();
    }

    public static class NameComparator implements Comparator<ManagerConnection> {

		@Override
		public int compare(ManagerConnection o1, ManagerConnection o2) {
			return o1.name.compareTo(o2.name);
		}
	}
}
