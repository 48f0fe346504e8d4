/*
 * Turns a byte payload into Base58 text. encode appends the first four bytes of a double SHA-256
 * of the payload, then passes the result to encodeRaw, which converts it to base 58 by repeated
 * division. Leading zero bytes are put back as leading '1' characters.
 */
package com.zaltania.brainwallet;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base58Check: SHA-256(SHA-256(payload))[0:4] appended, then Bitcoin-alphabet
 * Base58. Leading zero bytes each emit one leading '1'.
 */
public final class Base58Check {
    private Base58Check() {}

    private static final String ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger FIFTY_EIGHT = BigInteger.valueOf(58);

    /** @return the Base58Check string for {@code payload}. */
    public static String encode(byte[] payload) {
        // The checksum is the first 4 bytes of SHA-256 applied twice, so the encoded data is
        // always payload.length + 4 bytes.
        byte[] h = sha256(sha256(payload));
        byte[] data = new byte[payload.length + 4];
        System.arraycopy(payload, 0, data, 0, payload.length);
        System.arraycopy(h, 0, data, payload.length, 4);
        return encodeRaw(data);
    }

    /** Plain Base58 encode (no checksum). */
    public static String encodeRaw(byte[] data) {
        // BigInteger drops leading zero bytes, so they are counted first. For example, {0,0,5}
        // gives zeros=2 and n=5, so sb becomes "6", then "611", and after reversing "116".
        int zeros = 0;
        while (zeros < data.length && data[zeros] == 0) zeros++;
        BigInteger n = new BigInteger(1, data);
        StringBuilder sb = new StringBuilder();
        // Digits come out least significant first, which is why the builder is reversed at the
        // end. Empty input, or input that is all zeros, skips this loop.
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(FIFTY_EIGHT);
            sb.append(ALPHABET.charAt(qr[1].intValue()));
            n = qr[0];
        }
        for (int i = 0; i < zeros; i++) sb.append(ALPHABET.charAt(0));
        return sb.reverse().toString();
    }

    private static byte[] sha256(byte[] in) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(in);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
