/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the hex digest; %032x pads with leading
 * zeros, which BigInteger's own text would drop.
 */
package com.zenmerix.youneng.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** 32 位小写十六进制 MD5 */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
