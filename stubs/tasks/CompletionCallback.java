// Stand-in for the Play services task-completion source; Play services can't be had here.
package tasks;

public class CompletionCallback {
    public final Task task = new Task();

    /**
     * Does nothing here, unlike Play services' TaskCompletionSource.setResult, which completes its
     * task.
     */
    public void setResult(Object result) {
    }

    public static class Task {
        public void setException(Exception exception) {
        }
    }
}
