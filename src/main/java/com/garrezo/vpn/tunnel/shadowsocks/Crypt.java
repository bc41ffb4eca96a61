/*
 * Encrypts and decrypts the two byte streams of a Shadowsocks connection, setting up each
 * direction on its first use. On its first call, encrypt() prefixes a fresh SecureRandom IV.
 * decrypt() holds incoming bytes until the peer's 16-byte IV is complete. Both directions share
 * one AES cipher in encrypt mode, because CFB only ever encrypts the register to get key stream.
 * The inner Stream keeps a register and position for each direction, so calls may split data at
 * any byte, but each direction's calls must come in stream order.
 */
package com.garrezo.vpn.tunnel.shadowsocks;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Shadowsocks stream cipher: AES in CFB-128 mode, one stream each way. The first encrypted output
 * starts with a random IV; the first 16 bytes to decrypt are the peer's IV. The feedback is done
 * here over AES/ECB, so every call returns as many bytes as it was given.
 */
public class Crypt {
    /**
     * Both the AES block size and the IV size; it is also the length of each register and key
     * stream buffer.
     */
    private static final int IV_LENGTH = 16;
    private final Cipher aes;
    private Stream encryptor;
    private Stream decryptor;
    /**
     * Collects the first IV_LENGTH bytes of the incoming stream, and peerIvLength counts how many
     * have arrived so far.
     */
    private byte[] peerIv = new byte[IV_LENGTH];
    private int peerIvLength;

    public Crypt(byte[] key) throws GeneralSecurityException {
        aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    public byte[] encrypt(byte[] data) {
        byte[] iv = new byte[0];
        if (encryptor == null) {
            iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            // Made only on the first call; the stream gets its own copy because update()
            // overwrites its register with cipher text.
            encryptor = new Stream(iv.clone());
        }
        // A first call with 5 bytes returns 21 (16 IV bytes, then 5 encrypted); later calls have
        // an empty iv and return as many bytes as they were given.
        byte[] out = Arrays.copyOf(iv, iv.length + data.length);
        encryptor.update(data, 0, out, iv.length, true);
        return out;
    }

    public byte[] decrypt(byte[] data) {
        int start = 0;
        if (decryptor == null) {
            // The IV may arrive over several reads.
            start = Math.min(IV_LENGTH - peerIvLength, data.length);
            System.arraycopy(data, 0, peerIv, peerIvLength, start);
            peerIvLength += start;
            // Reads of 10 then 20 bytes: the first returns an empty array with 10 IV bytes held;
            // the second takes 6 more, builds the decryptor and decrypts the remaining 14.
            if (peerIvLength < IV_LENGTH) {
                return new byte[0];
            }
            // peerIv becomes the register and is overwritten with cipher text from here on; it is
            // not read again once decryptor is set.
            decryptor = new Stream(peerIv);
        }
        byte[] out = new byte[data.length - start];
        decryptor.update(data, start, out, 0, false);
        return out;
    }

    private class Stream {
        // The last cipher block (the IV at first); its encryption is the next key stream block.
        private byte[] register;
        private byte[] keyStream = new byte[IV_LENGTH];
        /**
         * Index into the current key stream block; 0 means the next byte needs a new block.
         */
        private int position;

        Stream(byte[] iv) {
            register = iv;
        }

        void update(byte[] in, int inOffset, byte[] out, int outOffset, boolean encrypt) {
            for (int i = inOffset; i < in.length; i++) {
                // A new key stream block is made only at each 16-byte boundary, so a call may end
                // mid-block and the next call goes on from the same keyStream.
                if (position == 0) {
                    try {
                        aes.doFinal(register, 0, IV_LENGTH, keyStream, 0);
                    } catch (GeneralSecurityException e) {
                        // Wrapped so that update() and its callers see only an unchecked
                        // exception.
                        throw new IllegalStateException(e);
                    }
                }
                byte b = (byte) (in[i] ^ keyStream[position]);
                // CFB feeds back cipher text: when encrypting that is the output b, and when
                // decrypting it is the input byte, so both ends build the same register.
                register[position] = encrypt ? b : in[i];
                out[outOffset++] = b;
                position = (position + 1) % IV_LENGTH;
            }
        }
    }
}
