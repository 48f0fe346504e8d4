package com.zaltania.brainwallet;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Argon2id single-sweep derivation. Unlike the scrypt path in {@link BrainDerive},
 * this uses no PBKDF2 stage and no fixed salt: the output is fully determined by
 * {passphrase, salt, asset}, so the same passphrase plus the same salt string
 * reproduces the same key.
 *
 * Pipeline: trim passphrase/salt (JS whitespace) → UTF-8 bytes → Argon2id v1.3
 * (m=393216 KiB = 384 MiB, t=25, p=1, hashLen=32) → private key = the 32-byte
 * digest. If that digest is not a valid secp256k1 key (zero or >= curve order),
 * a retry sweep runs: SHA-256 of {@code "BW" + attempt + hex(previous digest)}
 * each round, up to 100 attempts. The Argon2 version is pinned to 0x13 (v1.3).
 */
public final class Argon2Derive {
    private Argon2Derive() {}

    // Held fixed in source and not user-tunable: changing these would change the
    // derived key for every salt ever used.
    public static final String UPSTREAM = "brainwallet.io v3.0.1";
    public static final int ARGON2_MEMORY_KIB = 393216; // 384 MiB
    public static final int ARGON2_ITERATIONS = 25;
    public static final int ARGON2_PARALLELISM = 1;
    public static final int ARGON2_HASH_LEN = 32;
    public static final int MIN_SALT_BYTES = 8;

    /** Argon2 memory use in bytes. */
    public static final long ARGON2_BYTES = (long) ARGON2_MEMORY_KIB * 1024L;

    private static final BigInteger SECP256K1_N = new BigInteger(
            "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16);

    public enum Asset {
        BTC("bc", (byte) 0x80), LTC("ltc", (byte) 0xB0), ETH(null, (byte) 0x00);
        public final String hrp; public final byte wifVersion;
        Asset(String hrp, byte wif) { this.hrp = hrp; this.wifVersion = wif; }
    }

    /** Single sweep for one asset. {@code salt} is used verbatim (JS-trimmed) as
     *  the Argon2 salt — same passphrase + same salt → same key every time. */
    public static Result derive(String passphrase, String salt, Asset asset) {
        // A null passphrase or salt fails inside jsTrim with a NullPointerException, before the
        // emptiness checks run.
        final String pass = BrainDerive.jsTrim(passphrase);
        final String trimmedSalt = BrainDerive.jsTrim(salt);
        if (pass.isEmpty()) throw new IllegalArgumentException("Enter a passphrase");
        if (trimmedSalt.isEmpty()) throw new IllegalArgumentException("Enter at least one salt");
        final byte[] passB = pass.getBytes(StandardCharsets.UTF_8);
        final byte[] saltB = trimmedSalt.getBytes(StandardCharsets.UTF_8);
        // The limit is on UTF-8 bytes, not characters: "€€€" is 3 characters but 9 bytes and
        // passes, while 7 ASCII characters fail.
        if (saltB.length < MIN_SALT_BYTES) {
            // Argon2 requires a salt of at least 8 bytes
            throw new IllegalArgumentException("Salt must be at least 8 bytes (Argon2 requirement) — got " + saltB.length);
        }

        // The native and Bouncy Castle paths must give identical bytes for the same inputs,
        // because either one may run on a given device.
        byte[] privHash = argon2id(passB, saltB);
        BigInteger key = new BigInteger(1, privHash);
        int attempt = 0;
        // A valid secp256k1 private key must lie in 1..n-1. Each retry hashes the previous digest,
        // so the sequence stays deterministic for a given passphrase and salt.
        while (key.signum() <= 0 || key.compareTo(SECP256K1_N) >= 0) {
            if (attempt >= 100) throw new IllegalStateException("Could not generate valid private key within range after 100 attempts");
            // The first retry input is "BW0" plus 64 lowercase hex characters, 67 ASCII bytes in
            // all. The counter is written in decimal.
            byte[] input = ("BW" + attempt + BrainDerive.toLowerHex(privHash)).getBytes(StandardCharsets.US_ASCII);
            privHash = sha256(input);
            key = new BigInteger(1, privHash);
            attempt++;
        }

        // The point is normalized so that getEncoded works from affine coordinates.
        ECPoint pub = CustomNamedCurves.getByName("secp256k1").getG().multiply(key).normalize();
        // ETH returns before any Bech32 or WIF step, so its null hrp and its WIF version byte are
        // never read.
        if (asset == Asset.ETH) {
            // the uncompressed point, minus the 0x04 prefix, Keccak-256'd, last 20 bytes = address
            String address = Eip55.addressFromUncompressedPubkey(pub.getEncoded(false));
            // privHash holds the final accepted digest, so this key and the address always come
            // from the same scalar.
            return new Result(address, "0x" + BrainDerive.toLowerHex(privHash));
        }
        // P2WPKH uses the compressed public key
        byte[] program = ripemd160(sha256(pub.getEncoded(true)));
        // RIPEMD-160 always yields 20 bytes; a P2WPKH program must be exactly that length.
        if (program.length != 20) throw new IllegalStateException("witness program must be 20 bytes for P2WPKH");
        String address = Bech32.encodeSegwit(asset.hrp, 0, program);
        // 1 version byte + 32 key bytes + 1 flag byte = 34 bytes.
        byte[] wifPayload = new byte[1 + privHash.length + 1];
        wifPayload[0] = asset.wifVersion;
        System.arraycopy(privHash, 0, wifPayload, 1, privHash.length);
        wifPayload[wifPayload.length - 1] = 0x01; // compressed-key WIF flag
        return new Result(address, Base58Check.encode(wifPayload));
    }

    /** Prefers the native Argon2id build when it is available; otherwise falls
     *  back to Bouncy Castle's pure-Java Argon2BytesGenerator. */
    public static byte[] argon2id(byte[] password, byte[] salt) {
        // Both branches use the same fixed parameters; only the implementation changes.
        if (NativeArgon2.isAvailable()) {
            return NativeArgon2.argon2idRaw(
                    password, salt, ARGON2_ITERATIONS, ARGON2_MEMORY_KIB, ARGON2_PARALLELISM, ARGON2_HASH_LEN);
        }
        return argon2idBouncyCastle(password, salt);
    }

    /** Pure-Java Argon2id via Bouncy Castle. */
    public static byte[] argon2idBouncyCastle(byte[] password, byte[] salt) {
        // pinned to Argon2 v1.3 (0x13) to keep addresses stable
        final org.bouncycastle.crypto.params.Argon2Parameters p =
                new org.bouncycastle.crypto.params.Argon2Parameters.Builder(
                        org.bouncycastle.crypto.params.Argon2Parameters.ARGON2_id)
                        .withVersion(org.bouncycastle.crypto.params.Argon2Parameters.ARGON2_VERSION_13)
                        .withIterations(ARGON2_ITERATIONS)
                        .withMemoryAsKB(ARGON2_MEMORY_KIB)
                        .withParallelism(ARGON2_PARALLELISM)
                        .withSalt(salt)
                        .build();
        final org.bouncycastle.crypto.generators.Argon2BytesGenerator gen =
                new org.bouncycastle.crypto.generators.Argon2BytesGenerator();
        // The generator allocates the full 384 MiB (402,653,184 bytes) during generateBytes.
        gen.init(p);
        byte[] out = new byte[ARGON2_HASH_LEN];
        gen.generateBytes(password, out);
        return out;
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

    /** {@code address} = bech32 P2WPKH or an EIP-55 {@code 0x…} (ETH); {@code privateKey}
     *  = compressed-key WIF, or raw-key {@code 0x…} (ETH). */
    public static final class Result {
        public final String address;
        public final String privateKey;
        /**
         * The constructor is package-private, so only this package creates results.
         */
        Result(String a, String k) { address = a; privateKey = k; }
    }
}
