// Stand-in for the androidx activity-result registry; androidx can't be had here.
package androidx.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

public class j_2 {
    // Request code to key.
    public final HashMap<Integer, String> a_2 = new HashMap<>();
    // Launched keys.
    public final ArrayList<String> d = new ArrayList<>();
    // Key to callback.
    public final HashMap<String, registry.CallbackEntry> e = new HashMap<>();
    // Parsed pending results.
    public final HashMap<String, Object> f = new HashMap<>();
    // Pending results.
    public final HashMap<String, Object> g = new HashMap<>();

    // Dispatch a result; nothing is ever registered here, so nothing is dispatched.
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
