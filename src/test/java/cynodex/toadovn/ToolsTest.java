/*
 * Robolectric tests for the Tools screen: conversion between WGS84 and VN2000, between the 3do and
 * 6do grids and between HN72 and VN2000, plus the saved point list and its context-menu actions.
 * Before each test the map is created so the two parameter records exist, then a fresh Tools is
 * set up and kept in t. A conversion fires when the target radio button is clicked and reads the
 * boxes of the source system. An empty source box raises a toast and keeps the old selection. List
 * actions start with a long-click and a context item, then end in either a chooser intent or a yes
 * dialog.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import unnamed.SerializableRecord;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The Tools screen under test, rebuilt before every test and replaced inside
     * inverseUsesItsOwnZoneWidth.
     */
    private Tools t;

    @Before
    public void open() {
        // Permissions are granted up front, storage included, since the export tests write files
        // to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MapsActivity.layerMode = 1;
        // MapsActivity seeds the two parameter records on its first start.
        Robolectric.buildActivity(MapsActivity.class).create();
        // setup runs the full start, so the screen loads the records the map just seeded.
        t = Robolectric.buildActivity(Tools.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses a box as a double, so a box holding anything but a number throws and fails the test.
     */
    private static double num(TextView v) {
        return Double.parseDouble(v.getText().toString());
    }

    /** Types as a user can: only into a box that is open. */
    private static void type(TextView box, String text) {
        // A disabled box fails here, so the tests prove which boxes the screen leaves open.
        assertTrue(box.isEnabled());
        box.setText(text);
    }

    private String toast(int res) {
        return t.getString(res);
    }

    /**
     * Adds a point at the given latitude, with longitude 105.8542 and height 0.
     */
    private void addPoint(String b) {
        t.edtB.setText(b);
        t.edtL.setText("105.8542");
        t.edtH.setText("0");
        t.btnAdd.performClick();
    }

    /**
     * Long-clicks a row to target it, picks a share item, checks that a chooser was started, and
     * returns the intent wrapped inside it.
     */
    private Intent chosen(int menuId, int row) {
        t.listView.getOnItemLongClickListener().onItemLongClick(t.listView, null, row, row);
        assertTrue(t.onContextItemSelected(new RoboMenuItem(menuId)));
        idle();
        Intent chooser = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Targets a row the same way as chosen, for items that ask first, and confirms their dialog.
     */
    private void yes(int menuId, int row) {
        t.listView.getOnItemLongClickListener().onItemLongClick(t.listView, null, row, row);
        t.onContextItemSelected(new RoboMenuItem(menuId));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Checks that an exported file sits in the app-name folder of external storage, and returns
     * its text read as UTF-8.
     */
    private String read(Uri uri) throws Exception {
        File f = new File(uri.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), t.getString(R.string.app_name)), f.getParentFile());
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Job 1. */
    @Test
    public void wgs84ToVn2000AndBack() {
        // With the latitude empty, the switch to VN2000 is refused: a toast shows and WGS84 stays
        // checked.
        t.edtB.setText("");
        t.rbtVn2000.performClick();
        idle();
        assertEquals(toast(R.string.add_khongduocrong), ShadowToast.getTextOfLatestToast());
        assertTrue(t.rbtWgs84.isChecked());
        assertFalse(t.rbtVn2000.isChecked());

        type(t.edtB, "21.0285");
        type(t.edtL, "105.8542");
        type(t.edtH, "10");
        // The height is carried over unchanged, and 21.0285, 105.8542 converts to X 2326345.097
        // and Y 588591.944.
        t.rbtVn2000.performClick();
        assertEquals("10", t.edtH.getText().toString());
        assertEquals(2326345.097, num(t.edtX), 1e-3);
        assertEquals(588591.944, num(t.edtY), 1e-3);
        // A second point, typed into the boxes left open, converts the other way.
        type(t.edtX, "1192296.809");
        type(t.edtY, "685836.527");
        // Switching back reads the VN2000 boxes and overwrites B and L.
        t.rbtWgs84.performClick();
        assertEquals(10.7769, num(t.edtB), 1e-6);
        assertEquals(106.7009, num(t.edtL), 1e-6);
        type(t.edtB, "21.0285");
        type(t.edtL, "105.8542");
        t.rbtVn2000.performClick();
        assertEquals(2326345.097, num(t.edtX), 1e-3);
        assertEquals(588591.944, num(t.edtY), 1e-3);

        // An empty X refuses the switch back and keeps VN2000 checked.
        type(t.edtX, "");
        t.rbtWgs84.performClick();
        idle();
        assertEquals(toast(R.string.add_khongduocrong), ShadowToast.getTextOfLatestToast());
        assertTrue(t.rbtVn2000.isChecked());
    }

    /** Job 1: VN2000 -> WGS84 takes the zone width of the inverse record, not the forward one. */
    @Test
    public void inverseUsesItsOwnZoneWidth() {
        ParameterDbHelper db = new ParameterDbHelper(t);
        ParameterRecord fwd = db.getParameterAt(1).get(0), inv = db.getParameterAt(2).get(0);
        // Only the forward record's zone width is set to 6. Both records are saved back in
        // forward-then-inverse order, and a new Tools is built so it loads them.
        fwd.setValue11("6");
        db.clearParameters();
        db.saveParameter(fwd);
        db.saveParameter(inv);
        t = Robolectric.buildActivity(Tools.class).setup().get();
        t.edtX.setText("2326345.097");
        t.edtY.setText("588591.944");
        t.rbtWgs84.performClick();
        // The result still matches the original latitude, which holds only if the inverse
        // conversion reads the width from its own record.
        assertEquals(21.0285, num(t.edtB), 1e-7);
    }

    /** Job 2. */
    @Test
    public void keptPointJoinsListAndEmptyFieldStoresNothing() {
        addPoint("21.0285");
        // An empty height stops the second add with a toast, so the count stays at 1.
        t.edtH.setText("");
        t.btnAdd.performClick();
        idle();
        assertEquals(toast(R.string.add_khongduocrong), ShadowToast.getTextOfLatestToast());
        assertEquals(1, t.pointDb.getPointCount());
        // Rows are laid out so getChildAt(0) returns the first point, whose X and Y were converted
        // when it was added.
        shadowOf(t.listView).populateItems();
        View row = t.listView.getChildAt(0);
        assertEquals(2326345.097, num((TextView) row.findViewById(R.id.txtv_tool_X)), 1e-3);
        assertEquals(588591.944, num((TextView) row.findViewById(R.id.txtv_tool_Y)), 1e-3);
    }

    /** Job 3: view on the map, mail one point. */
    @Test
    public void listRowViewsOnMapAndMailsPoint() {
        addPoint("21.0285");
        // The mail text begins with B, L and h lines, each ended by CRLF.
        assertTrue(chosen(R.id.sent_tool, 0).getStringExtra(Intent.EXTRA_TEXT).startsWith("B = 21.0285\r\nL = 105.8542\r\nh = 0\r\n"));

        t.listView.getOnItemLongClickListener().onItemLongClick(t.listView, null, 0, 0);
        // Viewing on the map finishes Tools and starts the map with the point, shown as one marker
        // with the camera centred on it.
        t.onContextItemSelected(new RoboMenuItem(R.id.view_tool));
        assertTrue(t.isFinishing());
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, map.googleMap.getMarkers().size());
        assertEquals(21.0285, map.googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(105.8542, map.googleMap.getCameraPosition().target.longitude, 1e-9);
    }

    /** Job 3: export as .kml and .gpx, and as .txt. */
    @Test
    public void listExportsKmlGpxAndTxtToMail() throws Exception {
        addPoint("21.0285");
        // The .kml and .gpx files come as two attached streams: KML writes longitude before
        // latitude, and GPX writes the point as attributes with an ele child.
        Intent send = chosen(R.id.sentkmlgpx_tool, 0);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(read(files.get(0)).contains("<coordinates>105.8542,21.0285</coordinates>"));
        assertTrue(read(files.get(1)).contains("<wpt lat=\"21.0285\" lon=\"105.8542\">\r\n <ele>0</ele>"));

        // The .txt file is a single stream holding a tab-separated row that starts with the point
        // number 1.
        send = chosen(R.id.senttxt_tool, 0);
        assertTrue(read((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).contains("\r\n1\t21.0285\t105.8542\t0\t2326345.09"));
    }

    /** Job 3: delete one, delete all, each after "yes". */
    @Test
    public void listDeletesOneThenAllAfterYes() {
        addPoint("21.0285");
        addPoint("21.5");
        // Deleting row 0 after yes removes the first point and leaves 21.5.
        yes(R.id.delete_tool, 0);
        assertEquals(toast(R.string.data_xoa1diem_thongbao), ShadowToast.getTextOfLatestToast());
        assertEquals(1, t.listView.getAdapter().getCount());
        assertEquals("21.5", ((SerializableRecord) t.listView.getAdapter().getItem(0)).getLatitude());
        // Delete-all empties both the list and the point store.
        yes(R.id.deleteall_tool, 0);
        assertEquals(0, t.listView.getAdapter().getCount());
        assertEquals(0, t.pointDb.getPointCount());
    }

    /** Job 4. */
    @Test
    public void zone3To6AndBack() {
        // 2000000, 600000 in the 3do grid gives 1999399.94, 599970.00 in 6do, and switching back
        // restores the typed values.
        type(t.edtX3do, "2000000");
        type(t.edtY3do, "600000");
        t.rbt6do.performClick();
        assertEquals(1999399.94, num(t.edtX6do), 0.005);
        assertEquals(599970.00, num(t.edtY6do), 0.005);
        t.rbt3do.performClick();
        assertEquals(2000000, num(t.edtX3do), 1e-6);
        assertEquals(600000, num(t.edtY3do), 1e-6);
        // Further points, typed into the boxes left open, convert each way.
        type(t.edtX3do, "1000000");
        t.rbt6do.performClick();
        assertEquals(999699.97, num(t.edtX6do), 0.005);
        // The 6do boxes stay open after the earlier switch. Converting this point back returns the
        // first point within 0.01 and leaves the source text as typed.
        type(t.edtX6do, "1999399.94");
        type(t.edtY6do, "599970");
        t.rbt3do.performClick();
        assertEquals(2000000, num(t.edtX3do), 0.01);
        assertEquals(600000, num(t.edtY3do), 0.01);
        assertEquals("1999399.94", t.edtX6do.getText().toString());

        // An empty source box refuses the switch with a toast and leaves the 6do values as they
        // were.
        type(t.edtX3do, "");
        t.rbt6do.performClick();
        idle();
        assertEquals(toast(R.string.add_khongduocrong_tool), ShadowToast.getTextOfLatestToast());
        assertEquals(1999399.94, num(t.edtX6do), 0.005);
    }

    /** Job 5. */
    @Test
    public void hn72AndVn2000BothWays() {
        t.spnMeridian.setSelection(62); // Vĩnh Phúc
        idle();
        // The chosen meridian fills both the new and the old meridian boxes.
        assertEquals("105", t.edtNewMeridian.getText().toString());
        assertEquals("105", t.edtOldMeridian.getText().toString());

        // An empty HN72 X refuses the switch to VN2000 with a toast.
        t.edtXHn72.setText("");
        t.rbtVn2000Hn72.performClick();
        idle();
        assertEquals(toast(R.string.add_khongduocrong_tool), ShadowToast.getTextOfLatestToast());

        t.edtXVn2000.setText("2326345.10");
        t.edtYVn2000.setText("588591.94");
        // A round trip from VN2000 to HN72 and back returns the input within 1e-3.
        t.rbtHn72.performClick();
        assertEquals(2326511.3, num(t.edtXHn72), 0.05);
        assertEquals(588798.6, num(t.edtYHn72), 0.05);
        t.rbtVn2000Hn72.performClick();
        assertEquals(2326345.10, num(t.edtXVn2000), 1e-3);
        assertEquals(588591.94, num(t.edtYVn2000), 1e-3);
    }

    /** Job 6. */
    @Test
    public void settingsOpensMain2ToldFromTools() {
        // The settings item is handled: it finishes Tools and starts Main2Activity.
        assertTrue(t.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting_tool)));
        assertTrue(t.isFinishing());
        Intent open = shadowOf(t).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), open.getComponent().getClassName());
        Main2Activity settings = Robolectric.buildActivity(Main2Activity.class, open).setup().get();
        // Answering no to the save dialog returns to Tools, because settings were opened from
        // there.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Tools.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
