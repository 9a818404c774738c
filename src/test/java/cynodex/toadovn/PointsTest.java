/*
 * Robolectric tests that drive the point screens end to end: each test seeds PointDatabase
 * directly, opens the project list, taps a row to reach Point_data, and from there follows started
 * intents into Add_point, ViewImage, MapsActivity, FullAdsActivity or a mail chooser. It then
 * checks toasts, stored rows, exported files or the next intent. The helpers chain together:
 * openProject builds Project_data and follows its intent, openAdd goes on through the add menu
 * with B, L and h filled, and longPress with answer stand in for context menus and dialogs. The
 * main looper must be idled after each click so that posted work, dialogs and toasts appear before
 * the asserts.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LabeledCount;
import unnamed.PointDatabase;
import unnamed.PointRecord;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    /**
     * Folder under external storage that exported() searches; the text export also writes this
     * string as its first line.
     */
    private static final String APP_DIR = "Tọa độ VN2000";
    /**
     * The database helper and every activity built here share this Application, so rows inserted
     * in a test are the ones the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PointDatabase db = new PointDatabase(app);

    @Before
    public void setUp() {
        // Static fields keep whatever an earlier test left in them, so they are set to fixed
        // values before every test.
        Project_data.projectId = 1;
        Project_data.selectedPosition = 0;
        MapsActivity.layerMode = 1;
        // Granted before any activity is built, so checks for these permissions succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // MapsActivity seeds the conversion parameters on its first start.
        Robolectric.buildActivity(MapsActivity.class).setup();
        // Two projects give the list rows 0 and 1; points stored with project 0 belong to row 0
        // and those with project 1 belong to row 1.
        db.insertProject(new LabeledCount("Dự án 1"));
        db.insertProject(new LabeledCount("Khu B"));
    }

    // Points of the n-th project carry n - 1, as Add_point and the import store them.
    private void point(String b, String l, String x, String note, int project) {
        // Arguments run B, L, h, X, Y, note, image, "d", project; height, Y and image are fixed,
        // so only B, L, X, note and project vary between tests.
        db.insertPoint(new PointRecord(b, l, "0.0", x, "588592.0", note, "/none.jpg", "d", project));
    }

    /**
     * setup() takes the activity through its whole start sequence; the intent may be null, as the
     * no-extras test uses.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything posted to the main looper, so handlers scheduled by a click have finished
     * before the test reads state.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one intent from the queue, so a second call returns the next one and null
     * means nothing else was started.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sharing goes through a chooser; this checks that and returns the wrapped send intent.
     */
    private Intent mail(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Clicks the given button on the most recent dialog, then idles so that the click's follow-up
     * work runs.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * populateItems lays out the rows so performItemClick can reach them; the intent from the tap
     * is then used to build Point_data for that project.
     */
    private Point_data openProject(int row) {
        Project_data projects = Robolectric.buildActivity(Project_data.class).setup().get();
        ListView lv = (ListView) projects.findViewById(R.id.listview_Project);
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(row);
        return open(Point_data.class, next(projects));
    }

    /**
     * Joins the notes of the adapter's items with ';', so "b;c;" means exactly two rows in that
     * order and an empty list gives "".
     */
    private String notes(Point_data activity) {
        ListView lv = (ListView) activity.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s.append(((PointRecord) lv.getAdapter().getItem(i)).getNote()).append(';');
        return s.toString();
    }

    /**
     * Calls the long-click listener directly, with a null view and id 0, and then picks the menu
     * item as if from the context menu; row is the adapter position, which is also the position in
     * a filtered list.
     */
    private void longPress(Point_data activity, int row, int itemId) {
        ListView lv = (ListView) activity.findViewById(R.id.listView);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, 0);
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * B 21.0285, L 105.8542 and h 0 are the values the tests expect to become X ≈ 2326345.097 and
     * Y ≈ 588591.944.
     */
    private Add_point openAdd(int row) {
        Point_data list = openProject(row);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Add_point add = open(Add_point.class, next(list));
        type(add, R.id.edt_B, "21.0285");
        type(add, R.id.edt_L_tool2_3do, "105.8542");
        type(add, R.id.edt_h_tool, "0");
        return add;
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws NumberFormatException if the field does not hold a number.
     */
    private double number(Activity activity, int id) {
        return Double.parseDouble(text(activity, id));
    }

    private void save(Add_point add) {
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        idle();
    }

    /**
     * Tapping the picture opens a source dialog: in these tests the positive button leads to the
     * camera, neutral to the default picture and negative to the gallery. Returns the activity
     * started for a result, or null if none was started.
     */
    private IntentForResult pickImage(Add_point add, int button) {
        add.findViewById(R.id.imageView).performClick();
        idle();
        answer(button);
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /**
     * The 40×30 size is what the ViewImage test waits for, since it polls until the shown bitmap
     * is 40 wide.
     */
    private File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the first file in APP_DIR with that ending, or null if there is none.
     */
    private File exported(String extension) {
        for (File f : new File(Environment.getExternalStorageDirectory(), APP_DIR).listFiles())
            if (f.getName().endsWith(extension)) return f;
        return null;
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Job 5
    @Test
    public void pointListShowsOnlyThatProjectsPoints() {
        // The point in project 0 must stay out of row 1's list, and the order of the two points in
        // project 1 is kept.
        point("21.0", "105.0", "2320000.0", "a", 0);
        point("21.1", "105.1", "2330000.0", "b", 1);
        point("21.2", "105.2", "2340000.0", "c", 1);
        assertEquals("b;c;", notes(openProject(1)));
    }

    // Job 6
    @Test
    public void searchListsPointsWhoseFieldsContainTheText() {
        point("21.0285", "105.8542", "2326345.1", "giếng", 0);
        point("20.5", "106.1", "2270000.0", "cột mốc", 0);
        Point_data list = openProject(0);
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Matches come from any field: "iến" is in the note, "26345" is in X "2326345.1", and
        // "106." is only in the second point's L.
        search.setQuery("iến", false);
        assertEquals("giếng;", notes(list));
        search.setQuery("26345", false);
        assertEquals("giếng;", notes(list));
        search.setQuery("106.", false);
        assertEquals("cột mốc;", notes(list));

        // A long press on a found row acts on that point.
        longPress(list, 0, R.id.edit);
        Add_point edit = open(Add_point.class, next(list));
        assertEquals("cột mốc", text(edit, R.id.edt_Note));
    }

    // Job 7
    @Test
    public void addPointStoresItInChosenProjectWithXY() {
        // Row 1 of the list, so the new point is stored with project 1; it is the first row, hence
        // getPoint(1).
        Add_point add = openAdd(1);
        type(add, R.id.edt_Note, "giếng");
        save(add);

        assertEquals(add.getString(R.string.add_daluu), ShadowToast.getTextOfLatestToast());
        PointRecord stored = db.getPoint(1);
        assertEquals(2326345.097, Double.parseDouble(stored.getX()), 0.001);
        assertEquals(588591.944, Double.parseDouble(stored.getY()), 0.001);
        // After the save, the point list is started again and shows the new note.
        Point_data back = open(Point_data.class, next(add));
        assertEquals("giếng;", notes(back));
    }

    // Job 7: the two systems, the empty-field rule and Back
    @Test
    public void addPointConvertsRefusesEmptyFieldAndAsksOnBack() {
        Add_point add = openAdd(0);
        // Switching to VN2000 fills X and Y from B and L; switching back converts whole-metre X
        // and Y to within 1e-5 degrees of the start.
        add.findViewById(R.id.rbt_VN2000).performClick();
        assertEquals(2326345.097, number(add, R.id.edt_X_tool), 0.001);
        assertEquals(588591.944, number(add, R.id.edt_Y_tool), 0.001);

        type(add, R.id.edt_X_tool, "2326345");
        type(add, R.id.edt_Y_tool, "588592");
        add.findViewById(R.id.rbt_WGS84).performClick();
        assertEquals(21.0285, number(add, R.id.edt_B), 1e-5);
        assertEquals(105.8542, number(add, R.id.edt_L_tool2_3do), 1e-5);

        // An empty B blocks the save: there is a toast, no row, no next screen, and the activity
        // stays open.
        type(add, R.id.edt_B, "");
        save(add);
        assertEquals(add.getString(R.string.add_khongduocrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getPointCount());
        assertNull(next(add));
        assertFalse(add.isFinishing());

        type(add, R.id.edt_B, "21.0285");
        // Back with unsaved input asks with the add_luu message, and the positive answer saves
        // exactly one row.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(add.getString(R.string.add_luu), message.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.getPointCount());
    }

    // Job 8: the camera's answers
    @Test
    public void cameraCancelGivesDefaultAndTakenPictureIsStored() throws IOException {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE so the capture intent resolves,
        // and installs the fake media store under MediaStore.AUTHORITY.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Add_point add = openAdd(0);

        IntentForResult shot = pickImage(add, DialogInterface.BUTTON_POSITIVE);
        // A cancelled capture leaves the default picture and shows the add_anhmacdinh toast.
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertEquals(add.getString(R.string.add_anhmacdinh), ShadowToast.getTextOfLatestToast());

        shot = pickImage(add, DialogInterface.BUTTON_POSITIVE);
        // The output Uri comes from MediaStoreProvider.call, which also records the file path;
        // writing a JPEG there before RESULT_OK makes the stored image that path.
        assertEquals(MediaStoreProvider.PICTURE, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = jpeg(new File(MediaStoreProvider.file));
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, null);
        save(add);
        assertEquals(photo.getAbsolutePath(), db.getPoint(1).getImage());
    }

    // Job 8: the default picture, then the gallery's answer
    @Test
    public void galleryPickIsCopiedIntoAppPictures() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Add_point add = openAdd(0);
        pickImage(add, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(add.getString(R.string.add_anhmacdinh), ShadowToast.getTextOfLatestToast());

        // The gallery's content Uri resolves through the provider's query to this file, and the
        // saved image must be a byte-for-byte copy in the app's own pictures folder.
        File original = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pick.jpg"));
        MediaStoreProvider.file = original.getAbsolutePath();
        IntentForResult gallery = pickImage(add, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.PICTURE));
        save(add);

        File copy = new File(db.getPoint(1).getImage());
        assertEquals(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), copy.getParentFile());
        assertTrue(Arrays.equals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath())));
    }

    // Plays the system media store: it scans a camera's file:// output into a content Uri, as
    // Android does for apps that target below SDK 30, and answers a picture's DATA with its file.
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Fixed content Uri that call hands out and that the gallery test returns as the picked
         * item.
         */
        static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
        /**
         * Shared by call, query and the tests; it holds the last path passed to call or set by a
         * test.
         */
        static String file;

        /**
         * Stores the argument as the picture's file and returns PICTURE under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PICTURE);
            return out;
        }

        /**
         * Always one row holding file; the projection must have exactly one column, because
         * MatrixCursor rejects a row whose length differs from the column count.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {file});
            return cursor;
        }

        /**
         * The remaining operations do nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Job 9
    @Test
    public void editOpensValuesAsUpdateAndSavesThatRow() {
        // The second point stores X as "1.0"; after saving, X must be 2326345.097, so the save
        // recomputes X from B and L.
        point("21.0", "105.0", "2320000.0", "a", 1);
        point("21.0285", "105.8542", "1.0", "giếng", 1);
        Point_data list = openProject(1);
        longPress(list, 1, R.id.edit);
        Add_point edit = open(Add_point.class, next(list));
        assertEquals(21.0285, number(edit, R.id.edt_B), 0);
        assertEquals("giếng", text(edit, R.id.edt_Note));

        type(edit, R.id.edt_Note, "giếng cổ");
        save(edit);
        assertEquals(edit.getString(R.string.add_dacapnhat), ShadowToast.getTextOfLatestToast());
        // Id 2 changes and no new row appears, so the edit updates the long-pressed row.
        assertEquals(2326345.097, Double.parseDouble(db.getPoint(2).getX()), 0.001);
        Point_data back = open(Point_data.class, next(edit));
        assertEquals("a;giếng cổ;", notes(back));
    }

    // Job 10
    @Test
    public void everySeventhStoredPointOpensFullAdsBeforeGoingOn() {
        // Six stored points plus this save make the seventh, which starts FullAdsActivity first
        // and then Point_data.
        for (int i = 0; i < 6; i++) point("21.0", "105.0", "2320000.0", "p" + i, 0);
        Add_point add = openAdd(0);
        save(add);

        Intent ad = next(add);
        assertEquals(FullAdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(Point_data.class.getName(), next(add).getComponent().getClassName());
        FullAdsActivity full = open(FullAdsActivity.class, ad);
        // Back on the ad screen finishes it.
        full.onBackPressed();
        assertTrue(full.isFinishing());
    }

    // Job 11
    @Test
    public void viewOnMapOpensMapAtThePoint() {
        point("21.0285", "105.8542", "2326345.1", "giếng", 0);
        Point_data list = openProject(0);
        longPress(list, 0, R.id.view);
        MapsActivity map = open(MapsActivity.class, next(list));
        // Idled so that the map's camera move to the point has run before its target is read.
        idle();
        LatLng target = map.googleMap.getCameraPosition().target;
        assertEquals(21.0285, target.latitude, 1e-9);
        assertEquals(105.8542, target.longitude, 1e-9);
    }

    // Job 12
    @Test
    public void viewImageShowsPictureAndPathAndBackReturnsToProject() throws Exception {
        // The file is written into the app's pictures folder and its path stored as the point's
        // image.
        File picture = jpeg(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p.jpg"));
        db.insertPoint(new PointRecord("21.0", "105.0", "0.0", "1.0", "2.0", "giếng", picture.getPath(), "d", 1));
        Point_data list = openProject(1);
        longPress(list, 0, R.id.viewimage);
        ViewImage view = open(ViewImage.class, next(list));
        assertEquals(picture.getPath(), text(view, R.id.txtv_image));

        ImageView image = (ImageView) view.findViewById(R.id.imageView);
        // Picasso decodes on its own threads and hands the picture over after a delay.
        for (int i = 0; i < 200 && width(image) != 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(40, width(image));

        // Back from the image returns to the list of the point's project.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Point_data back = open(Point_data.class, next(view));
        assertEquals("giếng;", notes(back));
    }

    private int width(ImageView image) {
        // Gives 0 until a bitmap drawable is shown.
        Drawable shown = image.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    // Job 13
    @Test
    public void sendPointOffersMailWithItsValues() {
        point("21.0285", "105.8542", "2326345.1", "giếng", 0);
        Point_data list = openProject(0);
        longPress(list, 0, R.id.sent);
        String text = mail(list).getStringExtra(Intent.EXTRA_TEXT);
        // Lines are joined with CRLF and start with B, L, h and then the note.
        assertTrue(text, text.startsWith("B = 21.0285\r\nL = 105.8542\r\nh = 0.0\r\ngiếng\r\n"));
    }

    // Job 14
    @Test
    public void exportTxtWritesProjectPointsAndAttachesFile() throws IOException {
        point("21.0", "105.0", "2320000.0", "a", 0);
        point("21.1", "105.1", "2330000.0", "b", 1);
        Point_data list = openProject(0);
        longPress(list, 0, R.id.senttxt);

        File txt = exported(".txt");
        String[] lines = read(txt).split("\r\n");
        assertEquals(APP_DIR, lines[0]);
        assertEquals("ID\tB\tL\th;\tX\tY\tNote\tProject ID", lines[1]);
        assertEquals("1\t21.0\t105.0\t0.0\t2320000.0\t588592.0\ta\t0", lines[2]);
        Uri attached = mail(list).getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached stream points at the same file that was written.
        assertEquals(txt.getPath(), attached.getPath());
    }

    // Job 15
    @Test
    public void exportKmlAndGpxTogether() throws IOException {
        point("21.0", "105.0", "2320000.0", "a", 0);
        point("21.1", "105.1", "2330000.0", "b", 1);
        Point_data list = openProject(0);
        longPress(list, 0, R.id.sentkmlgpx);

        Intent mail = mail(list);
        // Both files go in one ACTION_SEND_MULTIPLE, KML first and then GPX.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(exported(".kml").getPath(), files.get(0).getPath());
        assertEquals(exported(".gpx").getPath(), files.get(1).getPath());
        String kml = read(exported(".kml")), gpx = read(exported(".gpx"));
        // KML writes coordinates as lon,lat and GPX as lat and lon attributes; neither may contain
        // project 1's point.
        assertTrue(kml.contains("<coordinates>105.0,21.0</coordinates>") && !kml.contains("105.1"));
        assertTrue(gpx.contains("<wpt lat=\"21.0\" lon=\"105.0\">") && !gpx.contains("21.1"));
    }

    // Job 16
    @Test
    public void deleteOnePointThenAllOfTheList() {
        point("21.0", "105.0", "2320000.0", "a", 0);
        point("21.1", "105.1", "2330000.0", "b", 0);
        point("21.2", "105.2", "2340000.0", "c", 1);
        Point_data list = openProject(0);

        // Deleting row 0 removes "a" and leaves "b" after the positive answer.
        longPress(list, 0, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("b;", notes(list));
        assertEquals(list.getString(R.string.data_xoa1diem_thongbao), ShadowToast.getTextOfLatestToast());

        // Delete all clears only this project's points; "c" in project 1 remains, so one row is
        // left.
        longPress(list, 0, R.id.deleteall);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", notes(list));
        assertEquals(1, db.getPointCount());
    }

    // Job 17
    @Test
    public void importGpxStoresBothWaypointsAndRefusesOtherFiles() throws IOException {
        File gpx = new File(Environment.getExternalStorageDirectory(), "way.gpx");
        // Two waypoints imported into project row 1 must get X and Y computed from lat and lon,
        // and the second keeps lon as the text "106.1".
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\">"
                + "<wpt lat=\"21.0285\" lon=\"105.8542\"><ele>0</ele><name>1</name></wpt>"
                + "<wpt lat=\"20.5\" lon=\"106.1\"><ele>0</ele><name>2</name></wpt></gpx>").getBytes(StandardCharsets.UTF_8));
        Point_data list = openProject(1);
        importFile(list, gpx);

        ArrayList<PointRecord> stored = db.getPointsByProject(1);
        assertEquals(2, stored.size());
        assertEquals(2326345.097, Double.parseDouble(stored.get(0).getX()), 0.001);
        assertEquals(588591.944, Double.parseDouble(stored.get(0).getY()), 0.001);
        assertEquals("106.1", stored.get(1).getLongitude());

        File txt = new File(Environment.getExternalStorageDirectory(), "way.txt");
        // A non-GPX file is refused with the phai_chon_file_gpx toast and adds nothing to the two
        // rows.
        Files.write(txt.toPath(), "21 105".getBytes(StandardCharsets.UTF_8));
        importFile(list, txt);
        assertEquals(list.getString(R.string.phai_chon_file_gpx), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getPointCount());
    }

    /**
     * The import menu starts a picker for a result; the reply carries the file Uri, and the
     * positive answer to the dialog that follows goes on with the import.
     */
    private void importFile(Point_data list, File file) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    // Issue 18, finds 1 and 12: a save opens the next screen once, also when started without extras
    @Test
    public void saveOpensOnlyTheNextScreenAlsoWithoutExtras() {
        Add_point add = openAdd(0);
        // A save starts Point_data once and nothing after it, and the same holds when Add_point
        // was started with a null intent.
        save(add);
        assertEquals(Point_data.class.getName(), next(add).getComponent().getClassName());
        assertNull(next(add));
        add = open(Add_point.class, null);
        save(add);
        assertEquals(Point_data.class.getName(), next(add).getComponent().getClassName());
    }

    // Issue 18, finds 22 and 36: X, Y with decimals convert back, and the height stays a height
    @Test
    public void gridToGeographicTakesDecimalsAndKeepsHeight() {
        Add_point add = openAdd(0);
        // A height of 12.5 must survive a round trip through VN2000 and back to WGS84, and must be
        // stored unchanged when saving from the VN2000 view.
        type(add, R.id.edt_h_tool, "12.5");
        add.findViewById(R.id.rbt_VN2000).performClick();
        add.findViewById(R.id.rbt_WGS84).performClick();
        assertEquals(21.0285, number(add, R.id.edt_B), 1e-5);
        assertEquals(12.5, number(add, R.id.edt_h_tool), 0);
        add.findViewById(R.id.rbt_VN2000).performClick();
        save(add);
        assertEquals(12.5, Double.parseDouble(db.getPoint(1).getHeight()), 0);
    }

    // Issue 18, find 27: a lone sign or dot is refused like an empty field
    @Test
    public void loneSignOrDotIsRefusedOnSave() {
        Add_point add = openAdd(0);
        // "-" as the height, and later "." as X in the VN2000 view, are refused as empty input, so
        // no row is ever stored.
        type(add, R.id.edt_h_tool, "-");
        save(add);
        add.findViewById(R.id.rbt_VN2000).performClick();
        type(add, R.id.edt_X_tool, ".");
        save(add);
        assertEquals(add.getString(R.string.add_khongduocrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getPointCount());
    }
}
