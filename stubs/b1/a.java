// Stand-in for the Play services task await helper; Play services can't be had here.
package b1;

import java.util.concurrent.ExecutionException;

public class a {
    // Blocks for the task's result.
    public static Object b(Object task) throws ExecutionException, InterruptedException {
        throw new ExecutionException(new UnsupportedOperationException("no Play services here"));
    }
}
