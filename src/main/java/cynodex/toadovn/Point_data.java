/*
 * Shows the survey points stored for one project in a ListView and drives everything done to them:
 * GPX import, search, viewing, editing, deleting, e-mailing and export to TXT, KML and GPX files.
 * The project id comes in as an Intent extra in onCreate, and reloadPointList then fills the
 * adapter and the parallel pointIds list. A long-press stores the row's id in selectedPointId, and
 * the context-menu handler reads that id later. Import runs through openFilePicker,
 * onActivityResult, showImportDialog, importGpxFile, readWaypoints and savePoints. Each step hands
 * its result to the next through importPath or a return value.
 */
package cynodex.toadovn;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import android.support.v7.app.AlertDialog;
import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import unnamed.PointAdapter;
import unnamed.PointDatabase;
import unnamed.PointRecord;

public class Point_data extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Id of the project whose points are listed and exported. It stays 0 until onCreate reads the
     * "IDproject" extra, and it is stamped on every imported point.
     */
    int projectId = 0;
    /**
     * Database id of the last long-pressed row, set by the long-click listener before the context
     * menu opens. onContextItemSelected reads it, so it must be set before any context action
     * runs.
     */
    int selectedPointId = 0;

    public String appName;
    public AdView adBanner;
    public AdRequest adRequest;

    ListView pointListView;
    public List<PointRecord> points = new ArrayList<PointRecord>();
    /**
     * Static, so the latest search text is shared by every instance of this activity and survives
     * it being recreated.
     */
    public static String searchQuery;
    public PointAdapter searchAdapter;
    /**
     * Ids of the rows shown by the current adapter, in row order, so a row position indexes
     * straight into it. reloadPointList and onQueryTextChange rebuild it together with the
     * adapter, and deleteAllPoints deletes exactly these ids.
     */
    List<Integer> pointIds = null;

    public Calendar calendar = Calendar.getInstance();
    String timestamp;

    /**
     * Filesystem path of the file picked in onActivityResult. showImportDialog passes it to
     * importGpxFile once the user confirms.
     */
    public String importPath = "";
    /**
     * External-storage folder named after the app, created in onCreate. The TXT export writes into
     * it and checks canWrite on it first.
     */
    public File projectDir;
    /**
     * The image file last written by saveTestImage. savePoints stores its absolute path on every
     * imported point, so saveTestImage must run before any insert.
     */
    File testImageFile;
    public String imagePath;
    /**
     * These hold the conversion parameters that savePoints parses from the parameter database
     * before converting coordinates.
     */
    public Integer zoneWidth;
    public Double semiMajorAxis, semiMinorAxis, centralMeridian, deltaX, deltaY, deltaZ,
            rotationX, rotationY, rotationZ, scaleFactor;


    /**
     * Parses a GPX file with DOM and turns each wpt element's lat and lon attributes into a
     * Location. Any parser or I/O failure is printed, and the list gathered so far is returned,
     * which is empty if parsing itself failed. A wpt without a lat or lon attribute, or with a
     * non-numeric value, throws a runtime exception that is not caught here.
     */
    private List<Location> readWaypoints(File gpxfile) {
        List<Location> waypoints = new ArrayList<Location>();
        String lat, lon, coordinate;
        Double latitude, longitude;
        Location location;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The stream is closed in the finally block, so the file handle is released even when
            // parse throws.
            FileInputStream gpxStream = new FileInputStream(gpxfile);
            Document doc;
            try {
                doc = db.parse(gpxStream);
            } finally {
                gpxStream.close();
            }
            Element element = doc.getDocumentElement();

            // get each waypoint from the GPX file
            NodeList nl = element.getElementsByTagName("wpt");
            for (int i = 0; i < nl.getLength(); i++) {
                NamedNodeMap n = nl.item(i).getAttributes();
                // get the location information
                lat = n.getNamedItem("lat").getTextContent();
                latitude = Double.parseDouble(lat);
                lon = n.getNamedItem("lon").getTextContent();
                longitude = Double.parseDouble(lon);

                // The Location provider name is the raw "lat:lon" text, for example "10.5:106.7".
                // Only latitude and longitude are set, so altitude keeps the Location default.
                coordinate = lat + ":" + lon;
                location = new Location(coordinate);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                waypoints.add(location);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return waypoints;
    }

    /**
     * Asks for confirmation, then deletes one point by database id and refreshes the list.
     * Choosing no only dismisses the dialog.
     */
    private void deletePoint(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Point_data.this);
        builder.setTitle(appName);
        builder.setMessage(R.string.data_xoa1diem);
        builder.setIcon(R.drawable.ic_warning);
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                PointDatabase db = new PointDatabase(Point_data.this);
                db.deletePoint(id);

                // The adapter is first set to every point in the database. reloadPointList then
                // replaces it with this project's points, so the list that stays on screen is
                // filtered by projectId.
                ArrayList<PointRecord> newPoints = db.getAllPoints();
                PointAdapter mAdapter = new PointAdapter(Point_data.this,
                        R.layout.custom_item, newPoints);
                pointListView.setAdapter(mAdapter);

                Toast.makeText(Point_data.this, R.string.data_xoa1diem_thongbao,
                        Toast.LENGTH_SHORT).show();

                reloadPointList();
            }
        });
        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();

    }

    /**
     * Deletes every id in pointIds after confirmation. Those are the rows currently shown, either
     * the project's list or the last search result, not the whole table.
     */
    private void deleteAllPoints() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appName);
        builder.setMessage(R.string.data_xoatatcadiem);
        builder.setIcon(R.drawable.ic_warning);
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PointDatabase db = new PointDatabase(Point_data.this);
                db.deletePoints(pointIds);

                ArrayList<PointRecord> newPoints = db.getAllPoints();
                PointAdapter mAdapter = new PointAdapter(Point_data.this,
                        R.layout.custom_item, newPoints);
                pointListView.setAdapter(mAdapter);

                Toast.makeText(Point_data.this, R.string.data_xoatatcadiem_thongbao,
                        Toast.LENGTH_SHORT).show();

                reloadPointList();

            }
        });
        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * Reloads this project's points from the database, sets a fresh adapter and rebuilds pointIds
     * in the same order. Row positions and ids therefore stay aligned for the long-click lookup.
     */
    public void reloadPointList() {
        PointDatabase db = new PointDatabase(Point_data.this);
        ArrayList<PointRecord> newPoints = db.getPointsByProject(projectId);
        // Appends to points without clearing it, so each reload adds another copy of the project's
        // rows to that field.
        points.addAll(newPoints);
        PointAdapter mAdapter = new PointAdapter(Point_data.this,
                R.layout.custom_item, newPoints);
        pointListView.setAdapter(mAdapter);
        pointIds = new ArrayList<Integer>(newPoints.size());
        for (PointRecord point : newPoints) {
            pointIds.add(point.getId());
        }
    }

    /**
     * Converts each waypoint's latitude and longitude to plane X/Y and inserts one point per
     * waypoint under projectId. Every point gets the same timestamp string and the same image
     * path. Row 1 of the parameter table must exist, and its eleven values must parse as numbers,
     * or a runtime exception ends the import before any insert.
     */
    public void savePoints(List<Location> waypoints) {
        // Called first because testImageFile is read for every inserted record below.
        saveTestImage();

        ParameterDbHelper paraDb = new ParameterDbHelper(
                Point_data.this);
        ParameterRecord parameter = paraDb.getParameterAt(1).get(0);
        semiMajorAxis = Double.parseDouble(parameter.value1);
        semiMinorAxis = Double.parseDouble(parameter.value2);
        centralMeridian = Double.parseDouble(parameter.value3);
        deltaX = Double.parseDouble(parameter.value4);
        deltaY = Double.parseDouble(parameter.value5);
        deltaZ = Double.parseDouble(parameter.value6);
        rotationX = Double.parseDouble(parameter.value7);
        rotationY = Double.parseDouble(parameter.value8);
        rotationZ = Double.parseDouble(parameter.value9);
        scaleFactor = Double.parseDouble(parameter.value10);
        zoneWidth = Integer.parseInt(parameter.value11);

        PointDatabase pDb = new PointDatabase(
                Point_data.this);

        // The pattern gives a locale-dependent weekday, then day/month/year and a 12-hour clock
        // with an AM/PM marker. It is formatted once, so all points from one import share it.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/M/yyyy (hh:mm:ss a)");
        String xdate = sdf.format(date);

        for (int i = 0; i < waypoints.size(); i++) {
            // convert BL to XY
            Translate_BL2XY point = new Translate_BL2XY(waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(),
                    waypoints.get(0).getAltitude(), semiMajorAxis, semiMinorAxis, centralMeridian, deltaX, deltaY,
                    deltaZ, rotationX, rotationY, rotationZ, scaleFactor, zoneWidth);
            //take XY
            Double X = point.northing;
            // The converter's northing is stored as X and its easting as Y. The record also keeps
            // the original latitude, longitude and altitude as strings, with an empty note.
            Double Y = point.easting;

            pDb.insertPoint(new PointRecord(String.valueOf(waypoints.get(i).getLatitude()),
                    String.valueOf(waypoints.get(i).getLongitude()), String.valueOf(waypoints.get(i).getAltitude()), X.toString(), Y.toString(), "",
                    testImageFile.getAbsolutePath(), xdate, projectId));
            // The list is refreshed after every single insert, so an N-waypoint import reloads
            // from the database N times.
            reloadPointList();
        }

    }

    /**
     * Returns false so a submitted search gets the SearchView's default handling. Filtering is
     * done as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Requests only WRITE_EXTERNAL_STORAGE, with request code 1. Nothing in this class overrides
     * the permission-result callback, and callers go on without waiting for the answer.
     */
    public void requestStoragePermission() {
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // only asked for when neither storage permission has been granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Runs a database search on every keystroke and shows the results in a new adapter. pointIds
     * is rebuilt to match, so long-press and delete-all act on the filtered rows. Returning true
     * marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        PointDatabase db = new PointDatabase(this);
        ArrayList<PointRecord> newPoints = db.searchPoints(newText);
        searchAdapter = new PointAdapter(this,
                R.layout.custom_item, newPoints);
        pointListView.setAdapter(searchAdapter);
        pointIds = new ArrayList<Integer>(newPoints.size());
        for (PointRecord point : newPoints) {
            pointIds.add(point.getId());
        }
        return true;
    }

    /**
     * Opens a chooser for any MIME type. The GPX check happens only later, in importGpxFile, based
     * on the file extension.
     */
    public void openFilePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Request code 3 is the value onActivityResult matches to pick up the chosen file.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.chon_file_gpx)), 3);
    }

    /**
     * Imports the file only when its extension, as returned by MapsActivity.getFileExtension,
     * equals the lower-case text "gpx". Otherwise a single toast asks for a GPX file. On success
     * the toast lists the path, then one "lat : lon" line per waypoint.
     */
    public void importGpxFile(String gpxpath) {
        File gpxfile = new File(gpxpath);
        Toast toast = null;

        if (MapsActivity.getFileExtension(gpxfile).equals("gpx")) {
            List<Location> waypoints = readWaypoints(gpxfile);
            String text = gpxfile.getPath() + "\n";
            for (int i = 0; i < waypoints.size(); i++) {
                text = text + String.valueOf(waypoints.get(i).getLatitude()) + " : " + String.valueOf(waypoints.get(i).getLongitude()) + "\n";
            }

            // Points are saved before the toast is built, so a failure inside savePoints means no
            // toast is shown.
            savePoints(waypoints);
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, R.string.phai_chon_file_gpx, Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * Writes the launcher icon as a JPEG at quality 100 to a fixed test.jpg in the app's external
     * pictures directory, overwriting it on each call. If the file cannot be opened the File is
     * still returned, and imagePath keeps its earlier value.
     */
    public File saveTestImage() {
        // Use the launcher icon as the placeholder image
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Get the app's external pictures directory
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Create a file for storing the image
        testImageFile = new File(path, "test" + ".jpg");

        FileOutputStream fos = null;
        try {
            // Initialize the FileOutputStream object
            fos = new FileOutputStream(testImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return testImageFile;
        }

        // Compress the bitmap and save in jpg format
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        // Flush and close the stream
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Remember the saved image absolute path
        imagePath = testImageFile.getAbsolutePath();
        return testImageFile;
    }

    /**
     * Confirmation step between picking a file and importing it. Import reads importPath when the
     * button is pressed, so onActivityResult must set that path before this dialog is shown.
     */
    public void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Point_data.this);
        builder.setTitle(R.string.tieude_import);
        builder.setMessage(R.string.loinhac_import);
        builder.setIcon(R.drawable.ic_import);
        builder.setPositiveButton(R.string.import_data, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //import the picked gpx file
                importGpxFile(importPath);
            }
        });
        builder.setNegativeButton(R.string.bo_qua, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for code 3 from openFilePicker are handled. A cancelled pick skips the
        // dialog entirely.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Uri selectedFile = data.getData(); //The uri with the location of the file
                importPath = MapLayer_console.getPathFromUri(this, selectedFile);
                showImportDialog();
            }
        }
    }

    /**
     * Loads the point stored in selectedPointId and reads its fields once for every action. A
     * point with that id must exist, or getId on the result fails before the switch is reached.
     * The view, image and edit actions finish this activity after starting the next one.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PointDatabase db = new PointDatabase(this);
        db.getPointsPage(selectedPointId);
        PointRecord point = db.getPoint(selectedPointId);
        int id = point.getId();
        String lat = point.getLatitude();
        String lon = point.getLongitude();
        String alt = point.getHeight();
        String note = point.getNote();
        String image = point.getImage();
        point.getProjectId();

        Intent intent;
        // Any menu id not matched below falls through to the superclass after the switch.
        switch (item.getItemId()) {
            case R.id.view:
                intent = new Intent(this, MapsActivity.class);
                // The map screen receives latitude and longitude as strings under BView and LView,
                // with toolView false.
                intent.putExtra("BView", lat);
                intent.putExtra("LView", lon);
                intent.putExtra("toolView", false);
                startActivity(intent);
                finish();
                return true;
            case R.id.viewimage:
                intent = new Intent(this, ViewImage.class);
                intent.putExtra("Image", image);
                intent.putExtra("iDproject", projectId);
                startActivity(intent);
                finish();
                return true;
            case R.id.edit:
                // The editor receives the stored strings parsed back to doubles, so a non-numeric
                // stored value throws NumberFormatException here. Setting update to true with the
                // id, plus from set to 2, makes it an edit of this point rather than a new one.
                intent = new Intent(this, Add_point.class);
                intent.putExtra("B", Double.parseDouble(lat));
                intent.putExtra("L", Double.parseDouble(lon));
                intent.putExtra("h", Double.parseDouble(alt));
                intent.putExtra("Note", note);
                intent.putExtra("Image", image);
                intent.putExtra("update", true);
                intent.putExtra("id", id);
                intent.putExtra("from", 2);
                intent.putExtra("IDproject", projectId);
                startActivity(intent);
                finish();
                return true;
            case R.id.sent:
                // Shares one point as plain text with its stored image attached as a file URI. The
                // body lists B, L, h and the note, followed by the app name and a yyyyMMdd_HHmmss
                // timestamp.
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setData(Uri.parse("mail to:"));
                sendEmail.setType("text/plain");
                String email = "T0";  // Email ID of recipient
                String cc = "CC";
                String subject = "My Location"; // Subject of E-mail
                sendEmail.putExtra(Intent.EXTRA_EMAIL, email);
                sendEmail.putExtra(Intent.EXTRA_CC, cc);
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendEmail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + point.getImage()));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                timestamp = sdf.format(new Date());
                sendEmail.putExtra(
                        Intent.EXTRA_TEXT,
                        "B = " + lat + "\r\n"
                                + "L = " + lon + "\r\n"
                                + "h = " + alt + "\r\n"
                                + note + "\r\n\r\n"
                                + "sent from " + appName + "\r\n"
                                + timestamp);
                // createChooser lets the user pick the app. If no activity handles the share, a
                // toast is shown instead.
                try {
                    // the user can choose the email client
                    startActivity(Intent.createChooser(sendEmail, "Sent mail ..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "There is no email client installed",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            // Exports this project's points to a tab-separated TXT file in projectDir, then offers
            // to share it. The folder check below uses the same external-storage path that
            // onCreate assigned to projectDir.
            case R.id.senttxt:
                //Permissions
                requestStoragePermission();

                //take Work directory
                String WC = Environment.getExternalStorageDirectory() + File.separator + appName;
                File WCFile = new File(WC);
                if(!WCFile.exists()){
                    WCFile.mkdirs();
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                timestamp = sdf2.format(new Date());

                if (projectDir.canWrite()) {
                    // The file name is the point table name, an underscore, a yyyyMMdd_HHmmss
                    // timestamp and ".txt", so exports made in different seconds do not overwrite
                    // each other.
                    File txtFile = new File(projectDir, PointDatabase.TABLE_POINT + "_" + timestamp + ".txt");
                    FileWriter txtWriter = null;
                    try {
                        txtWriter = new FileWriter(txtFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the FileWriter could not be created, txtWriter is still null at this
                    // point and the BufferedWriter constructor throws.
                    BufferedWriter out2 = new BufferedWriter(txtWriter);

                    try {
                        out2.write(appName + "\r\n" + "ID" + "\t" + "B" + "\t" + "L" + "\t" + "h;" + "\t" + "X" + "\t" + "Y" + "\t" + "Note" + "\t" + "Project ID" + "\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Walks page indexes 1 through getPointCount and takes the first record of
                    // each page, so every page in that range must hold at least one record. The ID
                    // column written is this loop index i, not the point's database id.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        PointRecord record = db.getPointsPage(i).get(0);
                        String B = record.getLatitude();
                        String L = record.getLongitude();
                        String H = record.getHeight();
                        String X = record.getX();
                        String Y = record.getY();
                        String Note = record.getNote();
                        Integer projectID2 = record.getProjectId();
                        // projectID2 is unboxed for the comparison, so ids compare by value. A
                        // record with a null project id would throw here.
                        if (projectID2 == projectId) {
                            try {
                                out2.write(i + "\t" + B + "\t" + L + "\t" + H + "\t" + X + "\t" + Y + "\t" + Note + "\t" + projectID2 + "\r\n");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        // A blank line and the export timestamp close the file, after the header
                        // line and the data rows.
                        out2.write("\r\n" + timestamp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        out2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Toast toast2 = Toast.makeText(this, "Export to " + txtFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                    toast2.show();

                    // The share intent attaches the just-written file. If it is missing or
                    // unreadable, a toast is shown and the activity finishes instead.
                    Intent sendEmail2 = new Intent(Intent.ACTION_SEND);
                    sendEmail2.setData(Uri.parse("mail to:"));
                    sendEmail2.setType("text/plain");
                    email = "T0";  // Email ID of recipient
                    cc = "CC";
                    subject = "My data file .txt"; // Subject of E-mail
                    sendEmail2.putExtra(Intent.EXTRA_EMAIL, email);
                    sendEmail2.putExtra(Intent.EXTRA_CC, cc);
                    sendEmail2.putExtra(Intent.EXTRA_SUBJECT, subject);

                    File myFiles2 = new File(projectDir, txtFile.getName());
                    if (!myFiles2.exists() || !myFiles2.canRead()) {
                        Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                    sendEmail2.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + myFiles2));
                    sendEmail2.putExtra(
                            Intent.EXTRA_TEXT,
                            "sent from " + appName + "\r\n"
                                    + timestamp);
                    try {
                        // the user can choose the email client
                        startActivity(Intent.createChooser(sendEmail2, "Sent mail ..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(this, "There is no email client installed", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            // Writes this project's points to a KML file and a GPX file in the app's external
            // folder, then shares both in one multi-attachment intent. Both names use
            // kmlTimestamp, so the pair carries the same base name.
            case R.id.sentkmlgpx:
                //Permissions
                requestStoragePermission();

                //take Work directory
                String WC2 = Environment.getExternalStorageDirectory() + File.separator + appName;
                File WCFile2 = new File(WC2);
                if(!WCFile2.exists()){
                    WCFile2.mkdirs();
                }

                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String kmlTimestamp = sdf3.format(new Date());

                // Nothing is exported, and the case still returns true, when the folder is not
                // writable, for example when permission was just requested and not yet granted.
                if (WCFile2.canWrite()) {
                    File kmlfile = new File(WCFile2, PointDatabase.TABLE_POINT + "_" + kmlTimestamp + ".kml");
                    FileWriter kmlwriter = null;
                    try {
                        kmlwriter = new FileWriter(kmlfile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedWriter out3 = new BufferedWriter(kmlwriter);
                    try {
                        out3.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n " +
                                "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n" +
                                " <Document>\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Same page walk and project filter as the TXT export. The note is
                    // HTML-encoded so characters such as < and & cannot break the XML.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        PointRecord record = db.getPointsPage(i).get(0);
                        String B = record.getLatitude();
                        String L = record.getLongitude();
                        record.getHeight();
                        String Note = record.getNote();
                        Integer projectID2 = record.getProjectId();
                        if (projectID2 == projectId) {
                            try {
                                // KML coordinates are written longitude first, so a point with B
                                // 10.5 and L 106.7 becomes "106.7,10.5". Altitude is left out of
                                // the KML.
                                out3.write("<Placemark>\r\n" +
                                        " <name>" + i + "</name>\r\n" +
                                        " <description>" + TextUtils.htmlEncode(Note) + " </description>\r\n" +
                                        " <Point>\r\n" +
                                        " <coordinates>" + L + "," + B + "</coordinates>\r\n" +
                                        " </Point>\r\n" +
                                        " </Placemark>\r\n");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        out3.write("</Document>\r\n </kml>");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out3.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The GPX writer is opened only after the KML stream is closed. A write
                    // failure on the header is reported in a toast, unlike the other writes, which
                    // only print the error.
                    File gpxfile = new File(WCFile2, PointDatabase.TABLE_POINT + "_" + kmlTimestamp + ".gpx");
                    FileWriter gpxwriter = null;
                    try {
                        gpxwriter = new FileWriter(gpxfile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedWriter out = new BufferedWriter(gpxwriter);

                    try {
                        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n"
                                + "<gpx\r\n" + "xmlns=\"http://www.topografix.com/GPX/1/1\"\r\n" + "version =\"1.1\"\r\n"
                                + " creator=\"author@mail.example\">\r\n"
                        );
                    } catch (IOException e) {
                        Toast toast3 = Toast.makeText(this, e + "", Toast.LENGTH_SHORT);
                        toast3.show();
                    }

                    // Each point becomes a wpt with lat and lon attributes, an ele holding the
                    // stored height, the loop index as its name and the encoded note as its
                    // description.
                    for (int i = 1; i <= db.getPointCount(); i++) {
                        PointRecord record = db.getPointsPage(i).get(0);
                        String B = record.getLatitude();
                        String L = record.getLongitude();
                        String H = record.getHeight();
                        String Note = record.getNote();
                        Integer projectID2 = record.getProjectId();
                        if (projectID2 == projectId) {
                            try {
                                out.write("<wpt lat=\"" + B + "\" lon=\"" + L + "\">" + "\r\n <ele>" + H + "</ele>\r\n <name>" + i + "</name>\r\n <desc>" + TextUtils.htmlEncode(Note) + " </desc>\r\n" + " </wpt>\r\n");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        out.write("</gpx>");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //Show the path of the exported file
                    Toast toast = Toast.makeText(this, "Export to " + kmlfile.getAbsolutePath(), Toast.LENGTH_SHORT);
                    toast.show();

                    // ACTION_SEND_MULTIPLE carries both files as a list of URIs under
                    // EXTRA_STREAM. Both files must exist and be readable, or the activity shows a
                    // toast and finishes.
                    Intent sendEmailMulti = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sendEmailMulti.setData(Uri.parse("mail to:"));
                    sendEmailMulti.setType("text/plain");
                    email = "T0";  // Email ID of recipient
                    cc = "CC";
                    subject = "My data file .kml .gpx"; // Subject of E-mail
                    sendEmailMulti.putExtra(Intent.EXTRA_EMAIL, email);
                    sendEmailMulti.putExtra(Intent.EXTRA_CC, cc);
                    sendEmailMulti.putExtra(Intent.EXTRA_SUBJECT, subject);

                    File kmlAttachment = new File(WCFile2, kmlfile.getName());
                    File gpxAttachment = new File(WCFile2, gpxfile.getName());
                    if (!kmlAttachment.exists() || !kmlAttachment.canRead() || !gpxAttachment.exists() || !gpxAttachment.canRead()) {
                        Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                    ArrayList<Uri>uris=new ArrayList<>();
                    uris.add(Uri.parse("file://" + kmlAttachment));
                    uris.add(Uri.parse("file://" + gpxAttachment));
                    sendEmailMulti.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);

                    sendEmailMulti.putExtra(
                            Intent.EXTRA_TEXT,
                            "sent from " + appName + "\r\n"
                                    + kmlTimestamp);
                    try {
                        // the user can choose the email client
                        startActivity(Intent.createChooser(sendEmailMulti, "Sent mail ..."));

                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(this, "There is no email client installed",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            // The delete actions ask for confirmation first. Single delete uses the id of the
            // long-pressed point, and delete-all uses the ids currently listed.
            case R.id.delete:
                deletePoint(id);
                return true;
            case R.id.deleteall:
                deleteAllPoints();
                return true;
        }
        // Not one of our items: let the superclass handle it
        return super.onContextItemSelected(item);
    }

    /**
     * Loads the layout, the banner ad and the list, then fills the list. It reads the project id
     * from the launching Intent, makes sure the export folder exists and sets the title from
     * Project_data's static project name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_data);

        appName = getResources().getString(R.string.app_name);

        adBanner = findViewById(R.id.av_banner_3);
        adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);

        pointListView = findViewById(R.id.listView);
        pointListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // Registers the list for the context menu and stores the pressed row's id from
                    // pointIds. Returning false leaves the long click unconsumed, so the context
                    // menu still opens for it.
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Tell the system that you want to show the context menu
                        registerForContextMenu(pointListView);

                        // Remember which point was long-pressed
                        selectedPointId = pointIds.get(position);

                        return false;
                    }
                });
        pointListView.setTextFilterEnabled(true);
        // This first load runs with projectId still 0. When the Intent carries IDproject, the list
        // is loaded again for the real project.
        reloadPointList();

        Intent intenttemp = this.getIntent();
        if (intenttemp.hasExtra("IDproject")) {
            projectId = intenttemp.getExtras().getInt("IDproject");

            reloadPointList();
        }
        projectDir = new File(Environment.getExternalStorageDirectory() + File.separator + appName);
        if(!projectDir.exists()){
            projectDir.mkdirs();
        }
        this.setTitle(Project_data.projectName);
    }

    /**
     * Every context menu opened on the list uses the same my_context_menu layout, whichever row
     * was pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.my_context_menu, menu);
    }

    /**
     * Sets this activity as the SearchView's query listener, so typing drives onQueryTextChange.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_activity_bar, menu);
        // Search view
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) item.getActionView();
        sv.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event of a press is handled. It opens the project list and
        // finishes this screen, and key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent(this, Project_data.class);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The search item returns true with no action, because filtering happens through the
     * SearchView listener. Import requests storage permission and opens the picker right away.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_search:
                return true;
            case R.id.action_import:
                requestStoragePermission();
                openFilePicker();
                return true;
            // Opens the point editor with zero coordinates and this project's id, then finishes
            // this activity. The list is rebuilt when the activity is started again.
            case R.id.action_add:
                intent = new Intent(Point_data.this, Add_point.class);
                intent.putExtra("B", 0.0);
                intent.putExtra("L", 0.0);
                intent.putExtra("h", 0.0);
                intent.putExtra("IDproject", projectId);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
