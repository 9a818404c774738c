/*
 * Shows one of two preference screens, picked by the "header" fragment argument. For the first
 * screen, it seeds the list preferences from static values in MyPreferenceActivity and copies
 * every preference value into public static fields that other code can read. bindPreferences runs
 * once at creation and fills the summaries and fields. After that, while the fragment is resumed,
 * the change listener refreshes only the summary and field for the key that changed. Because the
 * fields are static, all instances share them, and they keep their last values after the fragment
 * is gone.
 */
package cynodex.toadovn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

public class MyPreferenceFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static Integer initialMode = 1;
    ListPreference muichieuPref, elipsoidPref, l0Pref;
    EditTextPreference x0Pref, y0Pref, z0Pref, w0Pref, k0Pref, e0Pref, kPref;
    public static String muichieuValue, x0Text, y0Text, z0Text, w0Text, k0Text, e0Text, kText;
    public static Integer elipsoidId, l0Index;
    public static Double l0Value;

    private void bindPreferences() {
        muichieuPref = (ListPreference) findPreference("muichieu_pre");
        // A zone width of 3 selects value "1" and 6 selects "2"; any other width leaves the stored
        // selection as it was.
        switch (MyPreferenceActivity.zoneWidth) {
            case 3:
                muichieuPref.setValue("1");
                break;
            case 6:
                muichieuPref.setValue("2");
                break;
        }
        muichieuPref.setSummary(muichieuPref.getEntry());
        // Replaces the summary with the entry label plus the raw value on a second line, and
        // copies that value into muichieuValue.
        updateMuichieuSummary();

        elipsoidPref = (ListPreference) findPreference("Elipsoid_pre");
        // The index is written as its decimal string, so it only selects an entry when it equals
        // one of the list's entry values.
        elipsoidPref.setValue(String.valueOf(MyPreferenceActivity.ellipsoidIndex));
        updateElipsoidSummary();

        l0Pref = (ListPreference) findPreference("L0_pre");
        l0Pref.setValue(String.valueOf(MyPreferenceActivity.l0Index));
        updateL0Summary();

        x0Pref = (EditTextPreference) findPreference("x0");
        // String.valueOf turns a missing text (null) into the four-character string "null" rather
        // than leaving the field null.
        x0Text = String.valueOf(x0Pref.getText());

        y0Pref = (EditTextPreference) findPreference("y0");
        y0Text = String.valueOf(y0Pref.getText());

        z0Pref = (EditTextPreference) findPreference("z0");
        z0Text = String.valueOf(z0Pref.getText());

        w0Pref = (EditTextPreference) findPreference("w0");
        w0Text = String.valueOf(w0Pref.getText());

        k0Pref = (EditTextPreference) findPreference("k0");
        k0Text = String.valueOf(k0Pref.getText());

        e0Pref = (EditTextPreference) findPreference("e0");
        e0Text = String.valueOf(e0Pref.getText());

        kPref = (EditTextPreference) findPreference("k");
        kText = String.valueOf(kPref.getText());

        updateEditSummaries();
        initialMode = 1;
    }

    private void updateMuichieuSummary() {
        muichieuPref = (ListPreference) findPreference("muichieu_pre");
        muichieuPref.setSummary(muichieuPref.getEntry() + "\n" + muichieuPref.getValue());
        muichieuValue = muichieuPref.getValue();

    }

    private void updateElipsoidSummary() {
        elipsoidPref = (ListPreference) findPreference("Elipsoid_pre");
        elipsoidPref.setSummary(elipsoidPref.getEntry() + "\n" + elipsoidPref.getValue());
        // Integer.parseInt throws NumberFormatException when nothing is selected (null) or the
        // value is not an integer.
        elipsoidId = Integer.parseInt(elipsoidPref.getValue());
    }

    private void updateL0Summary() {
        l0Pref = (ListPreference) findPreference("L0_pre");
        l0Pref.setSummary(l0Pref.getEntry() + "\n" + l0Pref.getValue());

        // l0Value is the numeric value, while l0Index is its position in the entry-values array,
        // or -1 if absent; e.g. a value listed third gives index 2.
        l0Value = Double.parseDouble(l0Pref.getValue());
        l0Index = l0Pref.findIndexOfValue(l0Pref.getValue());
    }

    /**
     * The seven text preference fields must already be looked up by bindPreferences, or these
     * calls dereference null.
     */
    private void updateEditSummaries() {
        String x0 = x0Pref.getText();
        x0Pref.setSummary(x0);
        x0Text = String.valueOf(x0);

        String y0 = y0Pref.getText();
        y0Pref.setSummary(y0);
        y0Text = String.valueOf(y0);

        String z0 = z0Pref.getText();
        z0Pref.setSummary(z0);
        z0Text = String.valueOf(z0);

        String w0 = w0Pref.getText();
        w0Pref.setSummary(w0);
        w0Text = String.valueOf(w0);

        String k0 = k0Pref.getText();
        k0Pref.setSummary(k0);
        k0Text = String.valueOf(k0);

        String e0 = e0Pref.getText();
        e0Pref.setSummary(e0);
        e0Text = String.valueOf(e0);

        String k = kPref.getText();
        kPref.setSummary(k);
        kText = String.valueOf(k);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only "one" binds values and summaries; "two" loads its screen without touching the
        // static fields, and a missing "header" makes the switch throw.
        switch (getArguments().getString("header")) {
            case "one":
                addPreferencesFromResource(R.xml.fragment_preference_1);
                bindPreferences();
                break;
            case "two":
                addPreferencesFromResource(R.xml.fragment_preference_2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the listener is active only while the fragment is in the
        // foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any of the seven text keys rewrites all seven summaries and fields together.
        switch (key) {
            case "muichieu_pre":
                updateMuichieuSummary();
                break;
            case "Elipsoid_pre":
                updateElipsoidSummary();
                break;
            case "L0_pre":
                updateL0Summary();
                break;
            case "x0":
            case "y0":
            case "z0":
            case "w0":
            case "k0":
            case "e0":
            case "k":
                updateEditSummaries();
            default:
                break;
        }
    }
}
