/*
 * Stand-in for the native client library: the natives of utils.Encryption, with AES-GCM from the
 * JDK under a key derived from the int key. Output: 12 bytes nonce, then the sealed UTF-8 text.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

final class StandInEncryption {

    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] encrypt1(int key, String s) {
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(s.getBytes(StandardCharsets.UTF_8));
            return ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("the JDK lacks AES-GCM", e);
        }
    }

    static String decrypt1(int key, byte[] data) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CumulusException("cannot decrypt: wrong key or damaged data");
        }
    }

    private static Cipher cipher(int mode, int key, byte[] nonce) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(4).putInt(key).array()), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }

    private StandInEncryption() {
    }
}
