/*
 * Edits the coordinate-transformation parameters and shares them with other screens through public
 * static fields. onCreate clears MyPreferenceFragment.initialMode, reads the "soul" extra and
 * loads stored record 1 into the statics. On back, if the fragment has set initialMode to 1,
 * saveSettings builds a forward record and an inverse record from the fragment's static values and
 * replaces the stored parameters. navigateBack then opens MapsActivity or Tools according to
 * soulMode.
 */
package cynodex.toadovn;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;

public class MyPreferenceActivity extends PreferenceActivity {
	//from preference
	public static Double deltaX;
	public static Double deltaY;
	public static Double deltaZ;
	/**
	 * Loaded from value1 of the first stored record; the other doubles come from value2 to value10
	 * in the order of loadSettingsFromStore.
	 */
	public static Double semiMajorAxis;
	public static Double semiMinorAxis;
	public static Double centralMeridian;
	public static Double rotationX;
	public static Double rotationY;
	public static Double rotationZ;
	public static Double scaleFactor;
	/**
	 * Parsed from value11, which saveSettings writes as "3" or "6".
	 */
	public static Integer zoneWidth;
	/**
	 * String forms of the ellipsoid and L0 list positions; saveSettings refreshes both before
	 * writing.
	 */
	public static CharSequence ellipsoidIndex;
	public static CharSequence l0Index;
	//Variable
	public String appName;
	/**
	 * 1 returns to MapsActivity and 2 to Tools. It is set only when the launching intent carries
	 * extras.
	 */
	Integer soulMode ;
	// Detect where is Initial: map hay tool?
	public void navigateBack()
	{
		// Any other mode value starts nothing and leaves this screen open.
		if (soulMode == 1) {
			//Transfer to the main activity
			Intent myIntent = new Intent(MyPreferenceActivity.this, MapsActivity.class);
			MyPreferenceActivity.this.startActivity(myIntent);
			finish();
		}
		if (soulMode == 2)
		{
			//Transfer to the tools activity
			Intent myIntent = new Intent(MyPreferenceActivity.this, Tools.class);
			MyPreferenceActivity.this.startActivity(myIntent);
			finish();
		}
	}
	public void loadSettingsFromStore()
	{
		ArrayList<ParameterRecord> list = new ArrayList<>();
		ParameterDbHelper parDB = new ParameterDbHelper(this);
		// Record 1 is the one saveSettings writes first (the forward set). list.get(0) needs it to
		// exist, and each parse throws NumberFormatException on text that is not a number.
		list = parDB.getParameterAt(1);
		ParameterRecord s = list.get(0);

		semiMajorAxis = Double.parseDouble(s.value1);
		semiMinorAxis = Double.parseDouble(s.value2);
		centralMeridian = Double.parseDouble(s.value3);
		deltaX = Double.parseDouble(s.value4);
		deltaY = Double.parseDouble(s.value5);
		deltaZ = Double.parseDouble(s.value6);
		rotationX = Double.parseDouble(s.value7);
		rotationY = Double.parseDouble(s.value8);
		rotationZ = Double.parseDouble(s.value9);
		scaleFactor =  Double.parseDouble(s.value10);
		//from preference
		zoneWidth = Integer.parseInt(s.value11) ;
		//from preference
		ellipsoidIndex = String.valueOf(s.intValue2);
		l0Index = String.valueOf(s.intValue1);
	}
	/**
	 * Ellipsoid ids outside 1 to 8 keep the defaults, which equal case 8. Every text value is
	 * parsed before clearParameters runs, so a blank or non-numeric field throws first and the
	 * stored rows stay as they were.
	 */
	public void saveSettings()
	{
		ParameterDbHelper parDB = new ParameterDbHelper(this);
		String forwardAElipsoid = "6378137";
		String forwardBElipsoid = "6356752.3";
		switch (MyPreferenceFragment.elipsoidId) {
			case 1:
				forwardAElipsoid = "6377397";
				forwardBElipsoid = "6356079";
				break;
			case 2:
				forwardAElipsoid = "6378206";
				forwardBElipsoid = "6356584";
				break;
			case 3:
				forwardAElipsoid = "6378249";
				forwardBElipsoid = "6356515";
				break;
			case 4:
				forwardAElipsoid = "6377276";
				forwardBElipsoid = "6356075";
				break;
			case 5:
				forwardAElipsoid = "6378388";
				forwardBElipsoid = "6356912";
				break;
			case 6:
				forwardAElipsoid = "6378245";
				forwardBElipsoid = "6356863";
				break;
			case 7:
				forwardAElipsoid = "6378145";
				forwardBElipsoid = "6356760";
				break;
			case 8:
				forwardAElipsoid = "6378137";
				forwardBElipsoid = "6356752.3";
				break;
		}
		// Outside 1..63 (position 0 means typed by hand) the stored L0, loaded into centralMeridian,
		// stays; the list value there is a position, not a meridian.
		String l0 = String.valueOf(centralMeridian);
		switch (MyPreferenceFragment.l0Index) {
			case  1: l0 = "104.75";break;
			case  2: l0 = "107.75";break;
			case  3: l0 = "107";break;
			case  4: l0 = "106.5";break;
			case  5: l0 = "105";break;
			case  6: l0 = "105.5";break;
			case  7: l0 = "105.75";break;
			case  8: l0 = "108.25";break;
			case  9: l0 = "105.75";break;
			case  10: l0 = "106.25";break;
			case  11: l0 = "108.5";break;
			case  12: l0 = "104.5";break;
			case  13: l0 = "105";break;
			case  14: l0 = "105.75";break;
			case  15: l0 = "107.75";break;
			case  16: l0 = "108.5";break;
			case  17: l0 = "108.5";break;
			case  18: l0 = "103";break;
			case  19: l0 = "107.75";break;
			case  20: l0 = "105";break;
			case  21: l0 = "108.5";break;
			case  22: l0 = "105.5";break;
			case  23: l0 = "105";break;
			case  24: l0 = "105";break;
			case  25: l0 = "105.5";break;
			case  26: l0 = "105.5";break;
			case  27: l0 = "105.75";break;
			case  28: l0 = "105";break;
			case  29: l0 = "106";break;
			case  30: l0 = "105.5";break;
			case  31: l0 = "108.25";break;
			case  32: l0 = "104.5";break;
			case  33: l0 = "107.5";break;
			case  34: l0 = "103";break;
			case  35: l0 = "107.75";break;
			case  36: l0 = "107.25";break;
			case  37: l0 = "104.75";break;
			case  38: l0 = "105.75";break;
			case  39: l0 = "105.5";break;
			case  40: l0 = "104.75";break;
			case  41: l0 = "105";break;
			case  42: l0 = "108.25";break;
			case  43: l0 = "104.75";break;
			case  44: l0 = "108.5";break;
			case  45: l0 = "106";break;
			case  46: l0 = "107.75";break;
			case  47: l0 = "108";break;
			case  48: l0 = "107.75";break;
			case  49: l0 = "106.25";break;
			case  50: l0 = "105.5";break;
			case  51: l0 = "104";break;
			case  52: l0 = "105.5";break;
			case  53: l0 = "105.5";break;
			case  54: l0 = "106.5";break;
			case  55: l0 = "105";break;
			case  56: l0 = "107";break;
			case  57: l0 = "105.75";break;
			case  58: l0 = "105.75";break;
			case  59: l0 = "105.5";break;
			case  60: l0 = "106";break;
			case  61: l0 = "105.5";break;
			case  62: l0 = "105";break;
			case  63: l0 = "104.75";break;
		}
		String x0 = MyPreferenceFragment.x0Text ;
		String y0 = MyPreferenceFragment.y0Text ;
		String z0 = MyPreferenceFragment.z0Text ;
		String w0 = MyPreferenceFragment.w0Text ;
		String k0 = MyPreferenceFragment.k0Text ;
		String e0 = MyPreferenceFragment.e0Text ;
		String k = MyPreferenceFragment.kText ;
		// the inverse transformation uses negated shifts/rotations and the reciprocal scale
		double in_model = -1.;
		// Example: x0 "12.5" becomes "-12.5", and k "2" becomes inv_k "0.5".
		String inv_x0 = String.valueOf(in_model * Double.parseDouble(x0));
		String inv_y0 = String.valueOf(in_model * Double.parseDouble(y0));
		String inv_z0 = String.valueOf(in_model * Double.parseDouble(z0));
		String inv_w0 = String.valueOf(in_model * Double.parseDouble(w0));
		String inv_k0 = String.valueOf(in_model * Double.parseDouble(k0));
		String inv_e0 = String.valueOf(in_model * Double.parseDouble(e0));
		String inv_k =  String.valueOf( 1 / Double.parseDouble(k));
		// muichieuValue "2" gives a zone width of "6"; "1" or any other value gives "3".
		String width = "3";
		switch ( MyPreferenceFragment.muichieuValue ) {
			case "1" : width = "3" ;break;
			case "2" : width = "6" ;break;
		}
		ellipsoidIndex = String.valueOf(MyPreferenceFragment.elipsoidId);
		l0Index = String.valueOf(MyPreferenceFragment.l0Index);
		ParameterRecord forwardRecord = new ParameterRecord(forwardAElipsoid, forwardBElipsoid, l0, x0, y0, z0, w0, k0, e0, k, width, MyPreferenceFragment.l0Index, MyPreferenceFragment.elipsoidId);
		ParameterRecord inverseRecord = new ParameterRecord(forwardAElipsoid, forwardBElipsoid, l0,inv_x0, inv_y0, inv_z0, inv_w0, inv_k0, inv_e0, inv_k, width,MyPreferenceFragment.l0Index, MyPreferenceFragment.elipsoidId);
		// Old rows are cleared, then the forward record is written before the inverse one;
		// loadSettingsFromStore reads the forward one back.
		parDB.clearParameters();
		parDB.saveParameter(forwardRecord);
		parDB.saveParameter(inverseRecord);
		parDB.close();
		Toast.makeText(this, "Update Setting", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		// Any fragment name other than MyPreferenceFragment is refused.
		if (MyPreferenceFragment.class.getName().equals(fragmentName))
			return true;
		return false;
	}
	@Override
	public void onBuildHeaders(List<Header> target)
	{
		// The headers resource lists the fragments this screen can show.
		loadHeadersFromResource(R.xml.headers_preference, target);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set back to 1 when the parameter fragment binds its fields, which may happen inside
		// super.onCreate.
		MyPreferenceFragment.initialMode = 0;
		super.onCreate(savedInstanceState);
		appName = this.getResources().getString(R.string.app_name);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Defaults to 1 when extras exist but hold no "soul" entry.
			soulMode = extras.getInt("soul", 1);
		}
		// Runs after super.onCreate, so the statics hold the stored values once the screen is
		// built.
		loadSettingsFromStore();
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
			// Settings are saved only when the fragment reports initialMode 1. Navigation back
			// happens either way, unless a field is empty or not a number: then the screen stays
			// with a toast. Returning true stops the default back handling.
			if (MyPreferenceFragment.initialMode == 1) {
				try {
					saveSettings();
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			else{
				// Shown when the fragment never set initialMode to 1; nothing is saved.
				Toast.makeText(this, "shit", Toast.LENGTH_SHORT).show();
			}
			// Detect where is Initial: map hay tool?
			navigateBack();
	        return true;
	    }
	 	
	    return super.onKeyDown(keyCode, event);
	 }
}
