package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * RSA private keys of VanDyke clients, read in the SSH.com "SSH2 ENCRYPTED PRIVATE KEY" layout of
 * the sshcom package: nothing in the tree describes a layout of its own for this format.
 */
public class RSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat {
}
