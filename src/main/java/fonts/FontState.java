package fonts;

/**
 * Set once the downloaded-font load attempt has ended, success or not. Written on a worker thread,
 * hence volatile.
 */
public final class FontState {
    public static volatile boolean loaded;
}
