// Stand-in for the maker's com.dorrerix.security: its signing and encryption keys can't be had.
package com.dorrerix.security;

import java.io.File;

/**
 * Checks and opens the server's signed, encrypted answers. With no keys, no sign can be checked,
 * so every signed answer and request is refused, and nothing can be encrypted or decrypted: the
 * string and score methods answer null and file encryption throws.
 */
public class SecurityUtil {
    /** Always false: a signed answer can't be checked, so it is refused. */
    public static boolean verify(String data, String sign) {
        return false;
    }

    /** Always throws: there is no key to decrypt with. */
    public static String decrypt(String data) {
        throw new UnsupportedOperationException("no key to decrypt with");
    }

    /** Always false: a request's signature can't be checked. */
    public static boolean verifyRequest(String content, String sign) {
        return false;
    }

    /** Null: there is no key to encrypt with. */
    public static String encryptString(String text) {
        return null;
    }

    /** Null: there is no key to decrypt with. */
    public static String decryptString(String text) {
        return null;
    }

    /** Null: there is no key to decrypt with. */
    public static byte[] decryptSmartScore(byte[] score) {
        return null;
    }

    /** Always throws: there is no key to encrypt with. */
    public static byte[] encrypt(File file) {
        throw new UnsupportedOperationException("no key to encrypt with");
    }
}
