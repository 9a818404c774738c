/*
 * Robolectric tests for the parameter settings screens: Main2Activity opened from the map or from
 * Tools, MyPreferenceActivity with its two headers, and UserSettingActivity. Each test seeds or
 * reads the parameter records through ParameterDbHelper, with the forward record at position 1 and
 * the inverse one at position 2, then drives the screen and presses back. A confirmed save writes
 * both records: the inverse carries negated shift values and the reciprocal scale. Nothing is
 * written when a field is empty or not a number, or when the user answers no. The screen started
 * after back depends on where settings were opened from: the map, or Tools.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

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

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Drains the main looper so spinner selections, dialogs and toasts take effect before the
     * checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a forward and an inverse record as the settings screens do. */
    private static void store(String zone, int l0Index, int ellipsoid) {
        ParameterDbHelper db = new ParameterDbHelper(RuntimeEnvironment.getApplication());
        // Clearing first leaves exactly the two records saved below, read back at positions 1 and
        // 2.
        db.clearParameters();
        // Forward record: zone, l0Index and ellipsoid come from the caller, and the numeric
        // strings are the same for every test.
        db.saveParameter(new ParameterRecord("6378137", "6356752.3", "105.5", "191.90441429", "39.30318279", "111.45032835",
                "0.00928836", "-0.01975479", "0.00427372", "0.999999747093722", zone, l0Index, ellipsoid));
        // Inverse record: value4 to value9 are negated and value10 is the reciprocal, 1 /
        // 0.999999747093722 ≈ 1.000000252906342.
        db.saveParameter(new ParameterRecord("6378137", "6356752.3", "105.5", "-191.90441429", "-39.30318279", "-111.45032835",
                "-0.00928836", "0.01975479", "-0.00427372", "1.000000252906342", zone, l0Index, ellipsoid));
    }

    /**
     * Presses back, which raises a save dialog, and answers that dialog with the given button.
     */
    private static void back(Activity a, int button) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void job1ParameterSettingsFromMapSaveForwardAndInverse() {
        // Opened through the map's settings item, so a confirmed back leads to the map.
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class, ScreensTest.fromMap(R.id.action_setting)).setup().get();
        idle();
        // The fields start filled from the records the map seeded, with axis a shown as a double,
        // "6378137.0".
        assertEquals("6378137.0", a.edta.getText().toString());
        assertEquals("191.90441429", a.edt01.getText().toString());
        assertTrue(a.rbt3d.isChecked());

        // Spinner position 1 puts a fixed value in axis a and locks axis b; position 0 opens the
        // axis boxes again.
        a.spnElips.setSelection(1);
        idle();
        assertEquals("6377397", a.edta.getText().toString());
        assertFalse(a.edtb.isEnabled());
        a.spnElips.setSelection(0);
        idle();
        assertTrue(a.edta.isEnabled());
        // A chosen meridian fills its box and locks it against typing.
        a.spnKKT.setSelection(2);
        idle();
        assertEquals("107.75", a.edtKK.getText().toString());
        assertFalse(a.edtKK.isEnabled());

        // The menu item discards the typed 100, reloads the stored values (now shown without ".0")
        // and locks the fields; a second press unlocks them.
        a.edt01.setText("100");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_new_thingy));
        idle();
        assertEquals("191.90441429", a.edt01.getText().toString());
        assertEquals("6378137", a.edta.getText().toString());
        assertFalse(a.edt07.isEnabled());
        assertFalse(a.edta.isEnabled());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_new_thingy));
        assertTrue(a.edt07.isEnabled());

        // Yes on the back dialog saves: the forward record gets the meridian chosen above, zone
        // width 6 and the stored integers 2 and 8.
        a.rbt6d.setChecked(true);
        back(a, DialogInterface.BUTTON_POSITIVE);
        ParameterDbHelper db = new ParameterDbHelper(a);
        ParameterRecord fwd = db.getParameterAt(1).get(0), inv = db.getParameterAt(2).get(0);
        assertEquals("107.75", fwd.value3);
        assertEquals("6", fwd.value11);
        assertEquals(2, fwd.intValue1);
        assertEquals(8, fwd.intValue2);
        // The inverse is derived on save: x0 is negated, value8 flips from -0.01975479 to
        // 0.01975479, and the scale is inverted.
        assertEquals(-191.90441429, Double.parseDouble(inv.value4), 1e-9);
        assertEquals(0.01975479, Double.parseDouble(inv.value8), 1e-12);
        assertEquals(1 / 0.999999747093722, Double.parseDouble(inv.value10), 1e-15);
        assertEquals(MapsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void job1EmptyOrNonNumericFieldStaysUnsaved() {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class, ScreensTest.fromMap(R.id.action_setting)).setup().get();
        idle();
        // An empty meridian blocks the save, so the screen stays open after yes.
        a.edtKK.setText("");
        back(a, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        a.edtKK.setText("105.5");
        // A lone minus sign fails as a number too: a toast explains, and the stored record keeps
        // its seeded value.
        a.edt01.setText("-");
        back(a, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.add_khongduocrong_tool), ShadowToast.getTextOfLatestToast());
        assertEquals("191.90441429", new ParameterDbHelper(a).getParameterAt(1).get(0).value4);
    }

    @Test
    public void job1NoFromToolsLeavesParametersUnsaved() {
        // Reaching settings through Tools makes back return to Tools rather than the map.
        Tools tools = Robolectric.buildActivity(Tools.class, ScreensTest.fromMap(R.id.action_tool)).setup().get();
        idle();
        tools.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting_tool));
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        idle();
        a.edt01.setText("100");
        // No on the back dialog discards the typed 100 but still closes the screen.
        back(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("191.90441429", new ParameterDbHelper(a).getParameterAt(1).get(0).value4);
        assertEquals(Tools.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static MyPreferenceFragment open(MyPreferenceActivity a) {
        // The preference fragment is the only one added, so index 0 is it.
        return (MyPreferenceFragment) a.getFragmentManager().getFragments().get(0);
    }

    /**
     * Opens MyPreferenceActivity straight on the fragment for header "one", skipping the header
     * list.
     */
    private static MyPreferenceActivity headerOne() {
        Bundle args = new Bundle();
        args.putString("header", "one");
        // With soul set to 2, back from this screen starts Tools, as the summary test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPreferenceActivity.class).putExtra("soul", 2)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MyPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        MyPreferenceActivity a = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
        idle();
        return a;
    }

    @Test
    public void job2PreferenceSettingsShowSummariesAndSaveOnBack() {
        // Zone "6", L0 index 6 and ellipsoid 8 are seeded, so each list summary shows the matching
        // entry text, a newline, then the list value.
        store("6", 6, 8);
        MyPreferenceActivity a = headerOne();
        MyPreferenceFragment f = open(a);
        ListPreference zone = (ListPreference) f.findPreference("muichieu_pre");
        ListPreference ellipsoid = (ListPreference) f.findPreference("Elipsoid_pre");
        ListPreference l0 = (ListPreference) f.findPreference("L0_pre");
        assertEquals("Múi 6°\n2", zone.getSummary().toString());
        assertEquals("WGS 84\n8", ellipsoid.getSummary().toString());
        assertEquals("Bắc Ninh\n6", l0.getSummary().toString());
        assertEquals("191.90441429", f.findPreference("x0").getSummary().toString());
        assertEquals("0.999999747093722", f.findPreference("k").getSummary().toString());

        // New values update each summary at once, still as entry text followed by the value.
        zone.setValue("1");
        ellipsoid.setValue("1");
        l0.setValue("2");
        assertEquals("Múi 3°\n1", zone.getSummary().toString());
        assertEquals("Bessel 1841\n1", ellipsoid.getSummary().toString());
        assertEquals("Bà Rịa – Vũng Tàu\n2", l0.getSummary().toString());
        ((EditTextPreference) f.findPreference("x0")).setText("192.25");
        ((EditTextPreference) f.findPreference("k")).setText("1.0000003");
        assertEquals("192.25", f.findPreference("x0").getSummary().toString());

        // Back saves without a dialog. Ellipsoid value 1 sets axis a to 6377397, L0 value 2 gives
        // 107.75 and zone value 1 gives 3. x0 and k are stored as typed, and untouched fields keep
        // their seeded text.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ParameterDbHelper db = new ParameterDbHelper(a);
        ParameterRecord fwd = db.getParameterAt(1).get(0), inv = db.getParameterAt(2).get(0);
        assertEquals("6377397", fwd.value1);
        assertEquals("107.75", fwd.value3);
        assertEquals("3", fwd.value11);
        assertEquals("192.25", fwd.value4);
        assertEquals("1.0000003", fwd.value10);
        assertEquals("39.30318279", fwd.value5);
        // The inverse again negates x0 and inverts k, giving 1 / 1.0000003.
        assertEquals(-192.25, Double.parseDouble(inv.value4), 1e-9);
        assertEquals(1 / 1.0000003, Double.parseDouble(inv.value10), 1e-15);
        assertEquals(Tools.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void job2BackKeepsTypedCentralMeridian() {
        store("3", 0, 8); // L0 105.5 typed by hand ("Tự nhập", position 0)
        MyPreferenceActivity a = headerOne();
        // Back with L0 at index 0 keeps the meridian stored in the record instead of replacing it
        // from the list.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(105.5, Double.parseDouble(new ParameterDbHelper(a).getParameterAt(1).get(0).value3), 0);
    }

    @Test
    public void job2BackFromHeadersOrWithAnEmptyFieldSavesNothing() {
        store("6", 6, 3);
        // Without the fragment extras the header list shows. Back there finishes and writes
        // nothing, so intValue2 keeps the seeded 3.
        MyPreferenceActivity headers = Robolectric.buildActivity(MyPreferenceActivity.class, new Intent().putExtra("soul", 2)).setup().get();
        headers.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(headers.isFinishing());
        assertEquals(3, new ParameterDbHelper(headers).getParameterAt(1).get(0).intValue2);

        MyPreferenceActivity a = headerOne();
        ((EditTextPreference) open(a).findPreference("x0")).setText("");
        // An emptied x0 blocks the save and keeps the screen open, so the record keeps its seeded
        // value.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("191.90441429", new ParameterDbHelper(a).getParameterAt(1).get(0).value4);
    }

    @Test
    public void job2HeaderTwoOpensItsOwnScreen() {
        store("3", 0, 0);
        MyPreferenceActivity headers = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // populateItems lays out the header rows, so the click at position 1 has a row to hit.
        shadowOf(headers.getListView()).populateItems();
        headers.getListView().performItemClick(null, 1, 1);
        idle();
        // Header two opens the same fragment class with header "two", which loads no preferences.
        MyPreferenceFragment f = open(headers);
        assertEquals("two", f.getArguments().getString("header"));
        assertEquals(0, f.getPreferenceScreen().getPreferenceCount());
        assertNull(f.findPreference("x0"));
    }

    @Test
    public void job3UserSettingOpens() {
        UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertFalse(a.isFinishing());
    }
}
