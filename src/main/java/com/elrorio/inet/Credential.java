package com.elrorio.inet;

/**
 * This is the implementation of a Credential. It holds a username and password.
 */
public class Credential implements java.io.Serializable
{
	private String username;
	private String password;
	private boolean encrypted = false;
	/**
	 * Creates a new instance of the <b>Credential</b>.
	 * @param username The username of the credential.
	 * @param password The password of the credential.
	 * @see Credential
	 *
	 */
	public Credential(String username, String password)
	{
        this.username = username;
        this.password = password;
	}

	public Credential(String username, String password, boolean encrypted)
	{
        this(username,password);
		this.encrypted = encrypted;
	}

	/**
	 * Sets the username of the credential.
	 * @param username The username of the credential.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}
	/**
	 * Sets the password of the credential.
	 * @param password The password of the credential.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	/**
	 * This returns the username of the credential.
	 * @return String The username of the credential.
	 */
	public String getUsername() { return username; }
	/**
	 * This returns the password of the credential.
	 * @return String The password of the credential.
	 */
	public String getPassword() { return password; }
	/**
	 * Compares this object to the specified object.  The result is <code>true</code> if and
	 * only if the argument is not <code>null</code> and is a <code>Credential</code>
	 * object that contains the same <code>username</code> and
	 * <code>password</code> values as this object.

	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof Credential == false){ return false; }
		Credential otherCred = (Credential)obj;
		if(otherCred.getUsername().equals(username) &&
		   otherCred.getPassword().equals(password))
			{ return true; }
		return false;
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(username, password);
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public void setEncrypted(boolean encrypted)
	{
		this.encrypted = encrypted;
	}
}
