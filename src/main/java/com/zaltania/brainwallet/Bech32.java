/*
 * Builds bech32 segwit addresses. encodeSegwit regroups the 8-bit witness program into 5-bit
 * values with convertBits, puts the witness version in front, and passes the result to encode.
 * encode writes the hrp, the separator '1', the data symbols and a six-symbol checksum from
 * createChecksum. The checksum runs polymod over the expanded hrp, the data and six zero slots,
 * then XORs the result with BECH32_CONST. No state is shared between calls.
 */
package com.zaltania.brainwallet;

/**
 * BIP173 bech32 segwit address encoder (witness v0 only, checksum constant 1).
 */
public final class Bech32 {
    private Bech32() {}

    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final int BECH32_CONST = 1;
    private static final int[] GENERATOR = { 0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3 };

    /**
     * Encodes a witness program as a segwit address. Only witness v0 is supported here; v1+ programs
     * require the bech32m checksum variant and are rejected.
     */
    public static String encodeSegwit(String hrp, int witnessVersion, byte[] program) {
        // The checksum constant is fixed at 1, so only version 0 can produce a valid checksum
        // here.
        if (witnessVersion != 0) throw new IllegalArgumentException("only witness v0 is supported; v1+ requires bech32m (BIP350)");
        // With pad=true, a 20-byte program (160 bits) regroups into exactly 32 five-bit values
        // with nothing left over.
        int[] five = convertBits(program, 8, 5, true);
        if (five == null) throw new IllegalArgumentException("could not regroup witness program to 5-bit");
        // The witness version takes one 5-bit slot ahead of the regrouped program.
        int[] data = new int[five.length + 1];
        data[0] = witnessVersion;
        System.arraycopy(five, 0, data, 1, five.length);
        return encode(hrp, data);
    }

    /** @return the bech32 string for {@code hrp} ("bc" for mainnet) + 5-bit {@code data}. */
    public static String encode(String hrp, int[] data) {
        int[] checksum = createChecksum(hrp, data);
        StringBuilder sb = new StringBuilder(hrp.length() + 1 + data.length + 6);
        sb.append(hrp).append('1');
        // Each value must be in 0..31; a larger value makes charAt throw, because encode itself
        // does not check the range.
        for (int d : data) sb.append(CHARSET.charAt(d));
        for (int c : checksum) sb.append(CHARSET.charAt(c));
        return sb.toString();
    }

    /** Regroups {@code in} (fromBits wide each) into toBits wide groups. */
    public static int[] convertBits(byte[] in, int fromBits, int toBits, boolean pad) {
        // acc accumulates incoming bits and bits counts how many are still unread. Bits shifted
        // past the top of the int do not matter, because every output is masked with maxv.
        int acc = 0, bits = 0, maxv = (1 << toBits) - 1;
        // This is an upper bound on the output count and is trimmed to idx at the end.
        int[] out = new int[(in.length * fromBits + toBits - 1) / toBits + 1];
        int idx = 0;
        for (byte b : in) {
            int value = b & 0xff;
            // Rejects any input value wider than fromBits bits.
            if (value >>> fromBits != 0) return null;
            acc = (acc << fromBits) | value;
            bits += fromBits;
            while (bits >= toBits) {
                bits -= toBits;
                out[idx++] = (acc >>> bits) & maxv;
            }
        }
        if (pad) {
            // Leftover bits are shifted left and zero-filled. For example, the single byte 0xFF
            // gives 31, then (255<<2)&31 = 28, so the output is [31,28].
            if (bits > 0) out[idx++] = (acc << (toBits - bits)) & maxv;
        } else if (bits >= fromBits || ((acc << (toBits - bits)) & maxv) != 0) {
            return null;
        }
        int[] res = new int[idx];
        System.arraycopy(out, 0, res, 0, idx);
        return res;
    }

    private static int[] createChecksum(String hrp, int[] data) {
        int[] hrpExp = hrpExpand(hrp);
        // The six trailing zeros reserve the slots the checksum will occupy.
        int[] values = new int[hrpExp.length + data.length + 6];
        System.arraycopy(hrpExp, 0, values, 0, hrpExp.length);
        System.arraycopy(data, 0, values, hrpExp.length, data.length);
        int polymod = polymod(values) ^ BECH32_CONST;
        int[] chk = new int[6];
        // Splits the 30-bit polymod result into six 5-bit symbols, most significant first.
        for (int i = 0; i < 6; ++i) chk[i] = (polymod >>> 5 * (5 - i)) & 31;
        return chk;
    }

    private static int[] hrpExpand(String hrp) {
        int len = hrp.length();
        int[] out = new int[len * 2 + 1];
        // Takes the high bits of each hrp char, then a 0 separator, then the low 5 bits. For "bc"
        // this gives [3,3,0,2,3].
        for (int i = 0; i < len; ++i) out[i] = hrp.charAt(i) >>> 5;
        out[len] = 0;
        for (int i = 0; i < len; ++i) out[len + 1 + i] = hrp.charAt(i) & 31;
        return out;
    }

    private static int polymod(int[] values) {
        int chk = 1;
        for (int v : values) {
            // The top 5 bits of the 30-bit state decide which GENERATOR words are XORed in after
            // the state is shifted left by 5.
            int top = chk >>> 25;
            chk = (chk & 0x1ffffff) << 5 ^ v;
            for (int i = 0; i < 5; ++i) if (((top >>> i) & 1) != 0) chk ^= GENERATOR[i];
        }
        return chk;
    }
}
