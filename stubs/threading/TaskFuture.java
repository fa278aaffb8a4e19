// Stand-in for the Firebase scheduled-task future; Firebase can't be had here.
package threading;

public class TaskFuture extends futures.BaseFuture {
}
