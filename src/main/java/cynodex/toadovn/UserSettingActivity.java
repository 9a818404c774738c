/*
 * A settings screen whose onCreate only calls the base class and adds no preferences of its own.
 */
package cynodex.toadovn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class UserSettingActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
