/*
 * Shows one button that tries to buy the product id "remove_ads". When the purchase succeeds, the
 * ads-removed flag is stored in Settings, a toast confirms it and the screen closes. When it
 * fails, only a toast appears and the screen stays open.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingClient;

import dordelin.alldict.cspl.R;

import util.Settings;
import util.TtsPlayer;

/** Buys the removal of ads from the store. */
public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view, so no layout resource is inflated.
        Button button = new Button(this);
        button.setText(R.string.remove_ads);
        button.setOnClickListener(v -> buy());
        setContentView(button);
    }

    private void buy() {
        // On a false result nothing is stored, so the user can tap again.
        if (BillingClient.purchase(this, "remove_ads")) {
            Settings.getInstance(this).setAdsRemoved(true);
            TtsPlayer.getInstance(this).showToast(getString(R.string.ads_removed));
            finish();
        } else {
            TtsPlayer.getInstance(this).showToast(getString(R.string.not_paid));
        }
    }
}
