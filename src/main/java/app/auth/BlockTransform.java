package app.auth;

/**
 * The block step of KeyStoreCipher's string tables. The key schedule those tables were made with
 * is not part of this program, so blocks pass through unchanged and nothing is decoded.
 */
public final class BlockTransform {
    private BlockTransform() {
    }

    public static void transform(char[] block, int[] keys, boolean decrypt) {
    }
}
