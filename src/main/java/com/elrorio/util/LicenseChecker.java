package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * LicenseChecker is for checking validity of a given license key.
 * The License Key is encrypted by xor operator with a key character.
 *
 */
public class LicenseChecker
    {
    private String key;
    private char xorKey;
    private StringBuffer message;
    private final static String [] messages = new String [] {
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars(""))
    };

    public LicenseChecker()
	{
	xorKey = 'j';
	key = messages[0];
	message = new StringBuffer();
	}

    /**
     * Checks the license key.
     * @return <code>true</code> if the License Key is valid, <code>false</code> otherwise
     */
    public boolean checkLicense() {
	boolean isValidLicense = true;
	boolean isExpired = false;
	String product = null;
	Date expireDate = null;
	Object manufacturer = null;

	try
	    {
	    if (key.length() == 9 && key.endsWith(messages[3]))
		return true;
	    String licenseExtract = decrypt(key, xorKey); // decrypt the key
	    String thirdPartyCheck;
	    StringTokenizer tokenizer = new StringTokenizer(licenseExtract,
		""); // tokenizer for license check
	    if (tokenizer.countTokens() == 4)
		{
		product = tokenizer.nextToken(); // get product name
		thirdPartyCheck = tokenizer.nextToken();
		try
		    {
		    Date activation_date = new java.util.Date(Long
			.parseLong(tokenizer.nextToken())); // get activate date & convert
		    // to Date
		    expireDate = new java.util.Date(Long.parseLong(tokenizer
			.nextToken())); // Get expired date & convert to
		    // Date
		    Date today = new java.util.Date(); // get today date


		    if (expireDate.before(activation_date)) // check if expire date > activation date
			{
			isValidLicense = false; // Invalid ExpiredDate or ActivationDate
			message.append(messages[5] + expireDate.toString() + messages[1]);
			}


		    if ( thirdPartyCheck.equals(""))
			{
			if (today.after(expireDate))
			    isExpired = true; // set Expired date
			else if (expireDate.getTime() - today.getTime() > 1000L * 60 * 60 * 24 * 60) // more than 60 days ahead
			    {
			    isValidLicense = false; // Invalid ExpiredDate
			    message.append(messages[6] + today.toString() + messages[8]);
			    }
			}
		    }
		catch (NumberFormatException nfe)
		    {
		    isValidLicense = false; // Invalid ExpiredDate or ActivationDate
		    }

		}
	    else
		{
		isValidLicense = false; // Invalid License String
		}
	    }
	catch (Exception t)
	    {
	    isValidLicense = false; // Invalid LicenseKey or Decrypted key
	    }
	if (isExpired)
	    {
	    message.append(messages[7] + product + messages[2]);
	    message.append(expireDate.toString());
	    message.append(messages[9]);
	    return false;
	    }
	if (!isValidLicense)
	    {
	    message.append(messages[7] + product + messages[4]);
	    return false;
	    }
	return true;
	}

    /**
     * Encrypts key with xor operator. Returns the converted character array as
     * a String object.
     *
     * @param key
     * @param xor
     * @return a encrypted String
     */
    public String encrypt(String key, char xor)
	{
	char[] clearText = key.toCharArray();
	char[] cipherText = clearText;
	for (int j = 0; j < cipherText.length; j++)
	    {
	    cipherText[j] ^= xor;
	    }
	return new String(cipherText);
	}

    /**
     * Decrypts key with xor operator. It is identical to encrypt method except names
     * of variables
     *
     * @param key
     * @param xor
     * @return a decrypted String
     */
    public String decrypt(String key, char xor)
	{
	// for clarification only assume that cipherText is encrypted text and
	// clearText is decrypted text
	char[] cipherText = key.toCharArray();
	char[] clearText = cipherText;
	for (int j = 0; j < clearText.length; j++)
	    {
	    clearText[j] ^= xor;
	    }
	return new String(clearText);
	}

    /**
     * Returns checker message.
     */
    public String getMessage() {
	return message.toString();
	}

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 56;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            int cipher;
            switch (i % 5) {
                case 0:
                    cipher = 59;
                    break;
                case 1:
                    cipher = 41;
                    break;
                case 2:
                    cipher = 88;
                    break;
                case 3:
                    cipher = 76;
                    break;
                default:
                    cipher = 56;
            }
            chars[i] ^= cipher;
        }
        return new String(chars).intern();
    }
    }
