/*
 * Derives a Base58 address and WIF key from a passphrase and salt. derive trims both with jsTrim,
 * encodes them with miniDappBytes, runs scrypt, and SHA-256-hashes the lowercase hex of the scrypt
 * output to get the private key. It then Base58Check-encodes the public key hash and the key.
 * assembleSalt can build the salt string from several inputs before derive is called. Argon2Derive
 * and Eip55 also call jsTrim and toLowerHex.
 */
package com.zaltania.brainwallet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.SCrypt;
import org.bouncycastle.math.ec.ECPoint;

/**
 * scrypt brain-wallet derivation.
 *
 * Pipeline:
 *   1. JS-trim passphrase and salt.
 *   2. passBytes / saltBytes = per-UTF-16-code-unit UTF-8 encoding (see {@link #miniDappBytes}).
 *   3. keyMaterial = scrypt(N=262144, r=8, p=1, dkLen=32); PBKDF2/Argon2 NOT applied.
 *   4. hexString  = lowercase hex of keyMaterial.
 *   5. privHash   = sha256(ascii(hexString)).
 *   6. pub        = secp256k1 public key of privHash, compressed or not.
 *   7. hash160    = ripemd160(sha256(pub)); address = base58check(version||hash160).
 *   8. WIF        = base58check(wifVersion || privHash || 0x01 if compressed).
 */
public final class BrainDerive {
    private BrainDerive() {}

    // KDF parameters held fixed in source and not user-tunable: changing these
    // would change the derived key for every passphrase ever used.
    public static final String PARITY_TARGET = "brain-lint-dapp 1.0.14";
    /**
     * 262144 is 2^18; scrypt requires N to be a power of two greater than 1.
     */
    public static final int SCRYPT_N = 262144;
    public static final int SCRYPT_R = 8;
    public static final int SCRYPT_P = 1;
    public static final int SCRYPT_DKLEN = 32;
    /** scrypt memory = 128*N*r*p = 256 MiB. */
    public static final long SCRYPT_BYTES = 128L * SCRYPT_N * SCRYPT_R * SCRYPT_P;

    /**
     * addrVersion becomes the first byte of the address payload and wifVersion the first byte of
     * the WIF payload.
     */
    public enum Currency { BTC((byte) 0x00, (byte) 0x80), LTC((byte) 0x30, (byte) 0xB0);
        public final byte addrVersion; public final byte wifVersion;
        Currency(byte a, byte w) { addrVersion = a; wifVersion = w; }
    }

    /**
     * These counts are the number of inputs that assembleSalt reads for each mode.
     */
    public enum SaltMode { LOGIN, PERSONAL, GENERIC } // 3 / 4 / 1 concatenated salt inputs

    public static final class Result {
        public final String address;
        public final String wif;
        Result(String a, String w) { address = a; wif = w; }
    }

    /** JS String.trim(): WhiteSpace + LineTerminator, both sides. */
    public static String jsTrim(String s) {
        // Both ends move inward one UTF-16 unit at a time. An empty or all-whitespace string
        // returns "", and a null string throws.
        int a = 0, b = s.length();
        while (a < b && isJsWhitespace(s.charAt(a))) a++;
        while (b > a && isJsWhitespace(s.charAt(b - 1))) b--;
        return s.substring(a, b);
    }

    private static boolean isJsWhitespace(char ch) {
        // This set is not the same as Character.isWhitespace. It includes 0x00A0, 0x2007, 0x202F
        // and 0xFEFF, and leaves out 0x001C–0x001F.
        switch (ch) {
            case 0x0009: case 0x000A: case 0x000B: case 0x000C: case 0x000D: case 0x0020: case 0x00A0:
            case 0x1680: case 0x2000: case 0x2001: case 0x2002: case 0x2003: case 0x2004: case 0x2005:
            case 0x2006: case 0x2007: case 0x2008: case 0x2009: case 0x200A: case 0x2028: case 0x2029:
            case 0x202F: case 0x205F: case 0x3000: case 0xFEFF: return true;
            default: return false;
        }
    }

    /** Concatenate the trimmed salt inputs in order (LOGIN = 3, PERSONAL = 4, GENERIC = 1). */
    public static String assembleSalt(SaltMode mode, String... inputs) {
        StringBuilder sb = new StringBuilder();
        // Any mode other than LOGIN and PERSONAL reads one input.
        int n = mode == SaltMode.LOGIN ? 3 : (mode == SaltMode.PERSONAL ? 4 : 1);
        // Missing inputs are skipped, extra ones are ignored, and pieces are joined with no
        // separator. For example, LOGIN with (" a ", null, "b", "c") gives "ab", and ("ab","c")
        // gives the same salt as ("a","bc").
        for (int i = 0; i < n && i < inputs.length; i++) {
            if (inputs[i] != null) sb.append(jsTrim(inputs[i]));
        }
        return sb.toString();
    }

    /**
     * Derive address + WIF from a passphrase and salt.
     */
    public static Result derive(String passphrase, String salt, Currency currency, boolean compressed) {
        String pass = jsTrim(passphrase);
        String trimmedSalt = jsTrim(salt);
        // The checks run after trimming, so a passphrase or salt made only of whitespace is
        // rejected.
        if (pass.isEmpty()) throw new IllegalArgumentException("Enter a passphrase");
        if (trimmedSalt.isEmpty()) throw new IllegalArgumentException("Enter at least one salt");

        byte[] keyMaterial = SCrypt.generate(miniDappBytes(pass), miniDappBytes(trimmedSalt), SCRYPT_N, SCRYPT_R, SCRYPT_P, SCRYPT_DKLEN);
        // SHA-256 is applied to the 64-character hex text of the scrypt output, not to its 32 raw
        // bytes.
        byte[] privHash = sha256(toLowerHex(keyMaterial).getBytes(StandardCharsets.US_ASCII));

        BigInteger d = new BigInteger(1, privHash);
        // A zero scalar would give the point at infinity, which has no public-key encoding.
        if (d.signum() == 0) throw new IllegalStateException("Derived private key is zero");

        ECPoint q = CustomNamedCurves.getByName("secp256k1").getG().multiply(d).normalize();
        // A compressed key is 33 bytes and an uncompressed one is 65 bytes; each gives a different
        // hash160 and so a different address.
        byte[] pub = q.getEncoded(compressed);
        byte[] hash160 = ripemd160(sha256(pub));

        byte[] addrPayload = new byte[1 + hash160.length];
        addrPayload[0] = currency.addrVersion;
        System.arraycopy(hash160, 0, addrPayload, 1, hash160.length);

        // The payload is 33 bytes, or 34 when compressed; the trailing 0x01 marks a compressed
        // key.
        int wifLen = 1 + privHash.length + (compressed ? 1 : 0);
        byte[] wifPayload = new byte[wifLen];
        wifPayload[0] = currency.wifVersion;
        System.arraycopy(privHash, 0, wifPayload, 1, privHash.length);
        if (compressed) wifPayload[wifLen - 1] = 0x01;

        return new Result(Base58Check.encode(addrPayload), Base58Check.encode(wifPayload));
    }

    /**
     * UTF-8 with UTF-16 code-unit semantics: 1-3 bytes per char, surrogates are
     * encoded individually as 3 bytes each.
     */
    static byte[] miniDappBytes(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Surrogates (0xD800–0xDFFF) are at least 0x800, so they take the 3-byte branch. An
            // astral character therefore becomes 6 bytes instead of the 4 that
            // String.getBytes(UTF_8) gives. For example, 'é' (0xE9) encodes as 0xC3 0xA9.
            if (c < 0x80) {
                out.write(c);
            } else if (c < 0x800) {
                out.write(0xC0 | (c >> 6));
                out.write(0x80 | (c & 0x3F));
            } else {
                out.write(0xE0 | (c >> 12));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            }
        }
        return out.toByteArray();
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For example, {0x0F, 0xA0}
     * becomes "0fa0".
     */
    static String toLowerHex(byte[] b) {
        char[] hex = "0123456789abcdef".toCharArray();
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            out[i * 2] = hex[v >>> 4];
            out[i * 2 + 1] = hex[v & 0x0F];
        }
        return new String(out);
    }

    private static byte[] sha256(byte[] in) {
        try { return MessageDigest.getInstance("SHA-256").digest(in); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException("SHA-256 unavailable", e); }
    }

    private static byte[] ripemd160(byte[] in) {
        org.bouncycastle.crypto.digests.RIPEMD160Digest d = new org.bouncycastle.crypto.digests.RIPEMD160Digest();
        d.update(in, 0, in.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }
}
