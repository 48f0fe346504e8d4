package com.zaltania.brainwallet;

/**
 * JNI bridge to the brainargon2 native library.
 */
public final class NativeArgon2 {

    private static final boolean AVAILABLE;
    private static final String LOAD_ERROR;
    static {
        boolean ok;
        String err = null;
        try {
            System.loadLibrary("brainargon2");
            ok = true;
        } catch (Throwable t) {
            ok = false;
            err = t.toString();
        }
        AVAILABLE = ok;
        LOAD_ERROR = err;
    }

    private NativeArgon2() {}

    public static boolean isAvailable() { return AVAILABLE; }
    /** Why the library failed to load (null when available). */
    public static String loadError() { return LOAD_ERROR; }

    /** Raw Argon2id: tagLength bytes from password/salt. */
    static native byte[] argon2idRaw(byte[] password, byte[] salt,
                                     int timeCost, int memoryCost,
                                     int parallelism, int tagLength);

    /** Version number reported by the native library. */
    static native int nativeVersion();
}
