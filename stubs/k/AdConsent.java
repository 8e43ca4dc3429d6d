// Stand-in for the ad SDK's consent form (ads are not rebuilt): there is no consent to ask for.
package k;

import android.app.Activity;

public class AdConsent {

    public AdConsent(Activity activity) {
    }
}
