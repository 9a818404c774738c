/*
 * Lets the user edit the ellipsoid axes, the central meridian, the zone width and seven datum
 * shift values, and stores them through ParameterDbHelper. onCreate fills the fields with built-in
 * numbers, then overwrites them with the stored record. The two spinners' listeners write preset
 * values into the axis and meridian fields and lock them. The back key opens a dialog: saving
 * writes a forward record and a reverse record with each shift negated and the scale inverted, and
 * either answer then hands off to the screen chosen by the soul extra. The menu item switches
 * between locked built-in shift values and free editing, with key holding the current state.
 */
package cynodex.toadovn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;

public class Main2Activity extends AppCompatActivity {

    /**
     * Spinner positions, last taken from the stored record or from the spinners; saveParameters
     * stores them so onCreate can select the same entries again.
     */
    int KKT_snum,Elip_snum;
    TextView txtvMC,txtvElip;
    RadioButton rbt3d,rbt6d;
    EditText edta,edtb,edtKK,edt01,edt02,edt03,edt04,edt05,edt06,edt07;
    Spinner spnElips,spnKKT;
    /**
     * Chooses the screen loadNewActivity opens (1 or 2); it stays null when the intent had no
     * extras.
     */
    Integer soul;
    public String app_name;
    /**
     * Kept from onCreateOptionsMenu so the menu handler can change the first item's icon; null
     * until the menu has been created.
     */
    private Menu menu;

    /**
     * State of the menu toggle: 0 means the next press locks the built-in shift values, and 1
     * means it unlocks them. It starts at 0, so the first press locks.
     */
    Integer key=0;
    public AdRequest adRequest;
    public AdView mBanner;

    /**
     * Both buttons leave through loadNewActivity; the positive one calls saveParameters first and
     * leaves only after a save. A field that is empty or not a number keeps the screen open with a
     * toast.
     */
    private void thoat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(app_name);
        builder.setMessage(R.string.main2_muonsave);
        builder.setIcon(R.drawable.ic_settings);
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // saveParameters parses every field before it clears the table, so an exception
                // here leaves the stored records as they were.
                try {
                    saveParameters();
                } catch (NumberFormatException e) {
                    Toast.makeText(Main2Activity.this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
                    return;
                }
                loadNewActivity();

            }
        });
        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadNewActivity();
            }
        });
        builder.create().show();
    }

    /**
     * Value 1 opens the map screen and value 2 the tools screen, each finishing this one; any
     * other non-null value leaves this screen open.
     */
    public void loadNewActivity() {
        if (soul==1) {
            startActivity(new Intent(Main2Activity.this,MapsActivity.class));
            finish();
        }
        if(soul==2){
            startActivity(new Intent(Main2Activity.this,Tools.class));
            finish();
        }
    }

     /**
      * Builds two records from the fields, one as typed and one for the reverse direction, then
      * replaces the table's contents with them. Any field Double.parseDouble rejects throws
      * NumberFormatException before the table is touched, and thoat catches it.
      */
     public void saveParameters(){
         ParameterDbHelper db = new ParameterDbHelper(this);
         String aSax_s=edta.getText().toString();
         String bSax_s=edtb.getText().toString();
         String L0_s=edtKK.getText().toString();
         String X0_s=edt01.getText().toString();
         String Y0_s=edt02.getText().toString();
         String Z0_s=edt03.getText().toString();
         String alpha_s=edt04.getText().toString();
         String beta_s=edt05.getText().toString();
         String gamma_s=edt06.getText().toString();
         String delta_s=edt07.getText().toString();
         String zonew_s;
         // The zone width is stored as the text "6" or "3"; onCreate checks for 3 and treats any
         // other number as 6.
         if (rbt6d.isChecked()) zonew_s="6"; else  zonew_s="3";
         // a, b and L0 are stored as typed and every reader parses them, so they are parsed here
         // too.
         Double.parseDouble(aSax_s);
         Double.parseDouble(bSax_s);
         Double.parseDouble(L0_s);
         // Parameters of the inverse transformation

         String X02_s=String.valueOf(-1*(Double.parseDouble(X0_s)));
         String Y02_s=String.valueOf(-1*(Double.parseDouble(Y0_s)));
         String Z02_s=String.valueOf(-1*(Double.parseDouble(Z0_s)));
         String alpha2_s=String.valueOf(-1*(Double.parseDouble(alpha_s)));
         String beta2_s=String.valueOf(-1*(Double.parseDouble(beta_s)));
         String gamma2_s=String.valueOf(-1*(Double.parseDouble(gamma_s)));
         // The scale is inverted instead: 0.999999747093722 becomes about 1.00000025290634. A
         // delta of 0 gives Infinity here rather than an exception, so only non-numeric text
         // fails.
         String delta2_s=String.valueOf( 1/(Double.parseDouble(delta_s)));
         // The spinner positions are saved as ints next to the texts, and onCreate reselects them
         // from these.
         KKT_snum=spnKKT.getSelectedItemPosition();
         Elip_snum=spnElips.getSelectedItemPosition();

         ParameterRecord rd1= new ParameterRecord(aSax_s, bSax_s, L0_s, X0_s,Y0_s,Z0_s,alpha_s,beta_s,gamma_s,delta_s,zonew_s,KKT_snum,Elip_snum);
         ParameterRecord rd2= new ParameterRecord(aSax_s,bSax_s,L0_s,X02_s,Y02_s,Z02_s,alpha2_s,beta2_s,gamma2_s,delta2_s,zonew_s,KKT_snum,Elip_snum);

         // The table is cleared before the two saves, and the forward record is written before the
         // reverse one.
         db.clearParameters();
         db.saveParameter(rd1);
         db.saveParameter(rd2);

         db.close();
         Toast.makeText(this, "\u0110a\u0303 c\u00e2\u0323p nh\u00e2\u0323t tham s\u00f4\u0301 ", Toast.LENGTH_SHORT).show();
     }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mBanner = findViewById(R.id.av_banner_2);
        adRequest = new AdRequest.Builder().build();
        mBanner.loadAd(adRequest);
        app_name=getResources().getString(R.string.app_name);
        Bundle bnd = getIntent().getExtras();
        // Without extras soul stays null. With extras but no "soul" key it becomes 0, which
        // loadNewActivity treats as stay.
        if(bnd!=null) soul= bnd.getInt("soul",0);

        txtvMC = findViewById(R.id.txtvMuiChieu);
        txtvElip = findViewById(R.id.txtvElip);
        rbt3d = findViewById(R.id.rbt3d);
        rbt6d = findViewById(R.id.rbt6d);
        edta=  findViewById(R.id.edta);
        edtb=  findViewById(R.id.edtb);
        edtKK= findViewById(R.id.edtKTT);
        edt01= findViewById(R.id.editText0);
        // These built-in shift values show only until the stored record below overwrites all seven
        // fields; the menu's lock action writes the same numbers.
        edt01.setText("191.90441429");
        edt02= findViewById(R.id.editText1);
        edt02.setText("39.30318279");
        edt03= findViewById(R.id.editText2);
        edt03.setText("111.45032835");
        edt04= findViewById(R.id.editText3);
        edt04.setText("0.00928836");
        edt05= findViewById(R.id.editText4);
        edt05.setText("-0.01975479");
        edt06= findViewById(R.id.editText5);
        edt06.setText("0.00427372");
        edt07= findViewById(R.id.editText6);
        edt07.setText("0.999999747093722");

        spnElips = findViewById(R.id.spnElipsoid);
        ArrayAdapter<CharSequence> adapterEls = ArrayAdapter.createFromResource(this, R.array.Elipsoid,android.R.layout.simple_spinner_item);
        adapterEls.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnElips.setAdapter(adapterEls);
        spnElips.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 unlocks a and b for manual entry but keeps whatever text they hold.
                // Each of positions 1 to 8 writes a fixed axis pair and locks both fields; for
                // example, position 8 writes 6378137 and 6356752, and the menu's lock action
                // selects that position.
                switch (spnElips.getSelectedItemPosition()){
                    case 0:
                        edta.setEnabled(true);
                        edtb.setEnabled(true);
                        break;
                    case 1:

                        edta.setText("6377397");
                        edtb.setText("6356079");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 2:
                        edta.setText("6378206");
                        edtb.setText("6356584");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 3:
                        edta.setText("6378249");
                        edtb.setText("6356515");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 4:
                        edta.setText("6377276");
                        edtb.setText("6356075");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 5:
                        edta.setText("6378388");
                        edtb.setText("6356912");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 6:
                        edta.setText("6378245");
                        edtb.setText("6356863");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 7:
                        edta.setText("6378145");
                        edtb.setText("6356760");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                    case 8:
                        edta.setText("6378137");
                        edtb.setText("6356752");
                        edta.setEnabled(false);
                        edtb.setEnabled(false);
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(Main2Activity.this, "", Toast.LENGTH_LONG).show();
            }
    });
        spnKKT = findViewById(R.id.spnKKT);
        ArrayAdapter<CharSequence> adapterKTT = ArrayAdapter.createFromResource(this, R.array.L0,android.R.layout.simple_spinner_item);
        adapterKTT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnKKT.setAdapter(adapterKTT);
        spnKKT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Position 0 unlocks the meridian field for typing but keeps its text. Each of
            // positions 1 to 63 writes its fixed value and locks the field, and several positions
            // share one value: for example, 2, 15, 19, 35, 46 and 48 all give 107.75. A position
            // above 63 matches no case and leaves the field as it was.
            switch (spnKKT.getSelectedItemPosition()){
                case 0:
                    edtKK.setEnabled(true);
                    break;
                    case 1:
                    case 37:
                    case 40:
                    case 43:
                    case 63:
                        edtKK.setText("104.75");
                        edtKK.setEnabled(false);
                    break;

                    case 2:
                case 15:
                case 19:
                case 35:
                case 46:
                case 48:
                    edtKK.setText("107.75");
                    edtKK.setEnabled(false);
                    break;

                case 3:
                case 56:
                    edtKK.setText("107");
                    edtKK.setEnabled(false);
                    break;

                case 4:
                case 54:
                    edtKK.setText("106.5");
                    edtKK.setEnabled(false);
                    break;

                case 5:
                case 13:
                case 20:
                case 23:
                case 24:
                case 28:
                case 41:
                case 55:
                case 62:
                    edtKK.setText("105");
                    edtKK.setEnabled(false);
                    break;

                case 6:
                case 22:
                case 25:
                case 26:
                case 30:
                case 39:
                case 50:
                case 52:
                case 53:
                case 59:
                case 61:
                    edtKK.setText("105.5");
                    edtKK.setEnabled(false);
                    break;

                case 7:
                case 9:
                case 14:
                case 27:
                case 38:
                case 57:
                case 58:
                    edtKK.setText("105.75");
                    edtKK.setEnabled(false);
                    break;

                case 8:
                case 31:
                case 42:
                    edtKK.setText("108.25");
                    edtKK.setEnabled(false);
                    break;
                case 10:
                case 49:
                    edtKK.setText("106.25");
                    edtKK.setEnabled(false);
                    break;
                case 11:
                case 16:
                case 17:
                case 21:
                case 44:
                    edtKK.setText("108.5");
                    edtKK.setEnabled(false);
                    break;

                case 12:
                case 32:
                    edtKK.setText("104.5");
                    edtKK.setEnabled(false);
                    break;
                case 18:
                case 34:
                    edtKK.setText("103");
                    edtKK.setEnabled(false);
                    break;

                case 29:
                case 45:
                case 60:
                    edtKK.setText("106");
                    edtKK.setEnabled(false);
                    break;

                case 33:
                    edtKK.setText("107.5");
                    edtKK.setEnabled(false);
                    break;

                case 36:
                    edtKK.setText("107.25");
                    edtKK.setEnabled(false);
                    break;

                case 47:
                    edtKK.setText("108");
                    edtKK.setEnabled(false);
                    break;

                case 51:
                    edtKK.setText("104");
                    edtKK.setEnabled(false);
                    break;
            }
        }

    public void onNothingSelected(AdapterView<?> arg0) {
     }
    });
        // Reads back the stored record at index 1 and uses the first element of the returned list.
        // Double.toString changes the text's form, so a stored "6378137" is shown as "6378137.0".
        ParameterDbHelper db = new ParameterDbHelper(this);
        List<ParameterRecord> rl = db.getParameterAt(1);
        ParameterRecord rd= rl.get(0);
        Double aSax=Double.parseDouble(rd.value1);
        Double bSax=Double.parseDouble(rd.value2);
        Double LTT=Double.parseDouble(rd.value3);
        Double X0=Double.parseDouble(rd.value4);
        Double Y0=Double.parseDouble(rd.value5);
        Double Z0=Double.parseDouble(rd.value6);
        Double alpha=Double.parseDouble(rd.value7);
        Double beta=Double.parseDouble(rd.value8);
        Double gamma=Double.parseDouble(rd.value9);
        Double delta=Double.parseDouble(rd.value10);
        // parseInt reads the "3" or "6" written by saveParameters; 3 checks the 3-degree button,
        // and any other number checks the 6-degree one.
        Integer zonew=Integer.parseInt(rd.value11);
        KKT_snum=rd.intValue1;
        Elip_snum =rd.intValue2;

        if (zonew==3){
            rbt3d.setChecked(true);
            rbt6d.setChecked(false);
        }
        else {
            rbt3d.setChecked(false);
            rbt6d.setChecked(true);
        }
        edta.setText(aSax.toString());
        edtb.setText(bSax.toString());
        edtKK.setText(LTT.toString());
        edt01.setText(X0.toString());
        edt02.setText(Y0.toString());
        edt03.setText(Z0.toString());
        edt04.setText(alpha.toString());
        edt05.setText(beta.toString());
        edt06.setText(gamma.toString());
        edt07.setText(delta.toString());

        // The spinner listeners then run for these positions when the layout is shown. A preset
        // position rewrites its field with its fixed value and locks it, while position 0 keeps
        // the stored text editable.
        spnKKT.setSelection(KKT_snum);
        spnElips.setSelection(Elip_snum);

     }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main,menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_new_thingy:
                // The icon set on item 0 shows which state key has just moved to.
                MenuItem it = menu.getItem(0);
                switch (key) {
                    // Locking selects ellipsoid position 8, whose listener sets and locks a and b,
                    // then restores the built-in shift values and disables the seven fields. The
                    // 3-degree zone is checked, but the meridian spinner stays as chosen.
                    case 0:
                        rbt3d.setChecked(true);
                        spnElips.setSelection(8);
                        edt01.setText("191.90441429");
                        edt01.setEnabled(false);
                        edt02.setText("39.30318279");
                        edt02.setEnabled(false);
                        edt03.setText("111.45032835");
                        edt03.setEnabled(false);
                        edt04.setText("0.00928836");
                        edt04.setEnabled(false);
                        edt05.setText("-0.01975479");
                        edt05.setEnabled(false);
                        edt06.setText("0.00427372");
                        edt06.setEnabled(false);
                        edt07.setText("0.999999747093722");
                        edt07.setEnabled(false);
                        Toast.makeText(this, "S\u01b0\u0309 du\u0323ng gia\u0301 tri\u0323 m\u0103\u0323c \u0111i\u0323nh", Toast.LENGTH_SHORT).show();
                        key=1;
                        it.setIcon(R.drawable.ic_settings);
                        break;
                    // Unlocking only re-enables the seven shift fields and keeps their values; a
                    // and b stay under the ellipsoid spinner's control.
                    case 1:
                        edt01.setEnabled(true);
                        edt02.setEnabled(true);
                        edt03.setEnabled(true);
                        edt04.setEnabled(true);
                        edt05.setEnabled(true);
                        edt06.setEnabled(true);
                        edt07.setEnabled(true);
                        Toast.makeText(this, "Lua chon tham so", Toast.LENGTH_SHORT).show();
                        key=0;
                        it.setIcon(R.drawable.ic_setting_default);
                        break;

                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key opens no extra
        // dialogs. The press is consumed, and the screen is left only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            thoat();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
