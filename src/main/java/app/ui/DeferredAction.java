/*
 * Runs one deferred step on the main screen or on an androidx result registry. The constructor
 * used decides which branch run takes. The first constructor pairs a MainActivity with a
 * caller-chosen kind. The second pairs a registry with a request code and fixes kind at 3.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import registry.CallbackEntry;
import relay.Relay;
import sync.TokenSync;

/**
 * Runs a deferred step chosen by kind: kinds 0 to 2 hand index to MainActivity.showScreen, and
 * any other kind takes the result-registry path below.
 */
public final class DeferredAction implements Runnable {
    /**
     * Any value other than 0, 1 or 2 reaches the default branch in run, and the second constructor
     * always sets 3.
     */
    public final int kind;
    /**
     * Cast in run according to kind, so kinds 0 to 2 must hold a MainActivity and any other kind
     * an androidx.activity.j_2, or run throws ClassCastException.
     */
    public final Object target;
    public final int index;

    public DeferredAction(MainActivity mainActivity, int index, int kind) {
        this.kind = kind;
        this.target = mainActivity;
        this.index = index;
    }

    public DeferredAction(androidx.activity.j_2 resultRegistry, int requestCode, TokenSync result) {
        this.kind = 3;
        this.target = resultRegistry;
        this.index = requestCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.showScreen(index);
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) target;
                mainActivity2.showScreen(index);
                return;
            case 2:
                MainActivity mainActivity3 = (MainActivity) target;
                mainActivity3.showScreen(index);
                return;
            default:
                androidx.activity.j_2 resultRegistry = (androidx.activity.j_2) target;
                // index is the lookup key into a_2, and a missing mapping ends run with no effect.
                String key = (String) resultRegistry.a_2.get(index);
                if (key != null) {
                    CallbackEntry entry = (CallbackEntry) resultRegistry.e.get(key);
                    // With no entry, or an entry whose callback is null, the key is removed from g
                    // and put into f with a null value, and nothing is delivered.
                    if ((entry != null ? entry.callback : null) == null) {
                        resultRegistry.g.remove(key);
                        resultRegistry.f.put(key, null);
                        return;
                    }
                    Relay callback = entry.callback;
                    // Because remove both tests and clears membership in d, the callback gets null
                    // at most once per key even if run is repeated.
                    if (resultRegistry.d.remove(key)) {
                        callback.deliver(null);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
