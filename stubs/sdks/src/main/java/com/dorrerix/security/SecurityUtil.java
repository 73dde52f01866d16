// Stand-in for the maker's com.dorrerix.security: its signing and encryption keys can't be had.
package com.dorrerix.security;

/**
 * Checks and opens the server's signed, encrypted answers. With no keys, no sign can be checked,
 * so every signed answer is refused, and nothing can be decrypted.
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
}
