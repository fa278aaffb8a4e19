/*
 * The callback accepts any argument and always returns Unit. The kind is stored, but invoke never
 * reads it, so every kind behaves the same once invoked.
 */
package listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The billing flow's argument-only callbacks, chosen by kind: 2 configures a background consume
 * (its handlers stay unset), 1 is a settlement verify's onError (a String) and 4 a failed
 * purchased-products query (a Throwable). All are background bookkeeping with nothing to show, so
 * the argument is ignored.
 */
public final class ConsumeListener implements Function1 {
    public final int kind;

    public ConsumeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        return Unit.INSTANCE;
    }
}
