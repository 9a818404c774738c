/*
 * Runs a three-tab activity for coordinate conversion: geographic B, L, h to plane X, Y and back
 * with a saved point list, a rescaling of plane coordinates between scale factors 0.9996 and
 * 0.9999, and a transfer of plane coordinates between the HN72 and VN2000 tabs through geographic
 * coordinates. onCreate builds the tabs, loads two eleven-value parameter rows from
 * ParameterDbHelper into the forward and inverse fields, and wires every listener, so all later
 * calls depend on it having run. Radio buttons and the add button call the save methods, which
 * read EditText fields, run a converter and write the results into the opposite fields. A long
 * press on the list stores a 1-based row position in selectedId, which onContextItemSelected uses
 * to show the point on the map, delete points, write KML, GPX or TXT files under external storage
 * and hand them to a mail chooser.
 */
package cynodex.toadovn;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.GaussKrugerInverse;
import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import unnamed.PointListAdapter;
import unnamed.SerializableRecord;
import unnamed.ToolPointDatabase;
import unnamed.UtmDatumConverter;

/**
 * Every view, adapter and parameter field is assigned in onCreate; the save, delete and export
 * methods read these fields directly, so none of them may run before onCreate has finished.
 */
public class Tools extends AppCompatActivity {
    //Khai bao Ads banner
    public AdView adView;
    /**
     * adView and adRequest are reassigned for each of the three banners in onCreate, so afterwards
     * they refer only to the third banner and its request.
     */
    public AdRequest adRequest;

    //Khoi tao doi tuong ParameterDbHelper
    public ParameterDbHelper parameterDb = new ParameterDbHelper(this);

    //Khai bao bao const vi tri tinh
    public Double forwardSemiMajorAxis, forwardSemiMinorAxis, forwardCentralMeridian, forwardDx, forwardDy,
            forwardDz, forwardRx, forwardRy, forwardRz, forwardScaleFactor;

    //Khai bao bao const vi tri dia phuong
    public Double inverseSemiMajorAxis, inverseSemiMinorAxis, inverseCentralMeridian, inverseDx, inverseDy,
            inverseDz, inverseRx, inverseRy, inverseRz, inverseScaleFactor;

    //Const zone
    public Integer forwardZoneWidth, inverseZoneWidth;

    //Khai bao cac bien
    public Double latitude, longitude, height, coordX, coordY;

    //Khoi tao doi tuong PointListAdapter
    public PointListAdapter pointAdapter;

    //Tool activity
    //EditText
    public EditText edtB;
    /**
     * edtB, edtL and edtH carry latitude, longitude and height as text: save() and the add button
     * parse them, and save1() writes the inverse result back into them, putting the result's
     * meridianConvergence field into edtH.
     */
    public EditText edtL;
    public EditText edtH;
    /**
     * save() writes the forward result's northing into edtX and its easting into edtY; save1()
     * reads X and then Y from them in the same order. Both boxes start at "0" and disabled.
     */
    public EditText edtX;
    public EditText edtY;

    //ListView
    public ListView listView;

    //Button
    public ImageButton btnAdd;

    //RadioButton
    public RadioButton rbtWgs84;
    /**
     * The checked button decides which side is editable; the checked-change listeners set in
     * onCreate swap the enabled boxes and run save() or save1().
     */
    public RadioButton rbtVn2000;

    //Khoi tao mang List luu tru thong tin cac diem
    public List<SerializableRecord> points = new ArrayList<>();
    /**
     * 1-based row position of the long-pressed row, set as position + 1. It stays 0 until a row
     * is long-pressed.
     */
    int selectedId = 0;

    //Khoi tao doi tuong ToolPointDatabase
    final ToolPointDatabase pointDb = new ToolPointDatabase(this);
    /**
     * Read from R.string.app_name in onCreate before exportDir is built, because it names the
     * export folder; it is also the dialog title, the first line of the .txt file and part of
     * every mail body.
     */
    public String appName;

    //Thoi gian gui du lieu
    String sentTime;

    //Thu muc luu file txt
    public File exportDir;

    // Phan chung
    //Khai bao cac bien cho phan 2-3 do
    //EditText
    public EditText edtX6do;
    /**
     * edtX6do and edtY6do hold the values scaled by 0.9996, edtX3do and edtY3do those scaled by
     * 0.9999; the pair that is output of the last conversion is disabled.
     */
    public EditText edtY6do;
    public EditText edtX3do;
    public EditText edtY3do;

    //RadioButton
    public RadioButton rbt3do;
    /**
     * Checking rbt6do converts from the 3do boxes into the 6do boxes; checking rbt3do converts the
     * other way.
     */
    public RadioButton rbt6do;

    //Phan chuyen doi VN2000-HN72 (trong phan Chung)
    //Khai bao cac bien
    //EditText + spinner
    public EditText edtNewMeridian;
    /**
     * The new meridian replaces the central meridian of the inverse set on the VN2000 side and, in
     * the other direction, of the forward set; the old meridian goes to the HN72 side. The spinner
     * either fills and locks both boxes or leaves them editable.
     */
    public EditText edtOldMeridian;
    public EditText edtXHn72;
    public EditText edtYHn72;
    public EditText edtXVn2000;
    /**
     * The VN2000 pair starts at "0" and disabled while the HN72 pair starts at "0" and enabled.
     */
    public EditText edtYVn2000;
    //Spinner
    public Spinner spnMeridian;

    //RadioButton
    public RadioButton rbtHn72;
    /**
     * These two get click listeners, not checked-change listeners, so a conversion runs on every
     * tap, even on the button already checked, and never when the check state is changed in code.
     */
    public RadioButton rbtVn2000Hn72;

    //Xin them quyen getExternalStorage
    public void getPermission() {
        //check permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0x01);
        }
    }

    //Hien thi danh sach diem
    public void showListPoint() {
        //Truy van tat ca cac diem
        ArrayList<SerializableRecord> ap = pointDb.getAllPoints();
        //them toan bo du lieu vao mang
        points.addAll(ap);
        //Them custom adapter bang cach goi lop PointListAdapter
        pointAdapter = new PointListAdapter(this, R.layout.custom_item_tool1, ap);
        //Mac custom adapter xuong listView
        listView.setAdapter(pointAdapter);
        //Kich hoat context menu tren cac item trong listview
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // showListPoint builds its adapter from a freshly queried getAllPoints() list, while
            // the same rows are also appended to points on every call. This handler is the same as
            // the one onCreate sets just after calling showListPoint; the one set later replaces
            // it on the list view.
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                // Registering here attaches onCreateContextMenu to the list on the first long
                // press; later presses register it again with no further effect.
                registerForContextMenu(listView);
                // List positions start at 0 and getPoint's row positions start at 1, so position 0
                // selects row 1, also after a point was deleted.
                selectedId = position + 1;
                // Returning false leaves the long press unhandled, so the list view goes on to
                // open the context menu; returning true would consume the press and no menu would
                // appear.
                return false;
            }
        });
        //Enable su dung ham loc (filter) cua listview
        listView.setTextFilterEnabled(true);
    }

    //Khai bao ham Save WGS84 -> VN2000
    public void save() {
        // save() checks nothing itself: its callers test that edtB, edtL and edtH are non-empty,
        // and parseDouble throws NumberFormatException on text that is present but not a number,
        // such as a lone minus sign.
        latitude = Double.parseDouble(edtB.getText().toString());
        longitude = Double.parseDouble(edtL.getText().toString());
        height = Double.parseDouble(edtH.getText().toString());
        // The forward set from parameter row 1 is passed unchanged after the point's latitude,
        // longitude and height; the result exposes northing and easting fields.
        Translate_BL2XY cq = new Translate_BL2XY(latitude, longitude, height, forwardSemiMajorAxis, forwardSemiMinorAxis,
                forwardCentralMeridian, forwardDx, forwardDy, forwardDz, forwardRx, forwardRy, forwardRz,
                forwardScaleFactor, forwardZoneWidth);
        edtX.setText(cq.northing.toString());
        edtY.setText(cq.easting.toString());
    }

    //Khai bao ham Save VN2000 -> WGS84
    public void save1() {
        // Callers check only that edtX and edtY are non-empty before this runs; non-numeric text
        // makes parseDouble throw.
        coordX = Double.parseDouble(edtX.getText().toString());
        coordY = Double.parseDouble(edtY.getText().toString());
        // Uses the inverse set from parameter row 2 including inverseCentralMeridian;
        // saveVN2000_HN72 builds the same converter with the new meridian in its place.
        UtmDatumConverter ct = new UtmDatumConverter(coordX, coordY, inverseSemiMajorAxis, inverseSemiMinorAxis,
                inverseCentralMeridian, inverseDx, inverseDy, inverseDz, inverseRx, inverseRy, inverseRz,
                inverseScaleFactor, inverseZoneWidth);
        // Values are written with Double.toString, so very small magnitudes appear in scientific
        // notation, for example 1.0E-4.
        edtB.setText(ct.latitude.toString());
        edtL.setText(ct.longitude.toString());
        // edtH receives the converter's meridianConvergence field, replacing whatever height was
        // there before.
        edtH.setText(ct.meridianConvergence.toString());
    }

    //Xoa tung diem
    private void alert_deleteAlert(final int sequence) {
        // sequence is the stored id from getId(), not the list position, so the delete targets the
        // record that onContextItemSelected looked up through selectedId.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // appName is set early in onCreate, so every dialog built later has its title.
        builder.setTitle(appName);
        builder.setMessage(R.string.data_xoa1diem);
        builder.setIcon(R.drawable.ic_warning);
        //nut Co
        int co = R.string.co;
        // The delete runs only from the positive button; the negative button just dismisses,
        // leaving the database and the list untouched.
        builder.setPositiveButton(co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new ToolPointDatabase is opened here instead of pointDb; the list is refreshed
                // by re-reading all points into a new adapter, so pointAdapter and points keep
                // their earlier contents.
                final ToolPointDatabase db = new ToolPointDatabase(Tools.this);
                db.deletePoint(sequence);
                ArrayList<SerializableRecord> ap = db.getAllPoints();
                PointListAdapter listViewAdapter = new PointListAdapter(Tools.this, R.layout.custom_item_tool1, ap);
                listView.setAdapter(listViewAdapter);
                Toast toast = Toast.makeText(Tools.this, R.string.data_xoa1diem_thongbao, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        //nut Khong
        int khong = R.string.khong;
        builder.setNegativeButton(khong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    //Xoa tat ca cac diem
    private void alert_deleteAllAlert() {
        // Same dialog flow as alert_deleteAlert, but confirming removes every point and needs no
        // id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appName);
        builder.setMessage(R.string.data_xoatatcadiem);
        builder.setIcon(R.drawable.ic_warning);
        //nut Co
        int co = R.string.co;
        builder.setPositiveButton(co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ToolPointDatabase db = new ToolPointDatabase(Tools.this);
                db.deleteAllPoints();
                // The list is re-read after deleteAllPoints rather than cleared directly, so it
                // shows whatever getAllPoints returns after the delete.
                ArrayList<SerializableRecord> ap = db.getAllPoints();
                PointListAdapter listViewAdapter = new PointListAdapter(Tools.this, R.layout.custom_item_tool1, ap);
                listView.setAdapter(listViewAdapter);
                Toast toast = Toast.makeText(Tools.this, R.string.data_xoatatcadiem_thongbao, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        //nut Khong
        int khong = R.string.khong;
        builder.setNegativeButton(khong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    //Phan ket hop
    //Khai bao ham Save X3do me con
    public void save3do_me_con() {
        // Both boxes must be non-empty; otherwise no box changes and a toast asks for input.
        if (edtX3do.getText().length() != 0 && edtY3do.getText().length() != 0) {
            // X is multiplied by 0.9996/0.9999: for example 1,000,000 becomes about 999,699.97.
            Double x3do_me_con = 0.9996 * Double.parseDouble(edtX3do.getText().toString()) / 0.9999;
            edtX6do.setText(x3do_me_con.toString());
            // Only the part of Y above 500000 is scaled, so 500000 maps to itself: 600,000 gives
            // 500,000 + 100,000 × 0.9996/0.9999 ≈ 599,969.997.
            Double y3do_me_con = 500000 + (Double.parseDouble(edtY3do.getText().toString()) - 500000) * 0.9996 / 0.9999;
            edtY6do.setText(y3do_me_con.toString());
            // Returning here skips the empty-input toast below.
            return;
        }
        Toast.makeText(this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
    }

    //Khai bao ham Save X3do con me
    public void save3do_con_me() {
        if (edtX6do.getText().length() != 0 && edtY6do.getText().length() != 0) {
            // The inverse ratio 0.9999/0.9996: 1,000,000 becomes about 1,000,300.12, so running
            // save3do_me_con and then this gives back the input up to rounding.
            Double x3do_con_me = 0.9999 * Double.parseDouble(edtX6do.getText().toString()) / 0.9996;
            edtX3do.setText(x3do_con_me.toString());
            // 600,000 gives 500,000 + 100,000 × 0.9999/0.9996 ≈ 600,030.012; 500000 again maps to
            // itself.
            Double y3do_con_me = 500000 + (Double.parseDouble(edtY6do.getText().toString()) - 500000) * 0.9999 / 0.9996;
            edtY3do.setText(y3do_con_me.toString());
            return;
        }
        Toast.makeText(this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
    }

    //Khai bao ham Save VN2000-HN72
    public void saveVN2000_HN72() {
        // All four inputs are required, both meridians included; with spinner position 0 the
        // meridian boxes start empty, which lands on the toast below.
        if (edtXVn2000.getText().length() != 0 && edtYVn2000.getText().length() != 0
                && edtOldMeridian.getText().length() != 0 && edtNewMeridian.getText().length() != 0) {
            // KTT is the new meridian and KKTcu the old one, parsed from the boxes the spinner
            // fills, for example 104.75 and 105 at position 1.
            Double KTT = Double.parseDouble(edtNewMeridian.getText().toString());
            Double KKTcu = Double.parseDouble(edtOldMeridian.getText().toString());
            // Step one inverts the VN2000 X and Y with the inverse parameter set, with KTT in
            // place of inverseCentralMeridian.
            UtmDatumConverter wgs84 = new UtmDatumConverter(Double.parseDouble(edtXVn2000.getText().toString()),
                    Double.parseDouble(edtYVn2000.getText().toString()), inverseSemiMajorAxis, inverseSemiMinorAxis, KTT,
                    inverseDx, inverseDy, inverseDz, inverseRx, inverseRy, inverseRz, inverseScaleFactor,
                    inverseZoneWidth);
            // Step two projects with KKTcu; latitude is converted with Math.toRadians before the
            // call, while longitude is passed exactly as step one returned it.
            Translate_BL2XY_HN72 hn = new Translate_BL2XY_HN72(Math.toRadians(wgs84.latitude),
                    wgs84.longitude, KKTcu);
            edtXHn72.setText(hn.northing.toString());
            edtYHn72.setText(hn.easting.toString());
            return;
        }
        Toast.makeText(this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
    }

    //Khai bao ham Save HN72-VN2000
    public void saveHN72_VN2000() {
        if (edtXHn72.getText().length() != 0 && edtYHn72.getText().length() != 0
                && edtOldMeridian.getText().length() != 0 && edtNewMeridian.getText().length() != 0) {
            // Reverse direction: GaussKrugerInverse takes the HN72 X, Y and the old meridian, and
            // its latitude and longitude feed Translate_BL2XY with height 0.0 and the new meridian
            // in place of forwardCentralMeridian, all other forward parameters unchanged.
            GaussKrugerInverse hn72 = new GaussKrugerInverse(Double.parseDouble(edtXHn72.getText().toString()),
                    Double.parseDouble(edtYHn72.getText().toString()), Double.parseDouble(edtOldMeridian.getText().toString()));
            Translate_BL2XY vn2000 = new Translate_BL2XY(hn72.latitude, hn72.longitude, 0.0, forwardSemiMajorAxis,
                    forwardSemiMinorAxis, Double.parseDouble(edtNewMeridian.getText().toString()), forwardDx, forwardDy,
                    forwardDz, forwardRx, forwardRy, forwardRz, forwardScaleFactor, forwardZoneWidth);
            // northing goes to edtXVn2000 and easting to edtYVn2000, the same pairing save() uses
            // for edtX and edtY.
            edtXVn2000.setText(vn2000.northing.toString());
            edtYVn2000.setText(vn2000.easting.toString());
            return;
        }
        Toast.makeText(this, R.string.add_khongduocrong_tool, Toast.LENGTH_SHORT).show();
    }

    //Add TabActivity
    public void addTabActivity() {
        // findViewById needs the layout that onCreate sets first; setup() must run before addTab
        // on a TabHost found this way instead of through a TabActivity.
        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        // Tags t1 to t3 only name the specs; each content id must be a view inside activity_tools.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("t1");
        spec1.setContent(R.id.tab1);
        //add name spinner1
        spec1.setIndicator("WGS84-VN2000");
        // Tabs are added in order, so index 0 is WGS84-VN2000, 1 the 6° - 3° tab and 2
        // HN72-VN2000.
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("t2");
        spec2.setContent(R.id.tab2);
        //add name spinner2
        spec2.setIndicator("6° - 3°");
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("t3");
        spec3.setContent(R.id.tab3);
        //add name spinner3
        spec3.setIndicator("HN72-VN2000");
        tabHost.addTab(spec3);

        //Mo tab dau tien
        // Index 0 is the WGS84-VN2000 tab.
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Khai bao Menu cho activity
        getMenuInflater().inflate(R.menu.tool_activity_bar, menu);
        // Returning true lets the menu inflated from tool_activity_bar appear.
        return true;
    }

    //Phuong thuc goi context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Called for the list view once registerForContextMenu has run; the same menu appears for
        // every row, and which row was pressed is carried by selectedId.
        super.onCreateContextMenu(menu, v, menuInfo);
        android.view.MenuInflater inflater = getMenuInflater();
        // my_context_menu_tools supplies the item ids handled in onContextItemSelected.
        inflater.inflate(R.menu.my_context_menu_tools, menu);
    }

    //Bat su kien cho context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Khoi tao database lam viec
        final ToolPointDatabase db = new ToolPointDatabase(this);
        //Truy van databse de lay mang du lieu trong Arraylist
        List<SerializableRecord> rows = db.getPoint(selectedId);
        //Lay vi tri phan tu co thu tu la selectedId
        SerializableRecord rd = rows.get(0);
        //Luu tru du lieu trong mang vao cac bien co ten thich hop
        final int sequence = rd.getId();
        // The record is fetched by row position before the switch, so every item, delete all and
        // the exports included, needs a row at selectedId; rows.get(0) throws
        // IndexOutOfBoundsException if getPoint returns an empty list.
        final String latt = rd.getLatitude();
        final String longt = rd.getLongitude();
        // h is used only by the single-point mail below.
        final String h = rd.getHeight();
        //Xu ly su kien
        switch (item.getItemId()) {
            // Opens MapsActivity with the point's latitude and longitude strings as BView and
            // LView plus the toolView flag, then finishes this activity so it is not kept on the
            // back stack.
            case R.id.view_tool:
                //gan ten intent locate
                Intent locate = new Intent(this, MapsActivity.class);
                locate.putExtra("BView", latt);
                locate.putExtra("LView", longt);
                locate.putExtra("toolView", true);
                // The coordinates are passed as the stored strings, without parsing.
                startActivity(locate);
                finish();
                return true;
            // Only asks for confirmation; the delete itself happens in the dialog's positive
            // button.
            case R.id.delete_tool:
                //Goi ham xoa 1 diem
                alert_deleteAlert(sequence);
                return true;
            case R.id.deleteall_tool:
                //Goi ham xoa tat ca cac diem
                alert_deleteAllAlert();
                return true;
            // getPermission starts a request only when both storage permissions are missing, and
            // requestPermissions returns at once; the export below does not wait for the answer,
            // so canWrite on the folder decides whether anything is written.
            case R.id.sentkmlgpx_tool:
                //Lay quyen truy cap the nho
                getPermission();
                // Same folder as exportDir in onCreate: the external storage root plus appName.
                File myExternalFile = new File(Environment.getExternalStorageDirectory() + File.separator + appName);
                //neu thu muc khong ton tai th tao moi
                if (!myExternalFile.exists()) {
                    myExternalFile.mkdirs();
                }

                // The .kml and .gpx files share this timestamp, year-month-day, underscore,
                // hour-minute-second with no other separators, so the two files of one export pair
                // up by name.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                //Luu file kml
                if (myExternalFile.canWrite()) {
                    // Name is the table name constant, an underscore, the timestamp and the
                    // extension; a second export within the same second overwrites the first,
                    // since FileWriter truncates an existing file.
                    File myFile = new File(myExternalFile, ToolPointDatabase.TABLE_TOOL_POINT + "_" + timestamp + ".kml");
                    FileWriter fw = null;
                    try {
                        fw = new FileWriter(myFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    BufferedWriter bw = new BufferedWriter(fw);
                    try {
                        // Lines end in \r\n throughout; this header opens the kml and Document
                        // elements that the trailer after the loop closes.
                        bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\r" + "\n"
                                + " <kml xmlns=\"http://www.opengis.net/kml/2.2\">" + "\r" + "\n"
                                + " <Document>" + "\r" + "\n");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Points are read back by row position from 1 to getPointCount(), so gaps in
                    // the ids do no harm. The placemark name is this loop index, not the stored id.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        //Truy van databse de lay mang du lieu trong Arraylist
                        List<SerializableRecord> rowsLocal = db.getPoint(i);
                        SerializableRecord rdLocal = rowsLocal.get(0);
                        String blocal = rdLocal.getLatitude();
                        String llocal = rdLocal.getLongitude();
                        String hlocal = rdLocal.getHeight();
                        //Luu tru du lieu trong mang vao cac bien co ten thich hop
                        try {
                            // KML coordinates take longitude first, so llocal precedes blocal; the
                            // placemark name is the loop index.
                            bw.write("<Placemark>" + "\r" + "\n"
                                    + " <name>" + i + "</name>" + "\r" + "\n"
                                    + " <Point>" + "\r" + "\n"
                                    + " <coordinates>" + llocal + "," + blocal + "</coordinates>" + "\r" + "\n"
                                    + " </Point>" + "\r" + "\n"
                                    + " </Placemark>" + "\r" + "\n");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        // Closing tags are written after the loop; each failed write above is only
                        // printed and the export goes on.
                        bw.write("</Document>" + "\r" + "\n"
                                + " </kml>");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // close() flushes the buffered text to the file and releases it.
                        bw.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    //Luu file *.gpx
                    File myFileGpx = new File(myExternalFile, ToolPointDatabase.TABLE_TOOL_POINT + "_" + timestamp + ".gpx");
                    FileWriter fwgpx = null;
                    try {
                        fwgpx = new FileWriter(myFileGpx);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    BufferedWriter bwgpx = new BufferedWriter(fwgpx);
                    try {
                        // Opens a GPX 1.1 root element; unlike the other writes, an IOException
                        // here shows the exception text in a toast.
                        bwgpx.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + "\r" + "\n"
                                + "<gpx" + "\r" + "\n"
                                + "xmlns=\"http://www.topografix.com/GPX/1/1\"" + "\r" + "\n"
                                + "version =\"1.1\"" + "\r" + "\n"
                                + " creator=\"toolsapp@mail.example\">" + "\r" + "\n");
                    } catch (IOException e1) {
                        Toast.makeText(this, e1 + "", Toast.LENGTH_SHORT).show();
                    }
                    // getPointCount() is evaluated on every pass, and each row is read from the
                    // database again for this file.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        //Truy van databse de lay mang du lieu trong Arraylist
                        List<SerializableRecord> rowsLocal = db.getPoint(i);
                        SerializableRecord rdLocal = rowsLocal.get(0);
                        String blocal = rdLocal.getLatitude();
                        String llocal = rdLocal.getLongitude();
                        String hlocal = rdLocal.getHeight();
                        //Luu tru du lieu trong mang vao cac bien co ten thich hop
                        try {
                            // Waypoints carry latitude and longitude as attributes and the stored
                            // height as ele; the name is again the loop index.
                            bwgpx.write("<wpt lat=\"" + blocal + "\"" + " lon=\"" + llocal + "\">" + "\r" + "\n"
                                    + " <ele>" + hlocal + "</ele>" + "\r" + "\n"
                                    + " <name>" + i + "</name>" + "\r" + "\n"
                                    + " </wpt>" + "\r" + "\n");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        bwgpx.write("</gpx>");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        bwgpx.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    //Tao Toast khi xuat du lieu
                    Toast toast = Toast.makeText(this, "Export to " + myFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                    // Only the KML path is shown; the GPX file sits next to it.
                    toast.show();
                    //Khai bao intent goi email
                    Intent i0 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    i0.setData(Uri.parse("mail to:"));
                    i0.setType("text/plain");
                    i0.putExtra(Intent.EXTRA_EMAIL, "T0");
                    i0.putExtra(Intent.EXTRA_CC, "CC");
                    i0.putExtra(Intent.EXTRA_SUBJECT, "My data file .kml .gpx");
                    File attachment1 = new File(myExternalFile, myFile.getName());
                    File attachment2 = new File(myExternalFile, myFileGpx.getName());
                    // The attachments are rebuilt from the folder and the names just written,
                    // giving the same paths; if either file is missing or unreadable the user gets
                    // a toast and the activity finishes.
                    if (!attachment1.exists() || !attachment1.canRead() || !attachment2.exists() || !attachment2.canRead()) {
                        Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                    ArrayList<Uri> attachmentsUrisL = new ArrayList<>();
                    Uri uri1 = Uri.parse("file://" + attachment1);
                    Uri uri2 = Uri.parse("file://" + attachment2);
                    attachmentsUrisL.add(uri1);
                    attachmentsUrisL.add(uri2);
                    //mac 2 file vao intent
                    i0.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentsUrisL);
                    // The mail body names the app and repeats the file timestamp.
                    i0.putExtra(Intent.EXTRA_TEXT, "sent from " + appName + "\r\n" + timestamp);
                    try {
                        // createChooser lets the user pick the sending app;
                        // ActivityNotFoundException is caught and only reported in a toast, and
                        // the activity stays open.
                        startActivity(Intent.createChooser(i0, "Sent mail ..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, "There is no email client installed", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Reached when the folder is not writable: nothing is written and no message is
                // shown, yet the item counts as handled.
                return true;
            // Same pattern as the KML/GPX export, but one tab-separated .txt file in exportDir,
            // with the timestamp kept in the sentTime field.
            case R.id.senttxt_tool:
                //Lay quyen truy cap the nho
                getPermission();
                // sentTime is set before the writability check, so it changes even when nothing is
                // exported.
                sentTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // exportDir is set once in onCreate; if its mkdirs failed there, canWrite is false
                // and this export writes nothing.
                if (exportDir.canWrite()) {
                    File myFile = new File(exportDir, ToolPointDatabase.TABLE_TOOL_POINT + "_" + sentTime + ".txt");
                    FileWriter fw = null;
                    try {
                        fw = new FileWriter(myFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    BufferedWriter bw = new BufferedWriter(fw);
                    try {
                        // Header: appName on its own line, then the column names ID, B, L, h;, X
                        // and Y, each followed by a tab.
                        bw.write(appName + "\r" + "\n" + "ID" + "\t" + "B" + "\t" + "L" + "\t" + "h;" + "\t" + "X" + "\t" + "Y" + "\t" + "\r" + "\n");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Rows are read by position from 1 to getPointCount(), as in the KML loop,
                    // with one database query per row.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        //Truy van databse de lay mang du lieu trong Arraylist
                        List<SerializableRecord> rowsLocal = db.getPoint(i);
                        SerializableRecord rdLocal = rowsLocal.get(0);
                        String Blocal = rdLocal.getLatitude();
                        String Llocal = rdLocal.getLongitude();
                        String hlocal = rdLocal.getHeight();
                        String xlocal = rdLocal.getX();
                        String ylocal = rdLocal.getY();
                        //Luu tru du lieu trong mang vao cac bien co ten thich hop
                        try {
                            // Each row is the loop index as ID, then B, L, h, X and Y from the
                            // record, every field followed by a tab, ending in \r\n; for three
                            // points the IDs are 1, 2, 3 whatever ids are stored.
                            bw.write(i + "\t" + Blocal + "\t" + Llocal + "\t" + hlocal + "\t" + xlocal + "\t" + ylocal + "\t" + "\r\n");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        // Trailer: an empty line and then the same timestamp used in the file
                        // name.
                        bw.write("\r" + "\n" + sentTime);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        bw.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    //Tao Toast khi xuat du lieu
                    Toast toast = Toast.makeText(this, "Export to " + myFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                    toast.show();
                    //Khai bao intent goi email
                    Intent i0 = new Intent(Intent.ACTION_SEND);
                    i0.setData(Uri.parse("mail to:"));
                    i0.setType("text/plain");
                    i0.putExtra(Intent.EXTRA_EMAIL, "T0");
                    i0.putExtra(Intent.EXTRA_CC, "CC");
                    i0.putExtra(Intent.EXTRA_SUBJECT, "My data file .txt");
                    File attachment1 = new File(exportDir, myFile.getName());
                    // One attachment here, passed as a single Uri in EXTRA_STREAM for ACTION_SEND.
                    if (!attachment1.exists() || !attachment1.canRead()) {
                        Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                    Uri uri = Uri.parse("file://" + attachment1);
                    i0.putExtra(Intent.EXTRA_STREAM, uri);
                    i0.putExtra(Intent.EXTRA_TEXT, "sent from " + appName + "\r\n" + sentTime);
                    try {
                        startActivity(Intent.createChooser(i0, "Sent mail ..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, "There is no email client installed", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Not writable: returns true with nothing written and no message.
                return true;
            // Sends only the long-pressed point: its B, L and h strings go into the mail body, no
            // file is written and no permission is requested.
            case R.id.sent_tool:
                //gui mail voi thong tin B,L,h cua mot diem voi cai dat mail
                //Khai bao intent goi email
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setData(Uri.parse("mail to:"));
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, "T0");
                i.putExtra(Intent.EXTRA_CC, "CC");
                i.putExtra(Intent.EXTRA_SUBJECT, "My Location");
                // sentTime is overwritten here too, so it holds the time of the latest send of
                // either kind.
                sentTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Lines are joined with \r\n, and a blank line separates the point from the app
                // name and time.
                i.putExtra(Intent.EXTRA_TEXT, "B = " + latt + "\r\n" + "L = " + longt + "\r\n" + "h = " + h + "\r\n\r\n" + "sent from " + appName + "\r\n" + sentTime);
                try {
                    startActivity(Intent.createChooser(i, "Sent mail ..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There is no email client installed", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                // Items not handled above go to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters here: the layout is set before any findViewById, appName before exportDir, and
     * showListPoint only after listView is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        //Goi ham add tabActivity
        addTabActivity();

        //Khai bao ten Activity
        appName = getResources().getString(R.string.app_name);

        //Khai bao banner Ads
        //tab WGS84-VN2000
        adView = findViewById(R.id.av_banner_7);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //tab 6-3
        adView = findViewById(R.id.av_banner_8);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //tab HN72 - VN2000
        adView = findViewById(R.id.av_banner_9);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Khai bao cac bien cho phan chuyen doi WGS84 - VN2000 tren tab ToolActiviry
        //Khai bao cac EditText
        edtB = findViewById(R.id.edt_B_tool);
        // Every input box starts at "0", so a conversion triggered right after opening has text
        // that parses.
        edtB.setText("0");
        edtL = findViewById(R.id.edt_L_tool);
        edtL.setText("0");
        edtH = findViewById(R.id.edt_h_tool);
        edtH.setText("0");
        edtX = findViewById(R.id.edt_X_tool);
        edtX.setText("0");
        edtY = findViewById(R.id.edt_Y_tool);
        edtY.setText("0");

        //Khai bao cac RadioButton
        rbtVn2000 = findViewById(R.id.rbt_VN2000_tool);
        rbtWgs84 = findViewById(R.id.rbt_WGS84_tool);
        //Khoi tao cac gia tri o day
        edtX.setEnabled(false);
        edtY.setEnabled(false);
        // Only the button that becomes checked converts; the one unchecked then opens its own
        // boxes for the next point. If a box is empty, the other radio button is checked so the
        // mode switches back.
        rbtVn2000.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs whether the button was checked or unchecked; an empty B, L or h stops
                // the conversion and, through the post below, switches the mode back.
                if (edtB.getText().length() != 0 && edtL.getText().length() != 0 && edtH.getText().length() != 0) {
                    edtX.setEnabled(false);
                    edtY.setEnabled(false);
                    edtB.setEnabled(true);
                    edtL.setEnabled(true);
                    edtH.setEnabled(true);
                    if (isChecked) {
                        save();
                    }
                } else {
                    Toast toast1 = Toast.makeText(Tools.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast1.show();

                    // Posted: the radio group checks the tapped button only after the listener returns.
                    rbtWgs84.post(new Runnable() {
                        @Override
                        public void run() {
                            rbtWgs84.setChecked(true);
                        }
                    });
                }
            }
        });

        //khai bao lua chon theo VN2000 -> WGS84
        rbtWgs84.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the rbtVn2000 listener: needs non-empty X and Y, runs save1() only
                // when checked, and otherwise posts a re-check of rbtVn2000.
                if (edtX.getText().length() != 0 && edtY.getText().length() != 0) {
                    edtX.setEnabled(true);
                    edtY.setEnabled(true);
                    edtB.setEnabled(false);
                    edtL.setEnabled(false);
                    edtH.setEnabled(false);
                    if (isChecked) {
                        save1();
                    }
                } else {
                    Toast toast1 = Toast.makeText(Tools.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast1.show();

                    // Posted for the same reason as the rbtWgs84 re-check above.
                    rbtVn2000.post(new Runnable() {
                        @Override
                        public void run() {
                            rbtVn2000.setChecked(true);
                        }
                    });
                }
            }
        });

        //Khoi tao tham so cho phan chuyen doi
        //danh cho WGS84 -> VN2000
        ParameterRecord forwardRecord = parameterDb.getParameterAt(1).get(0);
        // Row 1 holds the forward set: value1 to value10 as doubles and value11 as an integer zone
        // width. A missing row makes get(0) throw and a non-numeric value makes the parse throw,
        // and the exception propagates out of onCreate.
        forwardSemiMajorAxis = Double.parseDouble(forwardRecord.value1);
        forwardSemiMinorAxis = Double.parseDouble(forwardRecord.value2);
        forwardCentralMeridian = Double.parseDouble(forwardRecord.value3);
        forwardDx = Double.parseDouble(forwardRecord.value4);
        forwardDy = Double.parseDouble(forwardRecord.value5);
        forwardDz = Double.parseDouble(forwardRecord.value6);
        forwardRx = Double.parseDouble(forwardRecord.value7);
        forwardRy = Double.parseDouble(forwardRecord.value8);
        forwardRz = Double.parseDouble(forwardRecord.value9);
        forwardScaleFactor = Double.parseDouble(forwardRecord.value10);
        forwardZoneWidth = Integer.parseInt(forwardRecord.value11);

        //Khoi tao tham so cho phan chuyen doi VN2000 -> WGS84
        ParameterRecord inverseRecord = parameterDb.getParameterAt(2).get(0);
        // Row 2 holds the inverse set in the same eleven-value layout.
        inverseSemiMajorAxis = Double.parseDouble(inverseRecord.value1);
        inverseSemiMinorAxis = Double.parseDouble(inverseRecord.value2);
        inverseCentralMeridian = Double.parseDouble(inverseRecord.value3);
        inverseDx = Double.parseDouble(inverseRecord.value4);
        inverseDy = Double.parseDouble(inverseRecord.value5);
        inverseDz = Double.parseDouble(inverseRecord.value6);
        inverseRx = Double.parseDouble(inverseRecord.value7);
        inverseRy = Double.parseDouble(inverseRecord.value8);
        inverseRz = Double.parseDouble(inverseRecord.value9);
        inverseScaleFactor = Double.parseDouble(inverseRecord.value10);
        inverseZoneWidth = Integer.parseInt(inverseRecord.value11);

        //Khai bao nut bam
        btnAdd = findViewById(R.id.btn_tool);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = null;
                // The add button converts directly from the three boxes instead of calling save(),
                // so the stored X and Y do not depend on what edtX and edtY currently show.
                if (edtB.getText().length() != 0 && edtL.getText().length() != 0 && edtH.getText().length() != 0) {
                    //Tao cau lenh cho nut them
                    Translate_BL2XY cq = new Translate_BL2XY(Double.parseDouble(edtB.getText().toString()),
                            Double.parseDouble(edtL.getText().toString()),
                            Double.parseDouble(edtH.getText().toString()),
                            forwardSemiMajorAxis, forwardSemiMinorAxis, forwardCentralMeridian, forwardDx, forwardDy,
                            forwardDz, forwardRx, forwardRy, forwardRz, forwardScaleFactor, forwardZoneWidth);
                    // Y takes the northing and X the easting; the record stores B, L, h as the
                    // entered text, then the northing, then the easting.
                    Double Y = cq.northing;
                    Double X = cq.easting;
                    SerializableRecord note = new SerializableRecord(edtB.getText().toString(), edtL.getText().toString(),
                            edtH.getText().toString(), Y.toString(), X.toString());
                    // insertPoint goes through pointDb, and showListPoint then re-reads every
                    // point and installs a new adapter on the list.
                    pointDb.insertPoint(note);
                    showListPoint();
                    //Tao Toast khi xuat du lieu
                    toast = Toast.makeText(Tools.this, "\u0110a\u0303 l\u01b0u va\u0300o danh sa\u0301ch", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(Tools.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                }
                // The toast is picked by branch and shown once here.
                toast.show();
            }
        });
        //Kiem tra thu muc tool
        exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + appName);
        //neu thu muc toa do xa khong ton tai th tao moi
        if (!exportDir.exists()) {
            // mkdirs creates the appName folder and any missing parents under external storage;
            // its result is not checked here.
            exportDir.mkdirs();
        }

        //Tool activity
        //Khoi tao ListView
        listView = findViewById(R.id.listView_tool1);
        // Runs only after listView is found, because showListPoint sets the adapter on it.
        showListPoint();
        //Kich hoat context menu tren cac item trong listview
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                registerForContextMenu(listView);
                selectedId = position + 1;
                return false;
            }
        });
        //Enable su dung ham loc (filter) cua listview
        listView.setTextFilterEnabled(true);

        //Phan ket hop
        //Cac EditText
        edtX3do = findViewById(R.id.edt_X_tool2_3do);
        // The 3do boxes start editable and the 6do boxes disabled, the same state the rbt6do
        // listener sets.
        edtX3do.setText("0");
        edtY3do = findViewById(R.id.edt_Y_tool2_3do);
        edtY3do.setText("0");
        edtX6do = findViewById(R.id.edt_X_tool2_6do);
        edtX6do.setText("0");
        edtY6do = findViewById(R.id.edt_Y_tool2_6do);
        edtY6do.setText("0");

        //Cac RadioButton
        rbt3do = findViewById(R.id.rbt_3do_tool2);
        rbt6do = findViewById(R.id.rbt_6do_tool2);

        //Khoi tao gia tri
        edtX6do.setEnabled(false);
        edtY6do.setEnabled(false);
        edtX3do.setEnabled(true);
        edtY3do.setEnabled(true);
        //Khai bao cach hoat dong cua RadioButton
        rbt6do.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // One tap runs both listeners, one for the button becoming checked and one for the
                // button becoming unchecked; each sets the enabled pairs its own way, and only the
                // checked one converts.
                edtX6do.setEnabled(false);
                edtY6do.setEnabled(false);
                edtX3do.setEnabled(true);
                edtY3do.setEnabled(true);
                if (isChecked) {
                    // save3do_me_con reads the 3do boxes and fills the 6do boxes.
                    save3do_me_con();
                }
            }
        });
        rbt3do.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtX3do.setEnabled(false);
                edtY3do.setEnabled(false);
                edtX6do.setEnabled(true);
                edtY6do.setEnabled(true);
                if (isChecked) {
                    // save3do_con_me reads the 6do boxes and fills the 3do boxes.
                    save3do_con_me();
                }
            }
        });

        //Khoi tao cac thong so cho VN2000-HN72
        edtNewMeridian = findViewById(R.id.edtKTT_moi_tool3);
        edtOldMeridian = findViewById(R.id.edtKTT_cu_tool3);

        //spinner tu chon KKT
        //Chuyen mang cac ID sang mang String
        spnMeridian = findViewById(R.id.spnKKT_tool3);
        // Entries come from the R.array.L0 resource; the switch below relies on their order, so
        // inserting an entry shifts every case after it.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.L0, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnMeridian.setAdapter(adapter);
        //Khi chon spinner thi dat kinh tuyen truc moi va cu; vi tri 0 cho phep tu nhap
        spnMeridian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // getSelectedItemPosition() equals the pos argument here. Positions 0 to 63 each
                // have a case; any later position would leave the boxes as they were.
                int pos1 = spnMeridian.getSelectedItemPosition();
                switch (pos1) {
                    case 0:
                        edtNewMeridian.setEnabled(true);
                        edtOldMeridian.setEnabled(true);
                        break;
                    // Each case writes a new/old meridian pair and locks both boxes; position 1,
                    // for example, sets new 104.75 and old 105, and positions sharing a case get
                    // the same pair.
                    case 1:
                    case 40:
                    case 43:
                        edtNewMeridian.setText("104.75");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 2:
                    case 19:
                    case 48:
                        edtNewMeridian.setText("107.75");
                        edtOldMeridian.setText("107");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 3:
                        edtNewMeridian.setText("107");
                        edtOldMeridian.setText("106.5");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 4:
                    case 54:
                        edtNewMeridian.setText("106.5");
                        edtOldMeridian.setText("106");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 5:
                    case 13:
                    case 20:
                    case 28:
                    case 41:
                    case 55:
                    case 62:
                        edtNewMeridian.setText("105");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 6:
                    case 25:
                    case 26:
                    case 30:
                    case 39:
                    case 50:
                    case 52:
                    case 59:
                        edtNewMeridian.setText("105.5");
                        edtOldMeridian.setText("106");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 7:
                    case 14:
                    case 38:
                    case 57:
                        edtNewMeridian.setText("105.75");
                        edtOldMeridian.setText("106");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 8:
                    case 31:
                    case 42:
                        edtNewMeridian.setText("108.25");
                        edtOldMeridian.setText("109");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 9:
                    case 27:
                        edtNewMeridian.setText("105.75");
                        edtOldMeridian.setText("107");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 10:
                    case 49:
                        edtNewMeridian.setText("106.25");
                        edtOldMeridian.setText("107");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 11:
                    case 16:
                    case 17:
                    case 21:
                        edtNewMeridian.setText("108.5");
                        edtOldMeridian.setText("108");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 12:
                    case 32:
                        edtNewMeridian.setText("104.5");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 15:
                    case 35:
                    case 46:
                        edtNewMeridian.setText("107.75");
                        edtOldMeridian.setText("108");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 18:
                    case 34:
                        edtNewMeridian.setText("103");
                        edtOldMeridian.setText("103");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 22:
                    case 53:
                    case 61:
                        edtNewMeridian.setText("105.5");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 23:
                        // Old is written before new here; the order makes no difference, since
                        // both are set before any conversion reads them.
                        edtOldMeridian.setText("106");
                        edtNewMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 24:
                        edtNewMeridian.setText("105");
                        edtOldMeridian.setText("105.75");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 29:
                    case 60:
                        edtNewMeridian.setText("106");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 33:
                        edtNewMeridian.setText("107.5");
                        edtOldMeridian.setText("108");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 36:
                        edtNewMeridian.setText("107.25");
                        edtOldMeridian.setText("107");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 37:
                        edtNewMeridian.setText("104.75");
                        edtOldMeridian.setText("104");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 44:
                        edtNewMeridian.setText("108.5");
                        edtOldMeridian.setText("109");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 45:
                        edtNewMeridian.setText("106");
                        edtOldMeridian.setText("106.5");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 47:
                        edtNewMeridian.setText("108");
                        edtOldMeridian.setText("109");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 51:
                        edtNewMeridian.setText("104");
                        edtOldMeridian.setText("104");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 56:
                        edtNewMeridian.setText("107");
                        edtOldMeridian.setText("107.5");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 58:
                        edtNewMeridian.setText("105.75");
                        edtOldMeridian.setText("105");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                    case 63:
                        edtNewMeridian.setText("104.75");
                        edtOldMeridian.setText("104.5");
                        edtNewMeridian.setEnabled(false);
                        edtOldMeridian.setEnabled(false);
                        break;
                }
            }

            // Nothing happens when the selection clears; the boxes keep their last values.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Khai bao cho EditText
        edtXHn72 = findViewById(R.id.edt_X_tool3_HN72);
        edtXHn72.setText("0");
        edtYHn72 = findViewById(R.id.edt_Y_tool3_HN72);
        edtYHn72.setText("0");
        edtXVn2000 = findViewById(R.id.edt_X_tool3_VN2000);
        edtXVn2000.setText("0");
        // VN2000 boxes start disabled while the HN72 boxes above stay enabled.
        edtXVn2000.setEnabled(false);
        edtYVn2000 = findViewById(R.id.edt_Y_tool3_VN2000);
        edtYVn2000.setText("0");
        edtYVn2000.setEnabled(false);

        //Khai bao cac RadioButton
        rbtHn72 = findViewById(R.id.rbt_HN72_tool3);
        rbtVn2000Hn72 = findViewById(R.id.rbt_VN2000_tool3);

        //Khai bao cach hoat dong cua RadioButton
        //VN2000 -> HN72
        rbtHn72.setOnClickListener(new View.OnClickListener() {
            // The boxes are swapped before converting: this click disables the VN2000 boxes that
            // saveVN2000_HN72 reads and enables the HN72 boxes it writes.
            @Override
            public void onClick(View v) {
                edtXVn2000.setEnabled(false);
                edtYVn2000.setEnabled(false);
                edtXHn72.setEnabled(true);
                edtYHn72.setEnabled(true);
                // Runs on every click, even while the VN2000 boxes still hold their starting "0"
                // values.
                saveVN2000_HN72();
            }
        });
        //HN72 -> VN2000
        rbtVn2000Hn72.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the rbtHn72 click: disables the HN72 inputs, enables the VN2000
                // outputs, then runs saveHN72_VN2000.
                edtXHn72.setEnabled(false);
                edtYHn72.setEnabled(false);
                edtXVn2000.setEnabled(true);
                edtYVn2000.setEnabled(true);
                saveHN72_VN2000();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, with repeat count 0: it opens MapsActivity and
        // finishes this one. Held-key repeats and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent i = new Intent(Tools.this, MapsActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // soul is set to 2 only for the settings item and goes to Main2Activity as an int extra
        // named soul.
        int soul = 0;
        switch (item.getItemId()) {
            case R.id.action_setting_tool:
                soul = 2;
                Intent i = new Intent(Tools.this, Main2Activity.class);
                i.putExtra("soul", soul);
                startActivity(i);
                // This activity is finished after starting Main2Activity, as it is when going back
                // to MapsActivity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
