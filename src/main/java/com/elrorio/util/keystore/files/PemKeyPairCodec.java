/*
 * Converts a key pair to and from a text layout with begin and end marker lines around a Base64
 * body. read skips lines until it finds one of two start markers. It then lets readKeyPair collect
 * the body, decrypt it when a header marks it as encrypted (key derived from the password and the
 * hex IV), and parse the DER sequence into RSA CRT or DSA key specs that a KeyFactory turns into
 * both keys. write emits only the private key: encrypted when the codec holds a nonempty password,
 * otherwise as a plain DER blob. Charset, marker, header, algorithm and provider literals come
 * from the strings table filled once in the static initializer.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemKeyPairCodec implements DataCodec<KeyPair> {

    /**
     * Algorithm name attached to the SecretKey that createKey derives on the encrypted write path;
     * it goes with the 24-byte DESEDE_KEY_LENGTH.
     */
    private static final String ENCRYPTION_ALG = decodeString(prepareChars(""));
    
    /**
     * Used to derive the decryption key in readKeyPair and the encryption key in write; a
     * zero-length array makes write take the unencrypted branch. The array is stored by reference,
     * so later changes to the caller's array are seen here.
     */
    private char[] password;
    private static final String[] strings;

    static {
        String[] rc;
        // Literal table shared by all methods, filled in index order. From its uses, [0] is the
        // charset for both directions, [10] and [20] are the key-type names given to KeyFactory
        // and section headers, and [11] is the provider for Cipher and KeyFactory.
        strings = rc = new String[26];
        String str = decodeString(prepareChars(""));
        String str2 = decodeString(prepareChars(""));
        String str3 = decodeString(prepareChars(""));
        String str4 = decodeString(prepareChars(""));
        String str5 = decodeString(prepareChars(""));
        String str6 = decodeString(prepareChars(""));
        String str7 = decodeString(prepareChars(""));
        String str8 = decodeString(prepareChars(""));
        String str9 = decodeString(prepareChars(""));
        String str10 = decodeString(prepareChars(""));
        String str11 = decodeString(prepareChars(""));
        String str12 = decodeString(prepareChars(""));
        String str13 = decodeString(prepareChars(""));
        String str14 = decodeString(prepareChars(""));
        String str15 = decodeString(prepareChars(""));
        String str16 = decodeString(prepareChars(""));
        String str17 = decodeString(prepareChars(""));
        String str18 = decodeString(prepareChars(""));
        String str19 = decodeString(prepareChars(""));
        String str20 = decodeString(prepareChars(""));
        String str21 = decodeString(prepareChars(""));
        String str22 = decodeString(prepareChars(""));
        String str23 = decodeString(prepareChars(""));
        String str24 = decodeString(prepareChars(""));
        String str25 = decodeString(prepareChars(""));
        String str26 = decodeString(prepareChars(""));
        rc[0] = str;
        rc[1] = str2;
        rc[2] = str3;
        rc[3] = str4;
        rc[4] = str5;
        rc[5] = str6;
        rc[6] = str7;
        rc[7] = str8;
        rc[8] = str9;
        rc[9] = str10;
        rc[10] = str11;
        rc[11] = str12;
        rc[12] = str13;
        rc[13] = str14;
        rc[14] = str15;
        rc[15] = str16;
        rc[16] = str17;
        rc[17] = str18;
        rc[18] = str19;
        rc[19] = str20;
        rc[20] = str21;
        rc[21] = str22;
        rc[22] = str23;
        rc[23] = str24;
        rc[24] = str25;
        rc[25] = str26;
    }
    /**
     * Length in bytes; createKey multiplies by 8, so the generator is asked for 24 * 8 = 192 bits.
     */
    private static final int DESEDE_KEY_LENGTH = 24;
    
    public PemKeyPairCodec(char[] password) {
        this.password = password;
    }

    public PemKeyPairCodec() {
        // An empty password array selects the unencrypted output in write.
        this(new char[0]);
    }

    /**
     * Lines before the first start marker are skipped. A line containing strings[25] starts a
     * section parsed as the key type strings[10] and ending at strings[24]. A line containing
     * strings[23] starts a section of type strings[20] ending at strings[22].
     */
    public KeyPair read(InputStream in) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, strings[0]));
        String line;
        try {
        	//-- Find the right start line and delegate.
        	while (true) {
        		if ((line = bufferedReader.readLine()) == null) {
        			// End of stream before any start marker is reported as an IOException; the
        			// catch below passes it through IOTools.ioException like every other failure.
        			throw new IOException(strings[21]);
        		}

        		if (line.indexOf(strings[25]) != -1) {
        			return readKeyPair(bufferedReader, strings[10], strings[24]);
        		} else if (line.indexOf(strings[23]) != -1) {
        			return readKeyPair(bufferedReader, strings[20], strings[22]);
        		}
        	}
        } catch (Exception e) {
        	throw IOTools.ioException(e);
        }
    }
    
    /**
     * Only the private half of the pair is written; the public key is not emitted, and readKeyPair
     * rebuilds it from the private structure on the way back.
     */
    public void write(KeyPair data, OutputStream out) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, strings[0]));
        
        PrivateKey key = data.getPrivate();
        if (password.length > 0) {
            writePrivateKey(key, password, writer);
            if (KeyStoreWriter.stopOnFailure) {
                writePrivateKey(key, writer);
            }
        } else {
            writePrivateKey(key, writer);
        }
        
        writer.flush();
    }
    
    private void writePrivateKey(PrivateKey key, char[] key_password, BufferedWriter writer) throws IOException {
        // Keys that are RSAPrivateCrtKey get the PKCS#1 structure; any other key is cast to
        // DSAPrivateKey, so a key of a third type fails with ClassCastException here.
        byte[] keyBlob = (key instanceof RSAPrivateCrtKey) ? createKeyBlob((RSAPrivateCrtKey) key) : createKeyBlob((DSAPrivateKey) key);
        // The same random 8 bytes serve as the key-derivation salt and as the cipher IV, and
        // writePrivateKeyData records them in hex so a reader can rebuild both.
        byte[] salt = createSalt();
        
        byte[] data = encipherData(keyBlob, createKey(ENCRYPTION_ALG, DESEDE_KEY_LENGTH, salt, key_password), salt);
        String section = key instanceof RSAPrivateCrtKey ? strings[10] : strings[20];
        
        writePrivateKeyData(section, data, salt, writer);
    }
    
    /**
     * Packs the eight CRT components into an RSAPrivateKeyStructure, which adds the version field.
     * This gives the nine-integer sequence whose positions readKeyPair reads back: version,
     * modulus, public exponent, private exponent, p, q, dP, dQ and the CRT coefficient.
     */
    private byte[] createKeyBlob(RSAPrivateCrtKey key) throws IOException {
        RSAPrivateKeyStructure keyStructure = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(),
                key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
                key.getPrimeExponentQ(), key.getCrtCoefficient());

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aOut = new ASN1OutputStream(bOut);

        aOut.writeObject(keyStructure);
        aOut.close();

        return bOut.toByteArray();
    }
    
    private byte[] createKeyBlob(DSAPrivateKey key) throws IOException {
        return createDSAKeyData(key);
    }
    
    /**
     * A new SecureRandom is created on each call and fills 8 bytes; 8 also matches the IV size
     * read back from the hex header.
     */
    private byte[] createSalt() {
        byte[] salt = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        
        return salt;
    }
    
    /**
     * Turns the password into bytes with PKCS5PasswordToBytes and runs the OpenSSL-style
     * derivation over it and the salt. length is in bytes and the generator wants bits, so 24
     * gives 192 bits and 8 gives 64.
     */
    private SecretKey createKey(String alg, int length, byte[] salt, char[] password) throws IOException {
        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);
        KeyParameter parameters = (KeyParameter) generator.generateDerivedParameters(8 * length);
        
        return new SecretKeySpec(parameters.getKey(), alg);
    }
    
    /**
     * Encrypts with transformation strings[4] from provider strings[11], the same pair that the
     * first decryption branch of readKeyPair uses. Any failure becomes an IOException whose
     * message is strings[16] followed by the exception's toString.
     */
    private byte[] encipherData(byte[] data, SecretKey key, byte[] salt) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(strings[4], strings[11]);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(salt));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(strings[16] + e.toString());
        }
    }
    
    /**
     * Writes, in order: the begin line strings[14] + type + strings[13], the line strings[5],
     * which readKeyPair treats as its encrypted marker, then strings[12] followed by the hex IV, a
     * blank line, the wrapped Base64 body and the matching end line built from strings[15].
     */
    private void writePrivateKeyData(String keyType, byte[] data, byte[] iV, BufferedWriter writer) throws IOException {
        writer.write(strings[14] + keyType + strings[13]);
        writer.newLine();
        
        writer.write(strings[5]);
        writer.newLine();
        
        writer.write(strings[12]);
        writeHexEncoded(iV, writer);
        writer.newLine();
        writer.newLine();
        
        writeEncoded(data, writer);
        writer.newLine();
        
        writer.write(strings[15] + keyType + strings[13]);
        writer.newLine();
    }
    
    /**
     * Hex.encode returns ASCII bytes; each is cast to a char and upper-cased, so an 8-byte salt
     * gives 16 characters.
     */
    private void writeHexEncoded(byte[] data, BufferedWriter writer) throws IOException {
        int i = 0;
        data = Hex.encode(data);
        while (i != data.length) {
            writer.write(Character.toUpperCase((char) data[i]));
            i++;
            if (KeyStoreWriter.stopOnFailure) {
                break;
            }
        }
    }
    
    /**
     * Wraps the Base64 text into lines of at most 64 characters. For example, 100 bytes encode to
     * 136 characters and come out as lines of 64, 64 and 8.
     */
    private void writeEncoded(byte[] data, BufferedWriter writer) throws IOException {
        char[] buff = new char[64];
        data = Base64.encode(data);
        for (int i = 0; i < data.length;) {
            int j = 0;
            
            // Stops at the end of the data, so the last chunk may be short even though i then
            // advances by a full 64.
            while (j != buff.length && i + j < data.length) {
                buff[j] = (char) data[i + j];
                j++;
                if (KeyStoreWriter.stopOnFailure) {
                    break;
                }
            }
            writer.write(buff, 0, j);
            writer.newLine();
            i += buff.length;
            if (KeyStoreWriter.stopOnFailure) {
                break;
            }
        }
    }
    
    /**
     * Unencrypted path: the header uses strings[19] for any RSAPrivateKey, not only CRT keys, and
     * strings[17] otherwise, with strings[18] closing both the begin line and the end line.
     */
    private void writePrivateKey(PrivateKey key, BufferedWriter writer) throws IOException {
        String keyType = key instanceof RSAPrivateKey ? strings[19] : strings[17];
        
        writer.write(strings[14] + keyType + strings[18]);
        writer.newLine();
        
        byte[] keyData = getKeyData(key);
        // Base64Format.formatData produces the body text; it is written as one block followed by a
        // single newline.
        String keyText = Base64Format.formatData(keyData);
        writer.write(keyText);
        writer.newLine();
        
        writer.write(strings[15] + keyType + strings[18]);
        writer.newLine();
    }
    
    private byte[] getKeyData(PrivateKey key) throws IOException {
        // Keys that are not RSAPrivateKey are cast to DSAPrivateKey, so other key types fail with
        // ClassCastException.
        return key instanceof RSAPrivateKey ? createRSAKeyData((RSAPrivateKey) key) : createDSAKeyData((DSAPrivateKey) key);
    }
    
    /**
     * Parses the key's encoded form as a PrivateKeyInfo sequence and writes only its inner
     * private-key field. This drops the algorithm identifier and leaves the algorithm-specific
     * structure.
     */
    public static byte[] createRSAKeyData(RSAPrivateKey privKey) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(privKey.getEncoded());
        ASN1InputStream stream = new ASN1InputStream(bis);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) stream.readObject());
        
        ByteArrayOutputStream boa = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(boa);
        aos.writeObject(info.getPrivateKey());
        
        return boa.toByteArray();
    }
    
    /**
     * Builds the six-integer sequence version 0, p, q, g, public value, private value, in the same
     * order the DSA branch of readKeyPair reads by position. p, q and g come from the algorithm
     * identifier of the key's encoding.
     */
    public static byte[] createDSAKeyData(DSAPrivateKey privKey) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(privKey.getEncoded());
        ASN1InputStream stream = new ASN1InputStream(bis);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) stream.readObject());
        
        ByteArrayOutputStream boa = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(boa);
        DSAParameter parameters = DSAParameter.getInstance(info.getAlgorithmId().getParameters());
        ASN1EncodableVector extraV3 = new ASN1EncodableVector();
        extraV3.add(new DERInteger(0));
        extraV3.add(new DERInteger(parameters.getP()));
        extraV3.add(new DERInteger(parameters.getQ()));
        extraV3.add(new DERInteger(parameters.getG()));
        
        BigInteger value = privKey.getX();
        // A DSA private key carries no public value, so it is computed as g^x mod p; for example p
        // = 23, g = 5, x = 6 gives 15625 mod 23 = 8.
        BigInteger publicVal = parameters.getG().modPow(value, parameters.getP());
        extraV3.add(new DERInteger(publicVal));
        extraV3.add(new DERInteger(value));
        aos.writeObject(new DERSequence(extraV3));
        
        byte[] data = boa.toByteArray();
        if (KeyStoreWriter.stopOnFailure) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        
        return data;
    }
        
    /**
     * Reads the lines after the start marker up to one containing endLine. A line starting with
     * strings[5] marks the body as encrypted, and a line starting with strings[9] supplies the
     * encryption info from its eleventh character on. Every other line is trimmed and appended. If
     * the stream ends first, whatever was collected is used.
     */
    private KeyPair readKeyPair(BufferedReader bufferedReader, String keyType, String endLine) throws Exception {
        String line;
        StringBuffer buffer = new StringBuffer();
        String dekInfo = null;
        boolean isEncrypted = false;
        
        while ((line = bufferedReader.readLine()) != null) {
            if (line.startsWith(strings[5]))
            {
                isEncrypted = true;
                if (!KeyStoreWriter.stopOnFailure) {
                    continue;
                }
            }
            if (line.startsWith(strings[9]))
            {
                dekInfo = line.substring(10);
                if (!KeyStoreWriter.stopOnFailure) {
                    continue;
                }
            }
            if (line.indexOf(endLine) != -1)
            {
                break;
            }
            buffer.append(line.trim());
            if (KeyStoreWriter.stopOnFailure) {
                break;
            }
        }
        
        byte[] data;
        if (isEncrypted)
        {
            StringTokenizer tokenizer = new StringTokenizer(dekInfo, "");
            // The first token selects the cipher; the next token is the hex IV, which doubles as
            // the derivation salt, as on the write side.
            String encryptionType = tokenizer.nextToken();
            decrypt:
            {
                // Branch for a 24-byte derived key decrypted with strings[4], the same
                // transformation write uses.
                if (encryptionType.equals(strings[3]))
                {
                    String alg = strings[6];
                    byte[] ivData = Hex.decode(tokenizer.nextToken());
                    SecretKey key = createKey(alg, DESEDE_KEY_LENGTH, ivData, password);
                    Cipher cipher = Cipher.getInstance(strings[4], strings[11]);
                    cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( ivData ) );
                    data = cipher.doFinal(Base64.decode(buffer.toString()));
                    if (!KeyStoreWriter.stopOnFailure) {
                        break decrypt;
                    }
                }
                // Branch for an 8-byte derived key decrypted with the separate transformation
                // strings[8].
                if (encryptionType.equals(strings[1]))
                {
                    String alg = strings[7];
                    byte[] ivData = Hex.decode(tokenizer.nextToken());
                    SecretKey key = createKey(alg, 8, ivData, password);
                    Cipher cipher = Cipher.getInstance(strings[8], strings[11]);
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivData));
                    data = cipher.doFinal( Base64.decode(buffer.toString()));
                    if (!KeyStoreWriter.stopOnFailure) {
                        break decrypt;
                    }
                }
                // Reached only when the encryption type matches neither branch.
                throw new IOException(strings[2]);
            }
            if (KeyStoreWriter.stopOnFailure) {
                data = Base64.decode(buffer.toString());
            }
        } else {
            data = Base64.decode(buffer.toString());
        }
        
        ByteArrayInputStream bIn = new ByteArrayInputStream(data);
        // The decrypted or plain bytes must form one ASN.1 sequence of DER integers; each element
        // is read by position.
        ASN1Sequence seq = (ASN1Sequence) (new ASN1InputStream(bIn)).readObject();
        
        KeySpec pubSpec;
        KeySpec privSpec;
        parse:
        {
            // The strings[10] key type uses the nine-field RSA layout; the version field is read
            // but not checked. Every other key type falls through to the six-field DSA layout.
            if (keyType.equals(strings[10]))
            {
                DERInteger version = (DERInteger) seq.getObjectAt(0);
                DERInteger m = (DERInteger) seq.getObjectAt(1);
                DERInteger e = (DERInteger) seq.getObjectAt(2);
                DERInteger d = (DERInteger) seq.getObjectAt(3);
                DERInteger p = (DERInteger) seq.getObjectAt(4);
                DERInteger q = (DERInteger) seq.getObjectAt(5);
                DERInteger dP = (DERInteger) seq.getObjectAt(6);
                DERInteger dQ = (DERInteger) seq.getObjectAt(7);
                DERInteger iQ = (DERInteger) seq.getObjectAt(8);
                pubSpec = new RSAPublicKeySpec(m.getValue(), e.getValue());
                privSpec = new RSAPrivateCrtKeySpec(m.getValue(), e.getValue(), d.getValue(), p.getValue(),
                                                        q.getValue(), dP.getValue(), dQ.getValue(), iQ.getValue());
                if (!KeyStoreWriter.stopOnFailure) {
                    break parse;
                }
            }
            DERInteger version = (DERInteger) seq.getObjectAt(0);
            DERInteger p = (DERInteger) seq.getObjectAt(1);
            DERInteger q = (DERInteger) seq.getObjectAt(2);
            DERInteger g = (DERInteger) seq.getObjectAt(3);
            DERInteger publicValue = (DERInteger) seq.getObjectAt(4);
            DERInteger privateValue = (DERInteger) seq.getObjectAt(5);
            pubSpec = new DSAPublicKeySpec(publicValue.getValue(), p.getValue(), q.getValue(), g.getValue());
			privSpec = new DSAPrivateKeySpec(privateValue.getValue(), p.getValue(), q.getValue(), g.getValue());
		}
	
        // The same key-type name selects the KeyFactory from provider strings[11]. The public spec
        // is built from modulus and exponent (RSA) or from y, p, q and g (DSA).
        KeyFactory fact = KeyFactory.getInstance(keyType, strings[11]);
        
        return new KeyPair(fact.generatePublic(pubSpec), fact.generatePrivate(privSpec));
    }
    
    /**
     * Copies the input into a new char array that decodeString then rewrites in place. Only
     * single-character input is also changed here.
     */
    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length <  2) {
            chars[0] = (char) ((int) chars[0] ^ 0x10);
        }
        return chars;
    }
    
    // XORs each character with a key chosen by its position
    private static String decodeString(char[] array) {
        int i = 0;
        int max = array.length;
        char[] chars = array;
        
        while (max > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        // The keys repeat every five positions; interning makes equal results share one instance.
        return new String(chars).intern();
    }

}
