// Stand-in for the billing library's activity-result launchers; the store can't be had here.
package launcher;

import android.content.Intent;
import android.content.IntentSender;

public interface IntentLauncher {
    void launch(IntentSender intentSender);

    void launch(Intent intent);
}
