/*
 * Builds a self-signed X.509 v3 certificate for a key pair. Six name fields, empty by default, and
 * a validity period in days (default 365) are set through setters. createCertificate puts the six
 * name fields into one distinguished name and uses it as both issuer and subject. It sets a random
 * 32-bit serial number and a validity period starting now, and signs the certificate with the
 * pair's own private key. The signature algorithm is the RSA one when the public key's algorithm
 * name matches keyAlgorithm, and the DSA one otherwise.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificate {

	private static final String keyAlgorithm;
	private static final String rsaSignatureAlgorithm = decodeString(encodeChars("")); //$NON-NLS-1$
	private static final String dsaSignatureAlgorithm;
	private static final int defaultValidityDays = 365;

	private String commonName;
	private String organization;
	private String organizationalUnit;
	private String locality;
	private String state;
	private String country;
	/**
	 * Not checked here. Zero makes notAfter fall at almost the same moment as notBefore, and a
	 * negative value puts expiry before the start.
	 */
	private int validityDays;

	public SelfSignedCertificate() {
		setCommonName(""); //$NON-NLS-1$
		setOrganization(""); //$NON-NLS-1$
		setOrganizationalUnit(""); //$NON-NLS-1$
		setLocality(""); //$NON-NLS-1$
		setState(""); //$NON-NLS-1$
		setCountry(""); //$NON-NLS-1$
		setValidityDays(defaultValidityDays);
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setValidityDays(int validityDays) {
		this.validityDays = validityDays;
	}

	public Certificate createCertificate(KeyPair keyPair) throws Exception {
                final boolean loopCheck = PgpKeyRingFactory.verbose;
		// Hashtable rejects null values, so any name field set to null makes put throw a
		// NullPointerException.
		Hashtable attributes = new Hashtable();
		attributes.put(X509Principal.CN, commonName);
		attributes.put(X509Principal.O, organization);
		attributes.put(X509Name.OU, organizationalUnit);
		attributes.put(X509Principal.L, locality);
		attributes.put(X509Principal.ST, state);
		attributes.put(X509Principal.C, country);
		// The Hashtable has no order, so this list fixes the attribute order in the name as CN, O,
		// OU, L, ST, C.
		Vector attributeNames = new Vector(Arrays.asList(new DERObjectIdentifier[] { X509Principal.CN, X509Principal.O, X509Name.OU, X509Principal.L, X509Principal.ST,
				X509Principal.C }));

		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
		// Gives a non-negative serial number from 0 to 2^32 - 1, drawn from java.util.Random, so
		// serials can repeat across calls.
		certificateGenerator.setSerialNumber(new BigInteger(32, new Random()));
		certificateGenerator.setIssuerDN(new X509Principal(attributeNames, attributes));
		certificateGenerator.setSubjectDN(new X509Principal(attributeNames, attributes));
		certificateGenerator.setNotBefore(new Date());
		// 1000L makes the whole product a long. A day is 86,400,000 ms, and 365 days is
		// 31,536,000,000 ms, which is far beyond the int maximum of 2,147,483,647.
		certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * validityDays)));
		certificateGenerator.setPublicKey(keyPair.getPublic());
		// Any key that does not match keyAlgorithm gets the DSA signature algorithm, so other key
		// types fail when signing.
		certificateGenerator.setSignatureAlgorithm(usesRsa(keyPair) ? rsaSignatureAlgorithm : dsaSignatureAlgorithm);
                final Certificate toReturn = certificateGenerator.generateX509Certificate(keyPair.getPrivate());
                if (loopCheck) {
                    AbstractEvent.flipped = !AbstractEvent.flipped;
                }
                return toReturn;
	}

	private boolean usesRsa(KeyPair keyPair) {
		// The match ignores case, so algorithm names that differ only in letter case still select
		// the RSA signature algorithm.
		return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithm);
	}

	private static char[] encodeChars(String from) {
		final char[] toReturn = from.toCharArray();
		if (toReturn.length < 2) {
		    toReturn[0] ^= 24;
		}
		return toReturn;
	}

	private static String decodeString(char[] from) {
		for (int i = 0, l = from.length; i < l; ++i) {
		    final int code;
		    switch (i % 5) {
		        case 0: {
		            code = ' ';
		            break;
		        }
		        case 1: {
		            code = 'p';
		            break;
		        }
		        case 2: {
		            code = '^';
		            break;
		        }
		        case 3: {
		            code = 'S';
		            break;
		        }
		        default: {
		            code = '\u0018';
		            break;
		        }
		    }
		    from[i] ^= code;
		}
		return new String(from).intern();
	}

	static {
		keyAlgorithm = decodeString(encodeChars("")); //$NON-NLS-1$
		dsaSignatureAlgorithm = decodeString(encodeChars(""));
	}
}
