/*
 * Suggests place names while the user types. Each text change calls searchLocation, which asks the
 * platform Geocoder for up to five matches, keeps their first address lines in suggestions, and
 * attaches a new dropdown adapter over them. The watcher then toasts those lines. If no geocoder
 * is available or the lookup throws, a toast is shown and the earlier suggestions stay.
 */
package cynodex.toadovn;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class get_location extends AppCompatActivity {

    AutoCompleteTextView locationInput;
    Button searchButton;

    List<Address> addresses;
    /**
     * The address lines of the last lookup; each lookup replaces the array, and the adapter wraps
     * it.
     */
    String[] suggestions = new String[0];

    public void searchLocation(String query) {

        // A null or empty query does nothing, leaving the previous suggestions in place.
        if (query != null && !query.equals("")){
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            if(Geocoder.isPresent()) {
                try {
                    // Asks for at most 5 addresses. The call blocks and runs on every text
                    // change.
                    addresses = geocoder.getFromLocationName(query, 5);
                    suggestions = new String[addresses.size()];
                    for (int i = 0; i < addresses.size(); i++){
                        suggestions[i] = addresses.get(i).getAddressLine(0);
                    }
                    // An adapter filters the copy it took when it first filtered, so a fresh one
                    // shows these results.
                    locationInput.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, suggestions));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Kh\u00f4ng co\u0301 k\u00ea\u0301t n\u00f4\u0301i ma\u0323ng", Toast.LENGTH_LONG).show();
                }
            } else {
                // Same message as the exception branch above.
                Toast.makeText(this, "Kh\u00f4ng co\u0301 k\u00ea\u0301t n\u00f4\u0301i ma\u0323ng", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);

        locationInput = findViewById(R.id.auto_diadiem);
        searchButton = findViewById(R.id.btn_timdiadiem);

        locationInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchLocation(s.toString());
                // Shows the suggestions array as it stands after the call, one per line; when the
                // lookup did not run, these are the previous results.
                Toast.makeText(get_location.this, TextUtils.join("\n", suggestions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts over the empty array, so nothing is suggested before the first lookup.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item,
                suggestions);
        // The dropdown appears only from 3 characters, though the lookup runs on every change.
        locationInput.setThreshold(3);
        locationInput.setAdapter(adapter);
    }

    
}
