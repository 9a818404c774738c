/*
 * Robolectric tests that drive MapsActivity the way a user would: launching it by intent, picking
 * menu items, tapping the map, clicking markers, sending GPS locations and pressing dialog
 * buttons. They then read back markers, shapes, camera, text views, toasts and started intents.
 * Most steps act, then idle the main looper so posted work runs, then assert. MapsActivity keeps
 * its layer and position in static fields that outlive one activity, so resetStatics clears them
 * before every test; GeocoderAnswers keeps its answers in a static list that each test using it
 * sets first.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import unnamed.PointDatabase;
import unnamed.PointRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.TextBounds.class)
public class MapsActivityTest {
    // Robolectric's legacy graphics measure no text (getTextBounds leaves the bounds empty, and the native
    // graphics have no Linux Arm build), so the distance and area labels get a plain size per character.
    @Implements(Paint.class)
    public static class TextBounds extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // Width is 10 per character and height is 20, so the label "1,107" (start 0, end 5)
            // measures 50 by 20.
            bounds.set(0, 0, 10 * (end - start), 20);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this, a layer mode, map path or token left by one test would be picked up by the
     * next launch, as layerStaysWhenTheMapIsReopened shows for reopened maps. layerMode 1 is the
     * mode that adds no overlay.
     */
    @Before
    public void resetStatics() {
        MapsActivity.currentLatLng = null;
        MapsActivity.defaultZoom = 0;
        MapsActivity.layerMode = 1;
        MapsActivity.spinnerPosition = -1;
        MapsActivity.mbtilesPath = "";
        MapsActivity.accessToken = null;
        MapsActivity.mapId = null;
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The grant is made before the activity is built, because the activity checks permission while
     * starting. A grant stays on the application for the rest of the test, so passing false later
     * does not take back an earlier grant. setup runs create, start and resume, and idle then runs
     * what those steps posted.
     */
    private MapsActivity launch(Intent intent, boolean permitted) {
        if (permitted)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private MapsActivity launch() {
        return launch(launcher(), true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RoboMenuItem carries only the id, which is all the menu handler reads. Idling afterwards
     * lets dialogs and posted work settle before the test looks.
     */
    private static void choose(MapsActivity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * No idle follows, so the assertions run right after the tap.
     */
    private static void tap(MapsActivity a, double lat, double lng) {
        a.googleMap.clickMap(new LatLng(lat, lng));
    }

    /**
     * Sends one GPS location at 21.0285, 105.8542, 12.5 m high with 3 m accuracy. The location
     * manager shadow hands it to registered listeners, and idle runs what they post. The display
     * and save tests read these exact values back.
     */
    private static void fix(MapsActivity a) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(21.0285);
        l.setLongitude(105.8542);
        l.setAltitude(12.5);
        l.setAccuracy(3f);
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null. It reaches the spinner and the dialog's edit box, which the tests find by
     * type rather than by id.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a layout change shows up as a test
     * failure.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Titles come in the map's marker order, and the tests compare them as ordered lists.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getMarkers())
            t.add(m.getTitle());
        return t;
    }

    /**
     * The cast fails if the latest dialog is not a support AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Job 1
    @Test
    public void firstStartSeedsSaysSoAsksPermissionAndRestartsOnlyOnGrant() {
        // Launched without permission, so the first start seeds the parameter store, shows the
        // main5 toast and asks for fine location.
        MapsActivity a = launch(launcher(), false);

        assertTrue(ShadowToast.showedToast(a.getString(R.string.main5)));
        ParameterRecord inverse = new ParameterDbHelper(a).getParameterAt(2).get(0);
        assertEquals("-191.90441429", inverse.value4);
        assertEquals("-0.00928836", inverse.value7);
        // The stored value must match Java's own string for the reciprocal, so the seeding has to
        // keep the full double exactly as String.valueOf writes it.
        assertEquals(String.valueOf(1 / 0.999999747093722), inverse.value10);
        // The replies below are sent with this same request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(a.googleMap.getUiSettings().isZoomControlsEnabled());
        // Without the grant, the my-location layer stays off while the zoom controls are on.
        assertFalse(a.googleMap.isMyLocationEnabled());

        // The progress dialog stays up until the map reports that it has loaded.
        assertTrue(a.progressDialog.isShowing());
        a.googleMap.loaded();
        assertFalse(a.progressDialog.isShowing());

        shadowOf(a).getNextStartedActivity(); // the permission request itself
        // A denial starts nothing.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        // A grant restarts the map screen. The flag is tested by mask because other flags may be
        // set as well.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // Approximate location alone cannot run the GPS provider, so precise location is asked for.
    @Test
    public void coarseOnlyAsksForFineLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity a = launch(launcher(), false);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void fixesStopReachingTheMapOnceItIsGone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class, launcher()).setup();
        choose(c.get(), R.id.action_tool);
        c.pause().stop().destroy();
        fix(c.get());
        assertNull(c.get().currentLat);
    }

    // Job 2
    @Test
    public void gpsFixShowsDegreesDmsHeightAndVn2000() {
        MapsActivity a = launch();
        fix(a);

        String bl = text(a.findViewById(android.R.id.content), R.id.textView8);
        // Worked values: 21.0285° is 21° plus 0.0285 × 60 = 1.71', that is 1' and 0.71 × 60 =
        // 42.6''. Likewise 105.8542° gives 0.8542 × 60 = 51.252', that is 51' and 15.12'', shown
        // as 15.1''.
        assertTrue(bl, bl.contains("B:21.028500°(21°1'42.6'')"));
        assertTrue(bl, bl.contains("L:105.854200°(105°51'15.1'')"));
        assertTrue(bl, bl.endsWith("h:12.500m"));
        // The second text view holds X and Y to three decimals in metres and, on its last line,
        // the location accuracy of 3 shown as 3.0m.
        assertEquals("X:2326345.097m\nY:588591.945m\nSai s\u00f4\u0301:3.0m", text(a.findViewById(android.R.id.content), R.id.textView9));
    }

    // Job 3
    @Test
    public void spinnerSetsMapTypeAndTextColours() {
        MapsActivity a = launch();
        Spinner spinner = find(a.getWindow().getDecorView(), Spinner.class);
        TextView location = a.findViewById(R.id.textView8);
        // {position, map type (2 satellite, 4 hybrid, 3 terrain), text colour}
        int[][] cases = {{2, 2, Color.GREEN}, {3, 4, Color.GREEN}, {4, 3, Color.RED}};
        for (int[] c : cases) {
            // The selection reaches the activity only after the looper runs, so each case idles
            // before reading the map type and the colours of both location text views.
            spinner.setSelection(c[0]);
            idle();
            assertEquals(c[1], a.googleMap.getMapType());
            assertEquals(c[2], location.getCurrentTextColor());
            assertEquals(c[2], ((TextView) a.findViewById(R.id.textView9)).getCurrentTextColor());
        }
    }

    // Job 4 (and job 1 with permission: my-location layer and camera)
    @Test
    public void savedPointsShowAsMarkersWithInfoWindow() throws Exception {
        // A real 4×4 PNG on disk, so the info window can load the second point's picture from its
        // path.
        File picture = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PointDatabase db = new PointDatabase(app);
        // Inserted in this order, these become markers titled #1:well and #2:gate, that is the id
        // and then the note.
        db.insertPoint(new PointRecord("21.0", "105.0", "1.0", "1", "2", "well", "", "d0", 0));
        db.insertPoint(new PointRecord("21.0285", "105.8542", "12.5", "2326345.097", "588591.945", "gate", picture.getPath(), "2024-01-02 03:04", 0));
        MapsActivity a = launch();

        // With permission but no location and no extras, the camera sits at (0, 0) with zoom 2.
        assertTrue(a.googleMap.isMyLocationEnabled());
        assertEquals(new LatLng(0, 0), a.googleMap.getCameraPosition().target);
        assertEquals(2f, a.googleMap.getCameraPosition().zoom, 0f);
        assertEquals(Arrays.asList("#1:well", "#2:gate"), titles(a.googleMap));

        // Clicking the second marker fills the custom info window from the stored strings as they
        // are, with B, L and h on three lines and X and Y on two.
        a.googleMap.clickMarker(a.googleMap.getMarkers().get(1));
        View w = a.googleMap.getInfoWindowView();
        assertEquals("#2:gate", text(w, R.id.txtv_ID_Note));
        assertEquals("B:21.0285\nL:105.8542\nh:12.5", text(w, R.id.txtv_BL));
        assertEquals("X:2326345.097\nY:588591.945", text(w, R.id.txtv_XY));
        assertEquals("2024-01-02 03:04", text(w, R.id.txtv_time));
        Bitmap shown = ((BitmapDrawable) ((ImageView) w.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The bitmap must have been decoded from the stored image path.
        assertEquals(picture.getPath(), shadowOf(shown).getCreatedFromPath());

        // A marker added in maker mode gets no info window, so only the markers of saved points
        // have one.
        choose(a, R.id.maker);
        tap(a, 21.5, 105.5);
        choose(a, R.id.maker);
        a.googleMap.clickMarker(a.googleMap.getMarkers().get(2));
        assertNull(a.googleMap.getInfoWindowView());
    }

    // Job 5
    @Test
    public void makerModeAddsAMarkerPerTapUntilChosenAgain() {
        MapsActivity a = launch();
        choose(a, R.id.maker);
        tap(a, 21.0, 105.0);
        tap(a, 21.1, 105.1);
        assertEquals(2, a.googleMap.getMarkers().size());
        // Maker-mode markers use the ic_addmaker icon.
        assertEquals(R.mipmap.ic_addmaker, a.googleMap.getMarkers().get(0).getOptions().getIcon().getResourceId());
        // Choosing maker again ends the mode, so the third tap adds nothing.
        choose(a, R.id.maker);
        tap(a, 21.2, 105.2);
        assertEquals(2, a.googleMap.getMarkers().size());
    }

    // Job 6
    @Test
    public void lineModeMeasuresEachPairOfTaps() {
        MapsActivity a = launch();
        choose(a, R.id.line);
        // The first tap of a pair draws no line.
        tap(a, 21.0285, 105.8542);
        assertEquals(0, a.googleMap.getPolylines().size());
        // The second tap draws the line and a label marker whose title is the length grouped with
        // commas; 0.01° of latitude here is about 1,107 m.
        tap(a, 21.0385, 105.8542);

        assertEquals(1, a.googleMap.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(21.0285, 105.8542), new LatLng(21.0385, 105.8542)), a.googleMap.getPolylines().get(0).getPoints());
        assertTrue(titles(a.googleMap).contains("1,107"));
        // A third tap starts a new pair instead of extending the line, so the second line appears
        // only on the fourth tap.
        tap(a, 21.0485, 105.8542);
        assertEquals(1, a.googleMap.getPolylines().size());
        tap(a, 21.0585, 105.8542);
        assertEquals(2, a.googleMap.getPolylines().size());
    }

    // Job 7
    @Test
    public void polylineModeLabelsEverySegment() {
        MapsActivity a = launch();
        choose(a, R.id.polylines);
        tap(a, 21.0285, 105.8542);
        assertEquals(0, a.googleMap.getPolylines().size());
        // From the second tap on, every segment gets its own length label; this first one is 0.01°
        // north, about 1,107 m.
        tap(a, 21.0385, 105.8542);
        assertTrue(titles(a.googleMap).contains("1,107"));
        // The third tap goes 0.01° east at about latitude 21.04, where a degree of longitude is
        // shorter, giving about 1,039 m. The newest polyline runs from the first tap to this one.
        tap(a, 21.0385, 105.8642);

        List<LatLng> points = a.googleMap.getPolylines().get(a.googleMap.getPolylines().size() - 1).getPoints();
        assertEquals(new LatLng(21.0285, 105.8542), points.get(0));
        assertEquals(new LatLng(21.0385, 105.8642), points.get(points.size() - 1));
        assertTrue(titles(a.googleMap).toString(), titles(a.googleMap).contains("1,039"));
    }

    // Job 8
    @Test
    public void polygonModeDrawsFromThreeCornersWithArea() {
        MapsActivity a = launch();
        choose(a, R.id.polygons);
        tap(a, 21.0285, 105.8542);
        tap(a, 21.0385, 105.8542);
        // Two corners are not enough for a polygon; it appears with the third.
        assertEquals(0, a.googleMap.getPolygons().size());
        tap(a, 21.0385, 105.8642);
        tap(a, 21.0285, 105.8642);

        // After the fourth corner there is still one polygon, now with four points, and a single
        // area label. Roughly 1,107 m by 1,039 m gives the title 1,150,863 with snippet m2, so the
        // earlier label must have been replaced rather than added to.
        assertEquals(1, a.googleMap.getPolygons().size());
        assertEquals(4, a.googleMap.getPolygons().get(0).getPoints().size());
        assertEquals("1,150,863", a.areaLabelMarker.getTitle());
        assertEquals("m2", a.areaLabelMarker.getSnippet());
        int areaLabels = 0;
        for (Marker m : a.googleMap.getMarkers())
            areaLabels += "m2".equals(m.getSnippet()) ? 1 : 0;
        assertEquals(1, areaLabels);
    }

    // Job 9
    @Test
    public void clearAllRemovesDrawingsAndEndsModes() {
        new PointDatabase(app).insertPoint(new PointRecord("21.0", "105.0", "1.0", "1", "2", "well", "", "d", 0));
        MapsActivity a = launch();
        choose(a, R.id.polygons);
        tap(a, 21.0285, 105.8542);
        tap(a, 21.0385, 105.8542);
        tap(a, 21.0385, 105.8642);
        // Clear all removes the saved point's marker as well as the polygon and its labels.
        choose(a, R.id.clearall);

        assertEquals(0, a.googleMap.getMarkers().size());
        assertEquals(0, a.googleMap.getPolygons().size());
        // A tap after clearing adds nothing, so the polygon mode has ended too.
        tap(a, 21.0, 105.0);
        assertEquals(0, a.googleMap.getMarkers().size());
    }

    // Job 10: the map's geocoder answers from a fixed list (Robolectric's own geocoder shadow keeps answers
    // per Geocoder object and cannot reach the ones the screen makes).
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Static, so it outlives one test; each test that uses this shadow sets it before
         * searching.
         */
        static List<Address> answers = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Returns a copy of at most max answers, because subList is only a view and the caller
            // could otherwise change the shared list.
            return new ArrayList<>(answers.subList(0, Math.min(max, answers.size())));
        }
    }

    /**
     * Opens the search dialog from the menu, types into its first edit box and presses the
     * positive button, then idles so the lookup's results land.
     */
    private static void search(MapsActivity a, String name) {
        choose(a, R.id.action_run);
        AlertDialog d = latestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @Config(shadows = GeocoderAnswers.class)
    public void searchMarksFirstAddressAndZooms() {
        // Connectivity is set before the launch, so the screen sees a connected network from the
        // start.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MapsActivity a = launch();
        Address hoanKiem = new Address(Locale.getDefault());
        hoanKiem.setLatitude(21.0285);
        hoanKiem.setLongitude(105.8542);
        hoanKiem.setAddressLine(0, "Hoan Kiem, Ha Noi");
        // Two answers are given, but only the first is marked.
        GeocoderAnswers.answers = Arrays.asList(hoanKiem, new Address(Locale.getDefault()));
        search(a, "Hoan Kiem");

        // The marker takes the typed name as its title, while the toast adds the address line
        // after a newline. The camera moves to the address at zoom 13.
        assertEquals(Arrays.asList("Hoan Kiem"), titles(a.googleMap));
        assertEquals(new LatLng(21.0285, 105.8542), a.googleMap.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(21.0285, 105.8542), a.googleMap.getCameraPosition().target);
        assertEquals(13f, a.googleMap.getCameraPosition().zoom, 0f);
        assertEquals("Ti\u0300m \u0111\u01b0\u01a1\u0323c\nHoan Kiem, Ha Noi", ShadowToast.getTextOfLatestToast());

        // With no answers the search changes nothing: no new marker, the same camera and no toast.
        GeocoderAnswers.answers = new ArrayList<>();
        int toasts = ShadowToast.shownToastCount();
        search(a, "Nowhere");
        assertEquals(1, a.googleMap.getMarkers().size());
        assertEquals(new LatLng(21.0285, 105.8542), a.googleMap.getCameraPosition().target);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // Job 11
    @Test
    public void saveOpensAddPointWithTheFixOrSaysNoGps() {
        MapsActivity a = launch();
        // Without a location, save only shows the no-GPS toast and starts nothing.
        choose(a, R.id.action_save);
        assertEquals(a.getString(R.string.map_noGPSsign), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        fix(a);
        choose(a, R.id.action_save);
        // With a location, save starts Add_point. Building that screen from the intent shows B, L
        // and h as plain numbers, and the map screen finishes.
        Intent next = shadowOf(a).getNextStartedActivity();
        Add_point add = Robolectric.buildActivity(Add_point.class, next).setup().get();
        assertEquals("21.0285", text(add.findViewById(android.R.id.content), R.id.edt_B));
        assertEquals("105.8542", text(add.findViewById(android.R.id.content), R.id.edt_L_tool2_3do));
        assertEquals("12.5", text(add.findViewById(android.R.id.content), R.id.edt_h_tool));
        assertTrue(a.isFinishing());
    }

    // Job 12
    @Test
    public void aboutShowsNameVersionAndFeatures() {
        MapsActivity a = launch();
        // The dialog title must start with the app name followed by 1.0, and the message lists its
        // features one per line.
        choose(a, R.id.action_info);
        AlertDialog d = latestDialog();
        assertTrue(d.isShowing());
        assertTrue(text(d.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle).startsWith(a.getString(R.string.app_name) + " 1.0 "));
        assertTrue(text(d.getWindow().getDecorView(), android.R.id.message).contains("- \u0110o Khoa\u0309ng ca\u0301ch, ti\u0301nh Di\u00ea\u0323n ti\u0301ch\n"));
    }

    // Job 13
    @Test
    public void backAsksBeforeExit() {
        MapsActivity a = launch();
        // onKeyDown returns true, so the back press is taken and a confirm dialog is shown instead
        // of finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The negative button closes the dialog and keeps the screen.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertFalse(latestDialog().isShowing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes the screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    // Job 14
    @Test
    public void opensAtGivenPointWithMarkerOnlyForTools() {
        for (boolean tool : new boolean[]{false, true}) {
            // BView and LView are strings; toolView decides whether a marker is placed there as
            // well as moving the camera. Both launches run in one test, with no static reset
            // between them.
            Intent i = new Intent(app, MapsActivity.class).putExtra("BView", "21.0285").putExtra("LView", "105.8542").putExtra("toolView", tool);
            MapsActivity a = launch(i, true);
            assertEquals(new LatLng(21.0285, 105.8542), a.googleMap.getCameraPosition().target);
            assertEquals(tool ? 1 : 0, a.googleMap.getMarkers().size());
        }
    }

    // One tile at zoom 3, column 6, row 4 from the south (y 3 from the north).
    private File mbtiles() {
        File file = new File(app.getCacheDir(), "hn.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // Bounds 105,20,106,21 give corners (20, 105) and (21, 106), whose centre (20.5, 105.5) is
        // where the layer tests expect the camera.
        db.execSQL("INSERT INTO metadata VALUES ('bounds', '105,20,106,21')");
        db.execSQL("INSERT INTO tiles VALUES (3, 6, 4, ?)", new Object[]{new byte[]{7, 8, 9}});
        // Closed before the activity opens the file read-only.
        db.close();
        return file;
    }

    /**
     * Extras after the mode come as key, value pairs, and an odd count throws on the missing
     * value. Mode 1 adds no overlay, 2 reads the file at path, and 3 builds URL tiles from
     * access_token and IDMap.
     */
    private MapsActivity launchLayer(int mode, String... extras) {
        Intent i = new Intent(app, MapsActivity.class).putExtra("layer_map", mode);
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        return launch(i, true);
    }

    // Job 15
    @Test
    public void layersFromTheConsole() {
        File file = mbtiles();
        MapsActivity a = launchLayer(2, "path", file.getPath());
        assertEquals(1, a.googleMap.getTileOverlays().size());
        // The camera goes to the centre of the file's bounds.
        assertEquals(new LatLng(20.5, 105.5), a.googleMap.getCameraPosition().target);
        TileProvider tiles = a.googleMap.getTileOverlays().get(0).getTileProvider();
        // Map tile x 6, y 3, zoom 3 turns into file row 4 and returns the stored bytes unchanged.
        assertArrayEquals(new byte[]{7, 8, 9}, tiles.getTile(6, 3, 3).data);

        // A path with no file behind it gives no overlay and the thongbao_kosudunglop toast.
        a = launchLayer(2, "path", file.getPath() + ".gone");
        assertEquals(0, a.googleMap.getTileOverlays().size());
        assertEquals(a.getString(R.string.thongbao_kosudunglop), ShadowToast.getTextOfLatestToast());

        a = launchLayer(3, "access_token", "tok", "IDMap", "me.map");
        // getTileUrl(x 3, y 5, zoom 4) must end in /me.map/4/3/5.png with the token as a query, so
        // the URL puts zoom, then x, then y.
        URL url = ((UrlTileProvider) a.googleMap.getTileOverlays().get(0).getTileProvider()).getTileUrl(3, 5, 4);
        assertTrue(url.toString(), url.toString().endsWith("/me.map/4/3/5.png?access_token=tok"));

        // Mode 1 leaves the map with no overlay.
        a = launchLayer(1);
        assertEquals(0, a.googleMap.getTileOverlays().size());
    }

    // The chosen layer stays when another screen returns to the map without "layer_map".
    @Test
    public void layerStaysWhenTheMapIsReopened() {
        launchLayer(3, "access_token", "tok", "IDMap", "me.map");
        // An intent without layer_map reuses the mode, token and map id left in MapsActivity's
        // statics by the previous launch.
        MapsActivity a = launch(new Intent(app, MapsActivity.class), true);
        URL url = ((UrlTileProvider) a.googleMap.getTileOverlays().get(0).getTileProvider()).getTileUrl(3, 5, 4);
        assertTrue(url.toString(), url.toString().endsWith("/me.map/4/3/5.png?access_token=tok"));

        launchLayer(2, "path", mbtiles().getPath());
        a = launch(new Intent(app, MapsActivity.class), true);
        assertEquals(1, a.googleMap.getTileOverlays().size());
        assertEquals(new LatLng(20.5, 105.5), a.googleMap.getCameraPosition().target);
        // showedToast looks at every toast shown in the test, so the reopened file layer never
        // raised the failure toast.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.thongbao_kosudunglop)));
    }

    // Job 16
    @Test
    public void menuOpensOtherScreens() {
        MapsActivity a = launch();
        Object[][] cases = {{R.id.layer_map, MapLayer_console.class}, {R.id.action_data, Project_data.class},
                {R.id.action_setting, Main2Activity.class}, {R.id.action_compass, MainActivity.class},
                {R.id.action_tool, Tools.class}, {R.id.action_tutorial, tutorial.class}};
        for (Object[] c : cases) {
            choose(a, (Integer) c[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own choice started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            // Settings also passes soul = 1.
            if (c[1] == Main2Activity.class)
                assertEquals(1, next.getIntExtra("soul", 0));
        }
        // Leaving through the menu finishes the map screen.
        assertTrue(a.isFinishing());
    }
}
