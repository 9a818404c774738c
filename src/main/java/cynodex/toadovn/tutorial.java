/*
 * Shows a tutorial layout with a banner ad requested on start, and sends the back key to
 * MapsActivity instead of the previous screen.
 */
package cynodex.toadovn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class tutorial extends AppCompatActivity {

    public AdView adView;
    public AdRequest adRequest;
    public String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        appName = getResources().getString(R.string.app_name);

        adView = findViewById(R.id.av_banner_5);
        adRequest = new AdRequest.Builder()
                .build();
        // The request is built with no options, so it carries only the defaults.
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // A repeat count of 0 means a held back key triggers this once, and finish closes this
        // screen after the map opens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0)
        {
                startActivity(new Intent(this, MapsActivity.class));
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
