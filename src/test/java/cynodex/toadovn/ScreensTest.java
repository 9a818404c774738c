/*
 * Robolectric tests that drive the map's menu into the compass, layer, place-search and tutorial
 * screens, and check what each screen shows and hands back. fromMap launches MapsActivity with
 * location permission, picks a menu item and returns the intent the map would start. Each test
 * builds the target screen from that intent, works its widgets and, through backToMap, checks that
 * the back key restarts the map and finishes the screen. Dialogs are answered through the latest
 * AlertDialog shown, and idle drains the main looper after each step that posts work.
 * GeocoderService stands in for the platform geocoder in the search test and is fed through its
 * static fields.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Runs every task queued on the main looper, so posted callbacks, dialog clicks and listener
     * updates take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the map (which seeds the parameters), picks a menu item and returns the intent it starts. */
    static Intent fromMap(int itemId) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the map starts, so the map launches with fine-location access already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Drains the work the map posts during setup before the menu item is picked.
        idle();
        map.onOptionsItemSelected(new RoboMenuItem(itemId));
        // Robolectric records started activities instead of launching them, so the caller builds
        // the target screen from this intent.
        return shadowOf(map).getNextStartedActivity();
    }

    /**
     * Presses back and checks that the screen restarts MapsActivity and finishes itself. The
     * restarting intent is returned so that callers can check its extras.
     */
    private static Intent backToMap(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next;
    }

    /**
     * Confirms whichever AlertDialog was shown last by clicking its positive button, then lets the
     * work that click posts run.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches a view tree depth-first for the first EditText. It returns null when the tree has
     * none, so a caller that uses the result on a dialog without a text box fails with a
     * NullPointerException.
     */
    private static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editIn(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Fills the token and map id, presses add, types the layer name into the dialog that add
     * opens, and confirms it. Two calls with different values give two list rows.
     */
    private static void addLayer(MapLayer_console a, String name, String token, String id) {
        a.accessTokenField.setText(token);
        a.mapIdField.setText(id);
        a.addButton.performClick();
        idle();
        editIn(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView()).setText(name);
        yes();
    }

    /** The platform geocoder service: answers a place name with the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Holds the last name passed to getFromLocationName, so a test can see which query reached
         * the geocoder.
         */
        static String asked;
        /**
         * Every query is answered from this list, whatever the name. The field is static, so a
         * test resets it before use.
         */
        static List<Address> found = new ArrayList<>();

        /**
         * Makes callers that check Geocoder.isPresent go on to query the geocoder.
         */
        @Implementation
        protected static boolean isPresent() { return true; }

        /**
         * Returns at most max addresses from the front of found. With max 5 and three stored, all
         * three come back; an empty list gives an empty result.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked = name;
            return found.subList(0, Math.min(max, found.size()));
        }
    }

    private static Address address(String line) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        return a;
    }

    @Test
    public void job4CompassShowsDateFixSatellitesAndHeading() {
        Intent intent = fromMap(R.id.action_compass);
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // An orientation sensor is registered before the screen is built, so the screen finds one
        // to listen to.
        shadowOf(sm).addSensor(orientation);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = screen.get();
        Calendar c = Calendar.getInstance();
        // The date reads as a leading space, then day/month/year with a 1-based month
        // (Calendar.MONTH counts from 0) and no zero padding.
        assertEquals(" " + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR),
                a.txtvdate.getText().toString());

        LocationManager lm = a.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        fix.setAltitude(12.5);
        fix.setAccuracy(4.25f);
        // One GPS fix drives every coordinate line. Degrees show six decimals plus degrees,
        // minutes and seconds: for 21.0285, 0.0285 × 60 = 1.71 gives 1 minute, and 0.71 × 60 =
        // 42.6 seconds. Altitude shows three decimals and accuracy one, so 4.25 becomes 4.3.
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("B:21.028500°(21°1'42.6'')", a.txtvB.getText().toString());
        assertEquals("L:105.854200°(105°51'15.1'')", a.txtvL.getText().toString());
        assertEquals("h:12.500m", a.txtvh.getText().toString());
        assertEquals("4.3m", a.txtvAc.getText().toString());
        assertEquals("X:2326345.097m", a.txtvXUTM.getText().toString());
        assertEquals("Y:588591.945m", a.txtvYUTM.getText().toString());

        // Three GPS satellites are added. The first two are marked as used in the fix (the eighth
        // argument) and the third is not, so the count reads used/total as 2/3.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 45, 90, true, true, false, false, 0, false, 0).build());
        idle();
        assertEquals("2/3", a.txtvSa.getText().toString());
        // While paused, the screen drops its location listener and ignores status updates, so the
        // empty status sent next leaves 2/3 in place.
        screen.pause();
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().build());
        idle();
        assertEquals("2/3", a.txtvSa.getText().toString());
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(a.listener));
        // Resuming registers the same listener again, after which an empty status shows 0/0.
        screen.resume();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(a.listener));
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().build());
        idle();
        assertEquals("0/0", a.txtvSa.getText().toString());

        // An azimuth of 90° starts a rotation of the compass image. initialize gives the animation
        // a size, the first getTransformation call fixes its start at time 0, and the second reads
        // it 1000 ms later.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build());
        Transformation t = new Transformation();
        a.iv_compass.getAnimation().initialize(10, 10, 10, 10);
        a.iv_compass.getAnimation().getTransformation(0, t);
        a.iv_compass.getAnimation().getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The rotation angle of the 3x3 matrix is atan2(m[3], m[0]). The image turns to -90°,
        // opposite to the heading.
        assertEquals(-90, Math.toDegrees(Math.atan2(m[3], m[0])), 1e-3);

        backToMap(a);
    }

    @Test
    public void job4FixConvertsAlikeNorthAndSouthOfTheEquator() {
        // Same longitude with the latitude mirrored across the equator: the northing comes out
        // with equal size and opposite sign, within 1e-3.
        Translate_BL2XY north = new Translate_BL2XY(21.0285, 105.8542, 0.0, 6378137.0, 6356752.3, 105.75, -191.9, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 3);
        Translate_BL2XY south = new Translate_BL2XY(-21.0285, 105.8542, 0.0, 6378137.0, 6356752.3, 105.75, -191.9, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 3);
        assertEquals(-north.northing, south.northing, 1e-3);
    }

    @Test
    public void job5LayersPickFileAddTapDeleteAndReturn() {
        // This static mode is set before the map is launched, so the map starts in it.
        MapsActivity.layerMode = 1;
        MapLayer_console a = Robolectric.buildActivity(MapLayer_console.class, fromMap(R.id.layer_map)).setup().get();
        // With no layer chosen, the path, picker and add controls all start disabled.
        assertTrue(a.noLayerButton.isChecked());
        assertFalse(a.pathField.isEnabled() || a.editPathButton.isEnabled() || a.addButton.isEnabled());

        // Offline mode opens only the file path and its picker; the token field and the layer list
        // stay closed.
        a.offlineButton.performClick();
        assertTrue(a.pathField.isEnabled() && a.editPathButton.isEnabled());
        assertFalse(a.accessTokenField.isEnabled() || a.layerListView.isEnabled());
        // Write-storage access is granted before the picker button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.editPathButton.performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File map = new File(Environment.getExternalStorageDirectory(), "vn.mbtiles");
        // A plain file URI comes back as its file-system path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(map)));
        assertEquals(map.getPath(), a.pathField.getText().toString());
        // Registering a documents provider under the downloads authority lets DocumentsContract
        // treat the URI built below as a document URI.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // A downloads document whose id is "raw:" plus a path resolves to that same path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:" + map.getPath())));
        assertEquals(map.getPath(), a.pathField.getText().toString());

        // Online mode opens the token, map id and layer list, and closes the offline path.
        a.onlineButton.performClick();
        assertTrue(a.accessTokenField.isEnabled() && a.mapIdField.isEnabled() && a.layerListView.isEnabled());
        assertFalse(a.pathField.isEnabled());
        addLayer(a, "Streets", "tok1", "map1");
        addLayer(a, "Sat", "tok2", "map2");
        ListView list = a.layerListView;
        assertEquals(2, list.getAdapter().getCount());
        // The fields are cleared first, so the values seen after the tap can only come from the
        // tapped row.
        a.accessTokenField.setText("");
        a.mapIdField.setText("");
        list.performItemClick(null, 0, 0);
        assertEquals("tok1", a.accessTokenField.getText().toString());
        assertEquals("map1", a.mapIdField.getText().toString());

        // Long-pressing row 1 ("Sat") targets it for the context menu. Deleting this layer after
        // yes leaves only "Streets".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        a.onContextItemSelected(new RoboMenuItem(R.id.deleteall_thislayer));
        idle();
        yes();
        assertEquals(1, a.layerListView.getAdapter().getCount());
        assertEquals("Streets", ((unnamed.OnlineMapInfo) a.layerListView.getAdapter().getItem(0)).getMapName());
        // Delete-all, started from any row, empties the list after yes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        a.onContextItemSelected(new RoboMenuItem(R.id.deleteall_layer));
        idle();
        yes();
        assertEquals(0, a.layerListView.getAdapter().getCount());

        // The restarted map gets layer_map 3 and the token and map id last loaded from the first
        // row, even though the list is now empty.
        Intent back = backToMap(a);
        assertEquals(3, back.getIntExtra("layer_map", 0));
        assertEquals("tok1", back.getStringExtra("access_token"));
        assertEquals("map1", back.getStringExtra("IDMap"));
    }

    @Test
    @Config(shadows = GeocoderService.class)
    public void job6PlaceSearchSuggestsTheAddressesFound() throws InterruptedException {
        get_location a = Robolectric.buildActivity(get_location.class).setup().get();
        // found is static, so replacing it keeps addresses from other tests out of this one.
        GeocoderService.found = new ArrayList<>();
        GeocoderService.found.add(address("Hà Nam, Việt Nam"));
        // A first query is answered with one address, and idle lets its results settle before the
        // list changes.
        a.locationInput.setText("Hà ");
        idle();
        // set replaces entry 0 and add appends, so the next query sees two addresses.
        GeocoderService.found.set(0, address("Hà Nội, Việt Nam"));
        GeocoderService.found.add(address("Hà Nội, Quận Hoàn Kiếm"));
        a.locationInput.setText("Hà Nội");
        // Setting the text queries the geocoder at once, with the whole typed string and before
        // any idle.
        assertEquals("Hà Nội", GeocoderService.asked);
        // Every address line found is shown in one toast, joined by newlines.
        assertEquals("Hà Nội, Việt Nam\nHà Nội, Quận Hoàn Kiếm", ShadowToast.getTextOfLatestToast());
        ListAdapter shown = shown(a, 2);
        assertEquals("Hà Nội, Việt Nam", shown.getItem(0));
        assertEquals("Hà Nội, Quận Hoàn Kiếm", shown.getItem(1));
        // Dropping the first address leaves one, and the narrower text must filter the dropdown
        // down to it.
        GeocoderService.found.remove(0);
        a.locationInput.setText("Hà Nội, Q");
        assertEquals("Hà Nội, Quận Hoàn Kiếm", shown(a, 1).getItem(0));
    }

    /**
     * Waits up to 250 rounds of 20 ms, about 5 seconds, for the dropdown to hold count entries.
     * Each round drains the main looper so filter results get published, and the test fails if the
     * count is never reached.
     */
    private static ListAdapter shown(get_location a, int count) throws InterruptedException {
        ListAdapter shown = a.locationInput.getAdapter();
        for (int i = 0; i < 250 && shown.getCount() != count; i++) {
            Thread.sleep(20); // the dropdown is filtered on the platform's filter thread
            idle();
        }
        assertEquals(count, shown.getCount());
        return shown;
    }

    @Test
    public void job7TutorialOpensAndBackReturnsToMap() {
        // The tutorial stays open after launch until back is pressed.
        tutorial a = Robolectric.buildActivity(tutorial.class, fromMap(R.id.action_tutorial)).setup().get();
        assertFalse(a.isFinishing());
        backToMap(a);
    }
}
