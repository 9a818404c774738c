/*
 * Makes an AdView the whole content of the screen and requests an ad for it as soon as the
 * activity is created; the screen has no other views and handles no input of its own.
 */
package cynodex.toadovn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The full-screen ad that Add_point opens after every adInterval-th stored point. Back closes it.
 */
public class FullAdsActivity extends AppCompatActivity {

    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = new AdView(this, null);
        setContentView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
