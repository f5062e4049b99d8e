package com.elrorio;

/**
 * A SHA-1 message digest.
 */
public class Sha1Digest extends Digest {
}
