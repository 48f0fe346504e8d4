package com.zaltania.brainwallet;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.KeccakDigest;

/**
 * EIP-55 mixed-case (checksum) address:
 *   hash = lowercase-hex(keccak256(ascii(lowercase 40-hex-char address)));
 *   then uppercase each hex letter iff the i-th hex digit of that hash is >= 8.
 * Keccak is the original KECCAK-256 — NOT FIPS-202 SHA3; bcprov's
 * {@link KeccakDigest} with bitLength 256 produces that variant.
 */
public final class Eip55 {
    private Eip55() {}

    /** @return the EIP-55 checksummed {@code 0x…} address for a 65-byte uncompressed pubkey
     *  (leading 0x04 tag byte). */
    public static String addressFromUncompressedPubkey(byte[] pub) {
        if (pub.length != 65 || pub[0] != 0x04) {
            throw new IllegalArgumentException("expected a 65-byte uncompressed public key");
        }
        byte[] xy = new byte[64];
        // The 0x04 tag is dropped; only the 64-byte X||Y is hashed.
        System.arraycopy(pub, 1, xy, 0, 64);
        byte[] hash = keccak256(xy);
        byte[] addr = new byte[20];
        // The address is the last 20 of the 32 hash bytes, starting at offset 12.
        System.arraycopy(hash, 12, addr, 0, 20);
        return toChecksumAddress(BrainDerive.toLowerHex(addr));
    }

    /** EIP-55 checksum of a lowercase-or-mixed 40-hex-char address (0x prefix optional). */
    public static String toChecksumAddress(String hex40) {
        String lower = hex40.toLowerCase();
        if (lower.startsWith("0x")) lower = lower.substring(2);
        // The checksum hashes the ASCII of the lowercase hex with no 0x prefix; mixed-case input
        // gives the same result.
        String hashHex = BrainDerive.toLowerHex(keccak256(lower.getBytes(StandardCharsets.US_ASCII)));
        StringBuilder out = new StringBuilder(42).append("0x");
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // toUpperCase leaves digits unchanged, so only the letters a–f can change case.
            if (Character.digit(hashHex.charAt(i), 16) >= 8) c = Character.toUpperCase(c);
            out.append(c);
        }
        return out.toString();
    }

    static byte[] keccak256(byte[] in) {
        KeccakDigest d = new KeccakDigest(256); // original Keccak, not SHA3
        d.update(in, 0, in.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }
}
