/*
 * Starts the app through its launcher intent with fine location granted and runs the main looper
 * until it is idle. It then checks that the map is ready and that the parameter store was seeded
 * on the first start.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ParameterDbHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsMapWithSeededParameters() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the build so the activity starts with location already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, launch).setup().get();
        // Idling runs the work posted during setup; the map field is checked only after this.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.googleMap);
        ParameterDbHelper db = new ParameterDbHelper(activity);
        assertEquals("6378137.0", db.getParameterAt(1).get(0).value1);
        // Table 2 must hold exactly one seeded row and table 3 none.
        assertEquals(1, db.getParameterAt(2).size());
        assertEquals(0, db.getParameterAt(3).size());
    }
}
