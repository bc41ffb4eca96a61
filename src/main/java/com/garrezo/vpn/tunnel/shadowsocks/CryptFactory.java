/*
 * Builds a Crypt from a Shadowsocks method name and a password; the AES key comes from the
 * password alone, with no salt.
 */
package com.garrezo.vpn.tunnel.shadowsocks;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class CryptFactory {
    /**
     * aes-128-cfb, aes-192-cfb or aes-256-cfb, keyed from the password as OpenSSL's EVP_BytesToKey
     * does with MD5; any other method is refused with an IllegalArgumentException.
     */
    public static Crypt get(String method, String password) {
        // Key length in bytes for the chosen AES variant.
        int keyLength;
        if ("aes-128-cfb".equals(method)) {
            keyLength = 16;
        } else if ("aes-192-cfb".equals(method)) {
            keyLength = 24;
        } else if ("aes-256-cfb".equals(method)) {
            keyLength = 32;
        } else {
            throw new IllegalArgumentException("Unsupported cipher: " + method);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] secret = password.getBytes(StandardCharsets.UTF_8);
            byte[] key = new byte[keyLength];
            byte[] digest = new byte[0];
            // Each round hashes the previous digest followed by the password bytes and appends the
            // 16-byte digest. The first round has no previous digest. aes-256-cfb takes two full
            // rounds, aes-192-cfb takes two but keeps only 8 bytes of the second, and aes-128-cfb
            // takes one.
            for (int filled = 0; filled < keyLength; filled += digest.length) {
                md5.update(digest);
                digest = md5.digest(secret);
                System.arraycopy(digest, 0, key, filled, Math.min(digest.length, keyLength - filled));
            }
            return new Crypt(key);
        } catch (GeneralSecurityException e) {
            // A missing MD5 provider or a key that AES rejects comes out as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
