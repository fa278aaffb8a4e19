// Stand-in for the event-transport library's uploader; the library can't be had here.
package scheduling;

import android.content.Context;

public class EventUploader {
    public sync.SyncGuard guard;
    public store.EventStore store;
    public Context context;
    public Scheduler scheduler;

    /**
     * The body is empty in this stub, so nothing is sent, unlike the library's uploader, which
     * sends the stored events to their backend.
     */
    public void upload(transport.TransportTarget target, int attempt) {
    }

    public interface Scheduler {
        void g(transport.TransportTarget target, int attempt, boolean force);
    }
}
