// Stand-in for the billing library's consume-request handlers; the store can't be had here.
package billing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConsumeParams {
    public Function0 onSuccess;
    public Function1 onError;
}
