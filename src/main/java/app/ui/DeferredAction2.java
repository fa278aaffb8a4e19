package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Mode 0 reports an error through PurchaseErrorDialog.showError. Any other mode clears
 * BazaarBillingManager.disposed (the connected flag). The target's type must match the mode.
 */
public final class DeferredAction2 implements Function0 {
	public final int mode;
	public final Object target;

	public DeferredAction2(final int mode, final Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final Object invoke() {
		switch (this.mode) {
			default: {
				((BazaarBillingManager)this.target).disposed = false;
				return kotlin.Unit.INSTANCE;
			}

			case 0: {
				((PurchaseErrorDialog)this.target).showError("\u062e\u0631\u06cc\u062f \u062a\u0648\u0633\u0637 \u06a9\u0627\u0631\u0628\u0631 \u0644\u063a\u0648 \u0634\u062f.");
				return kotlin.Unit.INSTANCE;
			}
		}
	}
}
