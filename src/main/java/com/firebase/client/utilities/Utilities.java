/*
 * Static helpers for hashing, int comparison and parsing that the node and priority classes use.
 */
package com.firebase.client.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {

    public static String sha1HexDigest(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a negative byte as unsigned, so each byte gives two lowercase
                // hex digits and the SHA-1 result is always 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new RuntimeException(e);
        }
    }

    public static int compareInts(int i, int j) {
        // Compares without subtracting, which could overflow for pairs such as Integer.MIN_VALUE
        // and 1.
        return (i < j) ? -1 : ((i == j) ? 0 : 1);
    }

    /**
     * @return The int the text stands for, or null when it is not one
     */
    public static Integer tryParseInt(String num) {
        try {
            // "12" gives 12, while "1.5" and null both make parseInt throw and so give null.
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The hex text of the double's bits: one fixed text per value.
     */
    public static String doubleToHashString(double value) {
        // doubleToLongBits maps every NaN to one bit pattern, so all NaNs share one text.
        return Long.toHexString(Double.doubleToLongBits(value));
    }
}
