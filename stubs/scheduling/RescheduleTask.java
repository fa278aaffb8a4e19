// Stand-in for the event-transport library's reschedule step; the library can't be had here.
package scheduling;

public class RescheduleTask {
    public RescheduleTask(EventUploader uploader, transport.TransportTarget target, int attempt) {
    }
}
