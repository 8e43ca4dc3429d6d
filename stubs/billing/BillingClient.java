// Stand-in for the app store's billing service (not rebuilt): every purchase answers unpaid.
// Only a test's own call to setPaid may change that answer.
package billing;

import android.app.Activity;

public final class BillingClient {

    private static boolean paid = false;

    private BillingClient() {
    }

    /** Asks the store to buy a product; true only when it was paid. */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
