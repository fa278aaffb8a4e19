/*
 * Runnable that, once run, passes its stored index, key and value to one ResponseCallback. Every
 * mode value, 0 or any other, leads to the same single call.
 */
package app.ui;

public final class DeferredCall implements Runnable {
    public final ResponseCallback target;
    public final int index;
    public final String key;
    public final String value;
    public final int mode;

    public DeferredCall(ResponseCallback target, int index, String key, String value, int mode) {
        this.target = target;
        this.index = index;
        this.key = key;
        this.value = value;
        this.mode = mode;
    }

    private final void call() {
        target.onResponse(index, key, value);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: call(); break;
            default: call(); break;
        }
    }
}
