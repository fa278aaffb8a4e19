package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Purchase flow began" handler of the billing purchase callback. The progress dialog is already
 * showing, so there is nothing to do.
 */
public final class PurchaseStartAction implements Function0 {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
