/*
 * Shows a Google map with the device's GPS fix, saved points and an optional tile layer, and lets
 * the user tap out free points, two-point lines, chained polylines and polygons labelled with
 * lengths in "m" and areas in "m2". onCreate seeds the parameter database if needed, loads a
 * parameter record, registers a GPS listener and starts the asynchronous map load. onMapReady then
 * applies the chosen layer, moves the camera, draws saved points from PointDatabase and installs
 * the tap and camera listeners. Menu items switch between four drawing modes, which route map and
 * marker taps to the add*Marker methods, or start another screen and finish this one. Static
 * fields carry the last fix, zoom, map type and layer settings into the next instance.
 */
package cynodex.toadovn;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.support.v7.app.AlertDialog;
import unnamed.MapboxTileProvider;
import unnamed.MbtilesProvider;
import android.support.v4.view.MenuItemCompat;
import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import unnamed.PointDatabase;
import unnamed.PointRecord;

/**
 * googleMap stays null until onMapReady, so every method that adds markers, shapes or overlays
 * must run after that callback; the GPS listener, by contrast, may deliver fixes before the map
 * exists and only touches the text views and fields.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback
{

    /**
     * Set in onMapReady and used by every drawing, search and layer method, which all dereference
     * it without a null check except loadMbtiles.
     */
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;
    /**
     * Created in onCreate, registered by requestLocation and unregistered in onDestroy;
     * requestLocation must not run before onCreate has built locationListener.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    TextView locationText, coordText;
    /**
     * Null until the first GPS fix arrives; the save menu item relies on that to tell whether a
     * fix exists before starting Add_point.
     */
    public Double currentLat, currentLng, currentAltitude;
    /**
     * Static fields survive when this activity finishes and is restarted from the menu:
     * currentLatLng, defaultZoom, spinnerPosition, layerMode, mbtilesPath, accessToken and mapId. A
     * new instance starts from the last fix, zoom, map type and layer.
     */
    public static LatLng currentLatLng;
    /**
     * Reset to 2 in onCreate when there is no fix or GPS is off, and otherwise updated by the
     * camera listener, so a restarted activity opens at the zoom the user last left it at.
     */
    public static float defaultZoom;
    /**
     * Midpoint of the MBTiles bounds, set only when loadMbtiles adds a tile overlay; if loading
     * fails they stay 0.0 and onMapReady centres the MBTiles view on (0, 0) at zoom 13.
     */
    Double centerLat = 0.0, centerLng = 0.0;
    public TileOverlay tileOverlay;
    public int mapType;
    /**
     * Groups thousands with commas and shows at most one decimal; lengths and areas are rounded
     * before formatting, so 1234567.0 prints as "1,234,567" with no decimal part.
     */
    public DecimalFormat distanceFormat = new DecimalFormat("#,###,###.#");
    /**
     * At most one of the four mode flags is true at a time: each menu toggle assigns all four
     * together and clearMap resets them; showToolMarker records whether the opening intent asked
     * for a marker at its coordinates.
     */
    Boolean showToolMarker = false, pointMode = false, lineMode = false, polylineMode = false, polygonMode = false;
    /**
     * The single fill polygon currently drawn; addPolygonMarker removes it before each redraw so
     * only one polygon shows.
     */
    public Polygon polygon;
    /**
     * Each list holds the markers of one drawing mode in tap order, which fixes segment and edge
     * order; lineMarkers never holds more than two because addLineMarker empties it after
     * measuring, while areaMarkers only grows.
     */
    ArrayList<Marker> pointMarkers = new ArrayList<>(), lineMarkers = new ArrayList<>(), polylineMarkers = new ArrayList<>(), polygonMarkers = new ArrayList<>(), areaMarkers = new ArrayList<>();
    /**
     * The latest area label; drawPolygon removes it before adding a new one so each polygon shows
     * one label.
     */
    public Marker areaLabelMarker;
    public PointDatabase pointRepo = new PointDatabase(this);
    String currentAddress = "";
    /**
     * Passed to requestPermissions and matched by case 1 in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;
    public ProgressDialog progressDialog;
    /**
     * mbtilesPath starts empty, which fails the exists check in loadMbtiles until a "path" extra
     * arrives; accessToken and mapId stay null until an intent supplies them.
     */
    public static String mbtilesPath = "", accessToken, mapId;
    /**
     * Coordinates from the BView and LView extras as text, or "0.0" when the map opens without
     * them.
     */
    String viewLat, viewLng;
    Bundle intentExtras;
    public static String appName;
    /**
     * -1 means no map type has been picked in this process yet, so onCreateOptionsMenu selects
     * position 1.
     */
    public static int spinnerPosition = -1;
    /**
     * 1 removes any tile overlay, 2 loads an MBTiles file and 3 loads online tiles; onMapReady
     * ignores any other value.
     */
    public static Integer layerMode = 1;
    String searchText = "";
    /**
     * Written by searchAddress and read by the search dialog right after it returns, to show the
     * first match.
     */
    List<Address> searchResults = null;
    /**
     * Parameters parsed from a ParameterDbHelper record and passed in this fixed order to every
     * Translate_BL2XY call; onCreate loads them and showLineDistance reloads them.
     */
    public Integer zone;
    public Double semiMajorAxis, semiMinorAxis, centralMeridian, translationX, translationY,
            translationZ, rotationX, rotationY, rotationZ, scaleFactor;

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot starts the
     * name: "a.mbtiles" gives "mbtiles", while ".mbtiles" and "mbtiles" give "".
     */
    public static String getFileExtension(File file)
    {
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        else
            return "";
    }

    /**
     * Draggable marker with no measurement; the icon is anchored at its centre so it sits exactly
     * on the tapped point.
     */
    private void addPointMarker(double lat, double lon)
    {
        LatLng location = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_addmaker))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        pointMarkers.add(googleMap.addMarker(marker));
    }

    /**
     * First tap of a pair only adds a marker; the second adds its marker and then measures and
     * draws the segment.
     */
    private void addLineMarker(double lat, double lon)
    {
        LatLng point = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_addmaker))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        lineMarkers.add(googleMap.addMarker(marker));

        // The size check runs after the add, so it fires on the second tap; clearing afterwards
        // lets the third tap start a new pair while both markers stay on the map.
        if (lineMarkers.size() == 2)
        {
            showLineDistance();
            lineMarkers.clear();
        }
    }

    /**
     * From the second tap on, each tap calls drawPolyline, which draws every segment from the
     * first marker onward.
     */
    private void addPolylineMarker(double lat, double lon)
    {
        LatLng point = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_addmaker))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        polylineMarkers.add(googleMap.addMarker(marker));

        if (polylineMarkers.size() >= 2)
            drawPolyline();
    }

    private void addPolygonMarker(double lat, double lon)
    {
        // Removing before adding keeps one polygon on the map; with fewer than three markers
        // nothing is redrawn.
        if (polygon != null)
            polygon.remove();

        LatLng point = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_addmaker))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        polygonMarkers.add(googleMap.addMarker(marker));

        // A polygon needs three vertices, so the first two taps only place markers.
        if (polygonMarkers.size() >= 3)
            drawPolygon();
    }

    /**
     * GoogleMap.clear removes every marker, shape and tile overlay, including saved-point markers
     * and the layer chosen in onMapReady; the lists are emptied too so the next drawing starts
     * without stale markers.
     */
    private void clearMap()
    {
        pointMarkers.clear();
        lineMarkers.clear();
        polylineMarkers.clear();
        polygonMarkers.clear();
        pointMode = false;
        lineMode = false;
        polylineMode = false;
        polygonMode = false;
        googleMap.clear();
    }

    /**
     * Expects exactly two markers in lineMarkers. Reloading the parameter record here means an
     * edited record takes effect for this measurement and, through the shared fields, for later
     * polylines and polygons.
     */
    private void showLineDistance()
    {
        Double startLat = lineMarkers.get(0).getPosition().latitude;
        Double endLat = lineMarkers.get(1).getPosition().latitude;

        Double startLng = lineMarkers.get(0).getPosition().longitude;
        Double endLng = lineMarkers.get(1).getPosition().longitude;

        // The label sits at the plain average of the two latitudes and longitudes.
        LatLng labelPoint = new LatLng((startLat + endLat) / 2, (startLng + endLng) / 2);

        ParameterDbHelper parameterDbHelper = new ParameterDbHelper(this);
        // ensureDatabase seeds the table on first run, so the first record returned by
        // getParameterAt(1) is available.
        ParameterRecord record = parameterDbHelper.getParameterAt(1).get(0);
        semiMajorAxis = Double.parseDouble(record.value1);
        semiMinorAxis = Double.parseDouble(record.value2);
        centralMeridian = Double.parseDouble(record.value3);
        translationX = Double.parseDouble(record.value4);
        translationY = Double.parseDouble(record.value5);
        translationZ = Double.parseDouble(record.value6);
        rotationX = Double.parseDouble(record.value7);
        rotationY = Double.parseDouble(record.value8);
        rotationZ = Double.parseDouble(record.value9);
        scaleFactor = Double.parseDouble(record.value10);
        zone = Integer.parseInt(record.value11);

        // Both ends use height 0.0; only the northing and easting fields of each Translate_BL2XY
        // object are read.
        Translate_BL2XY xy1 = new Translate_BL2XY(startLat, startLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
        double x1 = xy1.northing;
        double y1 = xy1.easting;

        Translate_BL2XY xy2 = new Translate_BL2XY(endLat, endLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
        double x2 = xy2.northing;
        double y2 = xy2.easting;

        // Straight-line distance on northing and easting, rounded to whole metres: ends at (1000,
        // 2000) and (1003, 2004) give sqrt(9 + 16) = 5, shown as "5m".
        double distance = Math.round(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));

        String distLabel = distanceFormat.format(distance);
        String unit = "m";
        Bitmap bitmap = createLabelBitmap(distLabel, unit);

        MarkerOptions labelMarker = new MarkerOptions()
                .position(labelPoint)
                .title(distLabel)
                .snippet(unit)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);
        googleMap.addMarker(labelMarker);

        // Each measured pair gets its own blue polyline, separate from the red chains of polyline
        // mode.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(lineMarkers.get(0).getPosition())
                .add(lineMarkers.get(1).getPosition());
        Polyline polyline = googleMap.addPolyline(polylineOptions);
        polyline.setColor(Color.BLUE);
        polyline.setWidth(5f);
    }

    /**
     * Uses the parameter fields as last loaded by onCreate or showLineDistance. Segment i joins
     * marker i-1 to marker i, so three markers yield two labels and two segments.
     */
    private void drawPolyline()
    {
        PolylineOptions polylineOptions = new PolylineOptions();

        for (int i = 1; i < polylineMarkers.size(); i++)
        {
            Double startLat = polylineMarkers.get(i - 1).getPosition().latitude;
            Double endLat = polylineMarkers.get(i).getPosition().latitude;

            Double startLng = polylineMarkers.get(i - 1).getPosition().longitude;
            Double endLng = polylineMarkers.get(i).getPosition().longitude;

            // Each segment label goes at the midpoint of that segment's latitudes and longitudes.
            LatLng labelPoint = new LatLng((startLat + endLat) / 2, (startLng + endLng) / 2);

            Translate_BL2XY xy1 = new Translate_BL2XY(startLat, startLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                    translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
            double x1 = xy1.northing;
            double y1 = xy1.easting;

            Translate_BL2XY xy2 = new Translate_BL2XY(endLat, endLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                    translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
            double x2 = xy2.northing;
            double y2 = xy2.easting;

            // Same rounding and formula as showLineDistance, so a two-marker chain gets the same
            // length as a line-mode pair.
            double distance = Math.round(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));

            String distLabel = distanceFormat.format(distance);
            String unit = "m";
            Bitmap bitmap = createLabelBitmap(distLabel, unit);

            MarkerOptions labelMarker = new MarkerOptions()
                    .position(labelPoint)
                    .title(distLabel)
                    .snippet(unit)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5f, 0.5f);
            googleMap.addMarker(labelMarker);

            // Both ends of each segment are appended, so every inner vertex appears twice in a row
            // in the point list; the drawn path is unchanged.
            polylineOptions.add(polylineMarkers.get(i - 1).getPosition())
                    .add(polylineMarkers.get(i).getPosition());
        }
        Polyline polyline = googleMap.addPolyline(polylineOptions);
        polyline.setColor(Color.RED);
        polyline.setWidth(5f);
    }

    /**
     * Computes the area with a trapezoid sum over the edges in northing and easting, then draws
     * the polygon and one area label; needs at least three markers.
     */
    private void drawPolygon()
    {
        // 0x330000FF is ARGB: alpha 0x33 over pure blue, giving a translucent fill.
        PolygonOptions polygonOptions = new PolygonOptions()
                .fillColor(0x330000FF)
                .strokeWidth(3)
                .strokeColor(Color.BLACK);

        // First and last vertices feed the closing edge, counted once before the loop.
        double startLat = polygonMarkers.get(0).getPosition().latitude;
        double endLat = polygonMarkers.get(polygonMarkers.size() - 1).getPosition().latitude;

        double startLng = polygonMarkers.get(0).getPosition().longitude;
        double endLng = polygonMarkers.get(polygonMarkers.size() - 1).getPosition().longitude;

        Translate_BL2XY xy1 = new Translate_BL2XY(startLat, startLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
        double x1 = xy1.northing;
        double y1 = xy1.easting;

        Translate_BL2XY xy2 = new Translate_BL2XY(endLat, endLng, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
        double x2 = xy2.northing;
        double y2 = xy2.easting;

        // Closing edge (last point to first point) of the trapezoid area sum
        double area = (y1 - y2) * 0.5 * (x2 + x1);
        // Vertex sums used after the loop to place the area label.
        double sumLat = 0, sumLng = 0;

        for (int i = 0; i < polygonMarkers.size(); i++)
        {
            // The placeholder 1s make the last pass add (1 - 1) * 0.5 * (1 + 1) = 0, because the
            // closing edge is already in area.
            double x0 = 1, y0 = 1, x00 = 1, y00 = 1;
            // Every pass except the last converts edge i to i+1; the last pass only adds its
            // vertex to the polygon and sums.
            if (i < polygonMarkers.size() - 1)
            {
                Double startLat0 = polygonMarkers.get(i).getPosition().latitude;
                Double endLat0 = polygonMarkers.get(i + 1).getPosition().latitude;

                Double startLng0 = polygonMarkers.get(i).getPosition().longitude;
                Double endLng0 = polygonMarkers.get(i + 1).getPosition().longitude;

                Translate_BL2XY xy0 = new Translate_BL2XY(startLat0, startLng0, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                        translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
                x0 = xy0.northing;
                y0 = xy0.easting;

                Translate_BL2XY xy00 = new Translate_BL2XY(endLat0, endLng0, 0.0, semiMajorAxis, semiMinorAxis, centralMeridian,
                        translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
                x00 = xy00.northing;
                y00 = xy00.easting;
            }
            // Each edge adds (east change) * mean north. Square (0,0), (0,10), (10,10), (10,0):
            // closing edge 0, edge 1 gives 0, edge 2 gives 0, edge 3 gives (0 - 10) * 0.5 * 20 =
            // -100, so area = -100.
            area += (y00 - y0) * 0.5 * (x00 + x0);
            // Rounding after every term keeps the running sum in whole square metres.
            area = Math.round(area);

            polygonOptions.add(polygonMarkers.get(i).getPosition());

            sumLat += polygonMarkers.get(i).getPosition().latitude;
            sumLng += polygonMarkers.get(i).getPosition().longitude;
        }

        //Add the polygon
        polygon = googleMap.addPolygon(polygonOptions);

        //Add a label for the polygon area with marker
        double area1 = Math.abs(area);
        // The sign of the sum depends on tap direction, so the absolute value is labelled: the
        // square above prints "100" with unit "m2".
        String aLabel = distanceFormat.format(area1);
        String unit = "m2";
        // The label goes at the average of the vertices, which for lopsided shapes can differ from
        // the area's centre.
        double avgLat = sumLat / polygonMarkers.size();
        double avgLng = sumLng / polygonMarkers.size();
        LatLng areaLabelPoint = new LatLng(avgLat, avgLng);
        // Removing the old label before adding keeps one area label per polygon.
        if (areaLabelMarker != null)
            areaLabelMarker.remove();
        Bitmap bitmap = createLabelBitmap(aLabel, unit);
        MarkerOptions labelMarker = new MarkerOptions()
                .position(areaLabelPoint)
                .title(aLabel)
                .snippet(unit)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f)
                .visible(true);
        areaLabelMarker = googleMap.addMarker(labelMarker);
        // Every label ever drawn is kept in areaMarkers, including ones already removed from the
        // map.
        areaMarkers.add(areaLabelMarker);
    }

    /**
     * Reached from onKeyDown; only the positive button finishes the activity, the negative one
     * just closes the dialog.
     */
    private void confirmExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appName);
        builder.setMessage(R.string.main2_muonthoat);
        builder.setIcon(R.drawable.ic_logo);
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog confirmExit = builder.create();
        confirmExit.show();
    }

    /**
     * Builds the icon for a saved point with its note drawn on the map-marker drawable.
     */
    public Bitmap createTextBitmap(String note)
    {
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw into a mutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mapmaker).copy(conf, true);
        Canvas canvas = new Canvas(bitmap);

        int destWidth = bitmap.getWidth();
        int destHeight = bitmap.getHeight();

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        // Destination and source sizes are the same bitmap's, so both scales are 1.
        float xScale = (float) destWidth / sourceWidth;
        float yScale = (float) destHeight / sourceHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
        // With centre alignment the note is centred horizontally, and its baseline lies on the
        // icon's bottom edge.
        canvas.drawText(note, bitmap.getWidth() / 2, bitmap.getHeight(), textPaint);

        return new BitmapDrawable(this.getResources(), bitmap).getBitmap();
    }

    /**
     * The bitmap is exactly the size of the text bounds with a transparent background, so the
     * marker shows only the red text; the unit is appended directly, as in "5m".
     */
    public Bitmap createLabelBitmap(String labelText, String unit)
    {
        String text = labelText + unit;
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(33);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int width = bounds.width();
        int height = bounds.height();

        Bitmap bmpTxt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpTxt);

        // Drawing at y = height puts the baseline on the bottom edge of the bitmap.
        canvas.drawText(text, 0, bmpTxt.getHeight(), textPaint);
        return bmpTxt;
    }

    /**
     * Seeds the parameter table only when the database file does not exist yet; otherwise stored
     * values are left as they are.
     */
    public void ensureDatabase()
    {
        ParameterDbHelper parameterDbHelper = new ParameterDbHelper(this);
        if (!getApplicationContext().getDatabasePath(ParameterDbHelper.DATABASE_NAME).exists())
        {
            // These default values also stay in the fields for this run, though onCreate reloads
            // them from the record straight after.
            semiMajorAxis = 6378137.000000;//m
            semiMinorAxis = 6356752.000000;//m
            centralMeridian = 105.00;//degree
            translationX = 191.90441429;//m
            translationY = 39.30318279;//m
            translationZ = 111.45032835;
            rotationX = 0.00928836;
            rotationY = -0.01975479;
            rotationZ = 0.00427372;
            scaleFactor = 0.999999747093722;

            zone = 3;

            // The second record holds the inverse parameter set: every translation and
            // rotation value negated and the scale factor inverted. For example, 1 /
            // 0.999999747093722 ≈ 1.000000252906.
            String translationX1 = String.valueOf(this.translationX * -1.0);
            // For example, translationX 191.90441429 becomes "-191.90441429" in the second record.
            String translationY1 = String.valueOf(this.translationY * -1.0);

            String translationZ1 = String.valueOf(this.translationZ * -1.0);
            String rotationX1 = String.valueOf(this.rotationX * -1.0);
            String rotationY1 = String.valueOf(this.rotationY * -1.0);
            String rotationZ1 = String.valueOf(this.rotationZ * -1.0);
            String scaleF1 = String.valueOf(1 / this.scaleFactor);

            ParameterRecord record1 = new ParameterRecord(String.valueOf(semiMajorAxis),
                    String.valueOf(semiMinorAxis), String.valueOf(centralMeridian), String.valueOf(translationX),
                    String.valueOf(translationY), String.valueOf(translationZ), String.valueOf(rotationX),
                    String.valueOf(rotationY), String.valueOf(rotationZ), String.valueOf(scaleFactor),
                    String.valueOf(zone), 0, 0);
            ParameterRecord record2 = new ParameterRecord(String.valueOf(semiMajorAxis),
                    String.valueOf(semiMinorAxis), String.valueOf(centralMeridian), translationX1,
                    translationY1, translationZ1, rotationX1,
                    rotationY1, rotationZ1, scaleF1,
                    String.valueOf(zone), 0, 0);

            // Clearing first leaves exactly two records: record1 with the values above, then
            // record2 with the inverse set.
            parameterDbHelper.clearParameters();
            parameterDbHelper.saveParameter(record1);
            parameterDbHelper.saveParameter(record2);
            parameterDbHelper.close();
            // Shown only on the run that created the database.
            Toast.makeText(this, R.string.main5, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * id is the index that onMarkerClick found for the tapped saved point and is passed to
     * PointDatabase.getPointsPage.
     */
    public void setupInfoWindow(final int id)
    {
        // This replaces any earlier adapter on the map and captures this id. Every info window
        // uses it until the next marker tap clears or replaces it.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoWindow(Marker marker)
            {
                // Returning null keeps the default window frame, with the view from
                // getInfoContents as its body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                View v = getLayoutInflater().inflate(R.layout.info_window, null);
                TextView id_note = v.findViewById(R.id.txtv_ID_Note);
                TextView lat_lng_text = v.findViewById(R.id.txtv_BL);
                TextView x_y_text = v.findViewById(R.id.txtv_XY);
                TextView time = v.findViewById(R.id.txtv_time);
                ImageView img = v.findViewById(R.id.image);

                PointDatabase pointDatabase = new PointDatabase(MapsActivity.this);
                // Takes the first record of the page for this id.
                PointRecord pointRecord = pointDatabase.getPointsPage(id).get(0);
                String latitude = pointRecord.getLatitude();
                String longtitude = pointRecord.getLongitude();
                String height = pointRecord.getHeight();
                String x_coord = pointRecord.getX();
                String y_coord = pointRecord.getY();
                String datetime = pointRecord.getDateTime();

                // First line reads "#id:note", and the B/L/h and X/Y lines show the stored text as
                // it is.
                id_note.setText("#" + String.valueOf(pointRecord.getId()) + ":" + pointRecord.getNote());
                lat_lng_text.setText("B:" + latitude + "\nL:" + longtitude + "\nh:" + height);
                x_y_text.setText("X:" + x_coord + "\nY:" + y_coord);
                time.setText(datetime);
                // BitmapFactory.decodeFile returns null when the path cannot be decoded, which
                // leaves the image view empty.
                img.setImageBitmap(BitmapFactory.decodeFile(pointRecord.getImage()));
                return v;
            }
        });
    }

    /**
     * Registers the GPS listener, or asks for fine location if it is not granted yet; after a
     * grant onRequestPermissionsResult relaunches the app rather than registering here.
     */
    public void requestLocation()
    {
        // GPS updates need the fine permission; coarse alone is not enough. Without it, fine
        // location is asked for, using request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    permissionRequestCode);
            return;
        }

        // A minimum time and distance of 0 means every GPS update reaches locationListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

    }

    /**
     * Cancelable message dialog without buttons, used for the app info text.
     */
    public void showMessageDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Relaunches through the package's launcher intent with FLAG_ACTIVITY_CLEAR_TOP; called after
     * the fine-location grant so the new start can register for updates.
     */
    public void restartApp()
    {
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * The null check covers the case where no overlay has been added in this instance.
     */
    public void clearTileOverlay()
    {
        if (tileOverlay != null)
            tileOverlay.remove();
    }

    /**
     * Loads an offline tile layer from the file at mbtilesPath and records the middle of its
     * bounds for onMapReady.
     */
    public void loadMbtiles()
    {
        Bundle extras = this.getIntent().getExtras();
        // A "path" extra replaces the stored path; without one the static value from an earlier
        // launch is reused.
        mbtilesPath = this.getIntent().hasExtra("path") ? extras.getString("path", "") : mbtilesPath;

        // The path is stored before this check, so it is kept even when the map is not ready yet.
        if (googleMap == null)
            return;

        TileOverlayOptions opts = new TileOverlayOptions();
        File mbtiles = new File(mbtilesPath);
        // An empty "path" extra, or none ever given, fails exists(). The path must also contain
        // "mbtiles", and below, its extension must be exactly "mbtiles" (case-sensitive).
        if (!mbtiles.exists() || !mbtilesPath.contains("mbtiles"))
        {
            Toast.makeText(this, R.string.thongbao_kosudunglop, Toast.LENGTH_SHORT).show();
            return;
        }

        // Case-sensitive: a file ending in ".MBTILES" passes the check above but lands in the
        // wrong-type branch.
        if (getFileExtension(mbtiles).equals("mbtiles"))
        {
            opts.tileProvider(new MbtilesProvider(mbtilesPath));
            tileOverlay = googleMap.addTileOverlay(opts);
            // Midpoint of the MbtilesProvider static southWest and northEast bounds, read after
            // the provider is built: SW (10, 100) and NE (12, 104) give centre (11, 102).
            centerLat = (MbtilesProvider.southWest.latitude + MbtilesProvider.northEast.latitude) / 2;
            centerLng = (MbtilesProvider.southWest.longitude + MbtilesProvider.northEast.longitude) / 2;
        }
        else
            Toast.makeText(this, R.string.thongbao_sailoaifile_mbtiles, Toast.LENGTH_SHORT).show();
    }

    public void loadOnlineTiles()
    {
        //Set args for Online mode
        Bundle extras = this.getIntent().getExtras();

        // Each extra replaces its static value only when present, so an intent with only one of
        // them keeps the other from an earlier launch.
        if (this.getIntent().hasExtra("access_token"))
            accessToken = extras.getString("access_token", "");

        if (this.getIntent().hasExtra("IDMap"))
            mapId = extras.getString("IDMap", "");

        TileOverlayOptions opts = new TileOverlayOptions();
        // No check is made on mapId or accessToken before building the provider.
        opts.tileProvider(new MapboxTileProvider(mapId, accessToken));
        tileOverlay = googleMap.addTileOverlay(opts);
    }

    /**
     * Asks for a place name and, if the network is up, runs searchAddress with it.
     */
    public void showSearchDialog()
    {
        // A one-element array lets the anonymous click listener store the typed text, since local
        // variables it captures must be final.
        final String[] search = {""};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.diadiem);
        builder.setMessage(R.string.nhapdiadiem);
        builder.setIcon(R.drawable.ic_search);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint(R.string.goiydiadiem);
        builder.setView(input);
        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s != null || s.equals(""))
                {
                    Geocoder geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());
                    if (Geocoder.isPresent())
                    {
                        try
                        {
                            geocoder.getFromLocationName(s.toString(), 5);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        Toast.makeText(MapsActivity.this, R.string.koketnoimang, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        builder.setPositiveButton(R.string.tim_diadiem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The typed text goes into searchText, which searchAddress reads as its query.
                search[0] = input.getText().toString();

                searchText = search[0].toString();
                // With no network nothing happens and no message is shown.
                if (isNetworkAvailable())
                {
                    searchAddress();
                    // The toast shows the first address line only when searchAddress found at
                    // least one result.
                    if (searchResults != null && searchResults.size() != 0)
                        Toast.makeText(MapsActivity.this, "Ti\u0300m \u0111\u01b0\u01a1\u0323c\n" + searchResults.get(0).getAddressLine(0), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.bo_qua, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Geocodes searchText, drops a marker titled with the query on the first result and flies the
     * camera there at zoom 13.
     */
    public void searchAddress()
    {
        String query = searchText;
        if (query != null || query.equals(""))
        {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            if (Geocoder.isPresent())
            {
                try
                {
                    // At most two results are asked for; only the first is used, and the whole
                    // list is left in searchResults for the dialog.
                    searchResults = geocoder.getFromLocationName(query, 2);
                    if (searchResults.size() > 0)
                    {
                        Address a = searchResults.get(0);
                        LatLng latLng = new LatLng(a.getLatitude(), a.getLongitude());
                        googleMap.addMarker(new MarkerOptions().position(latLng).title(query));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                    }
                }
                catch (IOException e)
                {
                    // On IOException the earlier contents of searchResults stay as they were.
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(MapsActivity.this, R.string.koketnoimang, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the LocationManager whether the GPS provider is enabled; onCreate and checkGpsAndLocate
     * use it.
     */
    public boolean isGpsEnabled()
    {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Shows a toast when GPS is on, or the settings dialog when it is off; requestLocation runs in
     * both cases, so the listener is registered either way.
     */
    public void checkGpsAndLocate()
    {
        if (isGpsEnabled())
            Toast.makeText(this, R.string.main1, Toast.LENGTH_SHORT).show();
        else
            showGpsDisabledDialog();

        requestLocation();
    }

    /**
     * Positive button opens the system location settings; the negative one just closes the dialog.
     */
    public void showGpsDisabledDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_warning);
        builder.setTitle(R.string.main3);
        builder.setMessage(R.string.main4);

        builder.setPositiveButton(R.string.main4b, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });
        builder.setNegativeButton(R.string.main4a, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    //DAY LA CAC HAM CHINH
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters: ensureDatabase before reading the parameter record, the listener
        // before checkGpsAndLocate registers it, and layerMode and the zoom fallback before
        // onMapReady reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        appName = getResources().getString(R.string.app_name);

        ensureDatabase();

        // Stays up until the map's onMapLoaded callback dismisses it, or until the user cancels
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.main1);
        progressDialog.setMessage("\u0110ang ta\u0309i ba\u0309n \u0111\u00f4\u0300 ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; googleMap is null until then.
        mapFragment.getMapAsync(this);

        locationText = findViewById(R.id.textView8);
        coordText = findViewById(R.id.textView9);

        ParameterDbHelper parameterDbHelper = new ParameterDbHelper(this);
        // Same record and parsing as showLineDistance; the fields filled here serve polyline and
        // polygon measurement too.
        ParameterRecord record = parameterDbHelper.getParameterAt(1).get(0);
        semiMajorAxis = Double.parseDouble(record.value1);
        semiMinorAxis = Double.parseDouble(record.value2);
        centralMeridian = Double.parseDouble(record.value3);
        translationX = Double.parseDouble(record.value4);
        translationY = Double.parseDouble(record.value5);
        translationZ = Double.parseDouble(record.value6);
        rotationX = Double.parseDouble(record.value7);
        rotationY = Double.parseDouble(record.value8);
        rotationZ = Double.parseDouble(record.value9);
        scaleFactor = Double.parseDouble(record.value10);
        zone = Integer.parseInt(record.value11);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // Each fix updates the fields read by the save menu item and the static
                // currentLatLng used at the next start.
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                currentAltitude = location.getAltitude();
                float accuracy = location.getAccuracy();
                // Splits decimal degrees into degrees, minutes and seconds: 21.0285 gives 21,
                // (0.0285 * 60) = 1.71 so 1 minute, and (1.71 - 1) * 60 = 42.6 seconds; negative
                // values give a negative sign on each part.
                int iLat = (int) (currentLat / 1);
                int iLng = (int) (currentLng / 1);

                int minLat = (int) ((currentLat - iLat) * 60);
                int minLng = (int) ((currentLng - iLng) * 60);

                double sLat = ((currentLat - iLat) * 60 - minLat) * 60;
                double sLng = ((currentLng - iLng) * 60 - minLng) * 60;

                Geocoder geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());
                List<Address> addresses;
                try
                {
                    // One reverse-geocoded address per fix; if the lookup fails or finds nothing,
                    // currentAddress keeps its previous text.
                    addresses = geocoder.getFromLocation(currentLat, currentLng, 1);
                    if (addresses != null && addresses.size() > 0)
                        currentAddress = addresses.get(0).getAddressLine(0).toString();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                locationText.setText(currentAddress
                                + "\nB:" + String.format("%.6f", currentLat) + "°(" + iLat + "°" + minLat + "'" + String.format("%.1f", sLat) + "'')"
                                + "\nL:" + String.format("%.6f", currentLng) + "°(" + iLng + "°" + minLng + "'" + String.format("%.1f", sLng) + "'')"
                                + "\nh:" + String.format("%.3f", currentAltitude) + "m"
                );
                // Unlike the measuring methods, this call passes the GPS altitude rather than 0.0
                // as height.
                Translate_BL2XY xy = new Translate_BL2XY(currentLat, currentLng, currentAltitude, semiMajorAxis, semiMinorAxis, centralMeridian,
                        translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleFactor, zone);
                double x = xy.northing;
                double y = xy.easting;
                // X and Y to three decimals in metres, then the fix's reported accuracy to one
                // decimal.
                coordText.setText("X:" + String.format("%.3f", x) + "m"
                                + "\nY:" + String.format("%.3f", y) + "m"
                                + "\nSai s\u00f4\u0301:" + String.format("%.1f", accuracy) + "m"
                );
                // Ghi vị trí hiện tại vào biến static currentLatLng
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {

            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {

            }
        };

        // Runs after locationListener exists, because requestLocation registers it.
        checkGpsAndLocate();

        //Get layer mode
        Bundle args = getIntent().getExtras();
        // The layer from the intent overrides the static value; without the extra the previous
        // layer is kept.
        if (this.getIntent().hasExtra("layer_map"))
            layerMode = args.getInt("layer_map", 1);

        //Neu ban do chua co thong tin ve vi tri hien tai
        if (currentLatLng == null || !isGpsEnabled())
        {
            // With no fix, or GPS off, the camera opens on (0, 0) at zoom 2, a whole-world view.
            defaultZoom = 2;
            currentLatLng = new LatLng(0, 0);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The menu items finish this activity; its listener must not keep receiving fixes.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The map-type spinner lives in the action bar item action_maptype and is filled from
        // R.array.maptype.
        getMenuInflater().inflate(R.menu.map_activity_bar, menu);
        // Access the Navigation Spinner Via its ID
        Spinner mapTypeSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_maptype));

        // Create the array adapter from the map type list
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.maptype, android.R.layout.simple_spinner_item);

        // Sepcift the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Assign the adapter to the Spinner
        mapTypeSpinner.setAdapter(spinnerAdapter);

        // Restores the last chosen position from the static field so a restarted activity keeps
        // its map type.
        if (spinnerPosition != -1)
        {
            mapTypeSpinner.setSelection(spinnerPosition);
        }
        else
            mapTypeSpinner.setSelection(1);

        // Setting the selection above also causes this listener to fire, which applies the map
        // type to googleMap.
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stored statically so the next instance of the activity restores this choice.
                spinnerPosition = position;
                int textColor = 0;
                // Positions map to GoogleMap constants 0 NONE, 1 NORMAL, 2 SATELLITE, then 4
                // HYBRID for position 3 and 3 TERRAIN for position 4; the text colour of both info
                // views is changed with each type.
                switch (position)
                {
                    case 0:
                        mapType = 0;
                        textColor = Color.BLACK;
                        locationText.setTextColor(textColor);
                        coordText.setTextColor(textColor);
                        break;
                    case 1:
                        mapType = 1;
                        textColor = Color.BLACK;
                        locationText.setTextColor(textColor);
                        coordText.setTextColor(textColor);
                        break;
                    case 2:
                        mapType = 2;
                        textColor = Color.GREEN;
                        locationText.setTextColor(textColor);
                        coordText.setTextColor(textColor);
                        break;
                    case 3:
                        mapType = 4;
                        textColor = Color.GREEN;
                        locationText.setTextColor(textColor);
                        coordText.setTextColor(textColor);
                        break;
                    case 4:
                        mapType = 3;
                        textColor = Color.RED;
                        locationText.setTextColor(textColor);
                        coordText.setTextColor(textColor);
                        break;
                }
                googleMap.setMapType(mapType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press of a hold is intercepted; returning true consumes it, so
        // leaving always goes through the confirmation dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once the map is ready, then applies the layer, camera position, saved points and
     * listeners in that order.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;

        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                // Dismisses the dialog shown in onCreate once the map has finished rendering.
                progressDialog.dismiss();
            }
        });

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);

        // With neither location permission granted, everything below is skipped, including the
        // layer, camera move, saved points and tap listeners.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;

        this.googleMap.setMyLocationEnabled(true);

        // Case 1 has nothing to remove in a fresh instance; case 2 also sets centerLat and
        // centerLng used below.
        switch (layerMode)
        {
            case 1:
                clearTileOverlay();
                break;
            case 2:
                loadMbtiles();
                break;
            case 3:
                loadOnlineTiles();
                break;
        }

        //Open at the location passed in the intent, if any
        Intent intent = getIntent();
        CameraUpdate update;
        // All three extras must be present; BView and LView are read as strings and parsed as
        // decimal degrees.
        if (intent.hasExtra("BView") && intent.hasExtra("LView") && intent.hasExtra("toolView"))
        {
            intentExtras = intent.getExtras();
            viewLat = intentExtras.getString("BView");
            viewLng = intentExtras.getString("LView");
            showToolMarker = intentExtras.getBoolean("toolView");
            LatLng point = new LatLng(Double.parseDouble(viewLat), Double.parseDouble(viewLng));
            if (showToolMarker)
                addPointMarker(Double.parseDouble(viewLat), Double.parseDouble(viewLng));
            // Opens at the passed point at the stored zoom; a marker is placed only when toolView
            // is true.
            update = CameraUpdateFactory.newLatLngZoom(point, defaultZoom);
            this.googleMap.animateCamera(update);
        }
        else
        {
            // Outside MBTiles mode the camera opens at the last fix, or (0, 0) as set in onCreate.
            if (layerMode != 2)
            {
                update = CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom);
                viewLat = "0.0";
                viewLng = "0.0";
                showToolMarker = false;
                this.googleMap.animateCamera(update);
            }
            else //MBTILES
            {
                viewLat = "0.0";
                viewLng = "0.0";
                showToolMarker = false;
                // The static currentLatLng is overwritten with the tile centre, which the camera
                // listener then checks; the next GPS fix replaces it.
                currentLatLng = new LatLng(centerLat, centerLng);
                update = CameraUpdateFactory.newLatLngZoom(currentLatLng, 13);
                this.googleMap.animateCamera(update);
            }
        }

        //Display saved point data from registered project
        if (pointRepo.getPointCount() > 0)
        {
            // Indexes run from 1 to the point count, and each page supplies its first record;
            // getPointsPage is called twice per index, once to test for null and once to read.
            for (int i = 1; i <= pointRepo.getPointCount(); i++)
            {
                if (pointRepo.getPointsPage(i) != null)
                {
                    PointRecord pointRecord = pointRepo.getPointsPage(i).get(0);
                    String BValue = pointRecord.getLatitude();
                    String LValue = pointRecord.getLongitude();
                    String id = String.valueOf(pointRecord.getId());
                    String note = pointRecord.getNote();
                    // Stored latitude and longitude strings are parsed as doubles; the marker
                    // title matches the "#id:note" form used by the info window.
                    LatLng savedPoint = new LatLng(Double.parseDouble(BValue), Double.parseDouble(LValue));
                    Bitmap bitmap = createTextBitmap(note);
                    MarkerOptions label = new MarkerOptions()
                            .position(savedPoint)
                            .title("#" + id + ":" + note)
                            .snippet(savedPoint.latitude + "," + savedPoint.longitude)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 0.5f);
                    googleMap.addMarker(label);
                }
            }
        }

        //Marker taps: add drawing points, or show the info of a saved point
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            // Runs for every marker tap, including markers placed by the drawing modes and saved
            // points.
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // The static currentLatLng, which holds the live location, is not touched
                // here.
                LatLng markerPosition = marker.getPosition();
                // Only a saved point's tap installs the detailed adapter below; any other marker
                // gets the default window, not the last saved point's details.
                googleMap.setInfoWindowAdapter(null);
                Double markerLat = markerPosition.latitude;
                Double markerLng = markerPosition.longitude;

                boolean matchPoint = false;
                int matchedID = -1;
                // In a drawing mode a tap on any marker adds a new vertex at that marker's exact
                // position, so shapes can share points with existing markers.
                if (pointMode)
                {
                    addPointMarker(markerPosition.latitude, markerPosition.longitude);
                    // Returning false keeps the map's default behaviour of centring on the marker
                    // and opening its info window.
                    return false;
                }
                if (lineMode)
                {
                    addLineMarker(markerPosition.latitude, markerPosition.longitude);
                    return false;
                }
                if (polylineMode)
                {
                    addPolylineMarker(markerPosition.latitude, markerPosition.longitude);
                    return false;
                }
                if (polygonMode)
                {
                    addPolygonMarker(markerPosition.latitude, markerPosition.longitude);
                    return false;
                }

                // Finds the saved point whose coordinates match this marker; if several match, the
                // last index wins.
                if (pointRepo.getPointCount() > 0)
                {
                    for (int i = 1; i <= pointRepo.getPointCount(); i++)
                    {
                        if (pointRepo.getPointsPage(i) != null)
                        {
                            PointRecord pointRecord = pointRepo.getPointsPage(i).get(0);
                            Double BValue = Double.parseDouble(pointRecord.getLatitude());
                            Double LValue = Double.parseDouble(pointRecord.getLongitude());
                            // The summed coordinate difference must be at most 1e-12, which in
                            // practice needs the same values the saved markers were built from,
                            // not just nearby ones.
                            if ((Math.abs(markerLat - BValue) + Math.abs(markerLng - LValue)) <= 0.000000000001)
                            {
                                matchPoint = true;
                                matchedID = i;
                            }
                        }
                    }
                }

                if (matchPoint)
                {
                    // Installs the detailed adapter before the default handling opens the info
                    // window, so this tap already shows the point's details.
                    setupInfoWindow(matchedID);
                }
                return false;
            }
        });

        // Outside the four drawing modes a map tap does nothing.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                                             {
                                                 @Override
                                                 public void onMapClick(LatLng latLng)
                                                 {
                                                     if (pointMode)
                                                     {
                                                         addPointMarker(latLng.latitude, latLng.longitude);
                                                         return;
                                                     }
                                                     if (lineMode)
                                                     {
                                                         addLineMarker(latLng.latitude, latLng.longitude);
                                                         return;
                                                     }
                                                     if (polylineMode)
                                                     {
                                                         addPolylineMarker(latLng.latitude, latLng.longitude);
                                                         return;
                                                     }
                                                     if (polygonMode)
                                                     {
                                                         addPolygonMarker(latLng.latitude, latLng.longitude);
                                                         return;
                                                     }
                                                 }
                                             }
        );
        // Keeps defaultZoom in step with the user's zoom so a restarted activity reopens at it.
        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition position)
            {
                // Updates are skipped while currentLatLng is (0, 0) or has either coordinate at
                // 0.0, which keeps the zoom-2 world view from being stored as the default.
                if (position.zoom != defaultZoom && currentLatLng.latitude != 0.0 && currentLatLng.longitude != 0.0)
                    defaultZoom = position.zoom;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Navigation items start another screen and finish this one, so the next visit builds a
        // new instance that relies on the static fields.
        switch (item.getItemId())
        {
            case R.id.layer_map:
                startActivity(new Intent(this, MapLayer_console.class));
                finish();
                return true;
            case R.id.action_data:
                startActivity(new Intent(this, Project_data.class));
                finish();
                return true;
            case R.id.action_run:
                showSearchDialog();
                return true;
            case R.id.action_setting:
                Intent settingsDialogIntent = new Intent(this, Main2Activity.class);
                settingsDialogIntent.putExtra("soul", 1);
                startActivity(settingsDialogIntent);
                finish();
                return true;
            case R.id.action_compass:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            case R.id.action_tool:
                startActivity(new Intent(this, Tools.class));
                finish();
                return true;
            case R.id.action_tutorial:
                startActivity(new Intent(this, tutorial.class));
                finish();
                return true;
            // Each drawing toggle writes all four flags, keeping at most one mode active; a second
            // press of the same item turns every mode off.
            case R.id.polygons:
                if (polygonMode)
                {
                    pointMode = false;
                    lineMode = false;
                    polygonMode = false;
                    polylineMode = false;
                    Toast.makeText(this, R.string.map_khuvuc_ketthuc, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    pointMode = false;
                    lineMode = false;
                    polygonMode = true;
                    polylineMode = false;
                    Toast.makeText(this, R.string.map_khuvuc, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.polylines:
                if (polylineMode)
                {
                    pointMode = false;
                    lineMode = false;
                    polygonMode = false;
                    polylineMode = false;
                    Toast.makeText(this, R.string.map_doanthanglientuc_ketthuc, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    pointMode = false;
                    lineMode = false;
                    polygonMode = false;
                    polylineMode = true;
                    Toast.makeText(this, R.string.map_doanthanglientuc, Toast.LENGTH_SHORT).show();
                }
                return true;
            // The map type is handled by the spinner in the action bar, so this item only consumes
            // the tap.
            case R.id.action_maptype:
                return true;
            case R.id.line:
                if (lineMode)
                {
                    pointMode = false;
                    lineMode = false;
                    polylineMode = false;
                    polygonMode = false;
                    Toast.makeText(this, R.string.map_doanthang_ketthuc, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    pointMode = false;
                    lineMode = true;
                    polylineMode = false;
                    polygonMode = false;
                    Toast.makeText(this, R.string.map_doanthang, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.maker:
                if (pointMode)
                {
                    pointMode = false;
                    lineMode = false;
                    polylineMode = false;
                    polygonMode = false;
                    Toast.makeText(this, R.string.map_chondiem_ketthuc, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    pointMode = true;
                    lineMode = false;
                    polylineMode = false;
                    polygonMode = false;
                    Toast.makeText(this, R.string.map_chondiem, Toast.LENGTH_SHORT).show();
                }
                return true;
            // Also removes saved-point markers and any tile overlay, as GoogleMap.clear removes
            // everything drawn.
            case R.id.clearall:
                clearMap();
                return true;
            case R.id.action_save:
                // Needs a GPS fix; latitude, longitude and altitude go to Add_point as Double
                // extras named B, L and h.
                if (currentLat != null && currentLng != null)
                {
                    Intent intent_addPoi = new Intent(this, Add_point.class);
                    intent_addPoi.putExtra("B", currentLat);
                    intent_addPoi.putExtra("L", currentLng);
                    intent_addPoi.putExtra("h", currentAltitude);
                    intent_addPoi.putExtra("update", false);
                    intent_addPoi.putExtra("from", 1);
                    startActivity(intent_addPoi);
                    finish();
                }
                else
                    Toast.makeText(this, R.string.map_noGPSsign, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                PackageInfo pInfo = null;
                try
                {
                    // On NameNotFoundException pInfo stays null before versionName is read.
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                String version = pInfo.versionName;
                showMessageDialog(appName + " " + version + " M\u00f4 pho\u0309ng ma\u0301y GPS c\u00e2\u0300m tay", "- La ba\u0300n \u0111i\u00ea\u0323n t\u01b0\u0309\n" +
                        "- Ti\u0300m va\u0300 \u0111a\u0301nh d\u00e2\u0301u \u0111i\u0323a \u0111i\u00ea\u0309m theo t\u00ean\n" +
                        "- S\u01b0\u0309 du\u0323ng h\u00ea\u0323 to\u0323a \u0111\u00f4\u0323 tr\u0103\u0301c \u0111i\u0323a, to\u0323a \u0111\u00f4\u0323 ph\u0103\u0309ng\n" +
                        "- H\u00f4\u0303 tr\u01a1\u0323 tu\u0300y chi\u0309nh ca\u0301c tham s\u00f4\u0301 ti\u0301nh chuy\u00ea\u0309n\n" +
                        "- Hi\u00ea\u0309n thi\u0323 vi\u0323 tri hi\u00ea\u0323n ta\u0323i tr\u00ean Ba\u0309n \u0111\u00f4\u0300\n" +
                        "- L\u01b0u va\u0300 Hi\u00ea\u0309n thi\u0323 ca\u0301c \u0111i\u00ea\u0309m theo D\u01b0\u0323 a\u0301n\n" +
                        "- Xem , S\u01b0\u0309a, Xo\u0301a, Ti\u0300m \u0110i\u00ea\u0309m m\u00f4\u0301c\n" +
                        "- Ve\u0303 \u0110i\u00ea\u0309m, \u0110\u01b0\u01a1\u0300ng th\u0103\u0309ng, \u0110a gia\u0301c\n" +
                        "- \u0110o Khoa\u0309ng ca\u0301ch, ti\u0301nh Di\u00ea\u0323n ti\u0301ch\n" +
                        "- Xu\u00e2\u0301t d\u01b0\u0303 li\u00ea\u0323u \u0111i\u00ea\u0309m tha\u0300nh ca\u0301c loa\u0323i file .txt .kml .gpx\n" +
                        "- H\u00f4\u0303 tr\u01a1\u0323 nh\u00e2\u0323p d\u01b0\u0303 li\u00ea\u0323u \u0111i\u00ea\u0309m t\u01b0\u0300 file .gpx\n" +
                        "- G\u01b0\u0309i va\u0300 trao \u0111\u00f4\u0309i d\u01b0\u0303 li\u00ea\u0323u cu\u0309a ca\u0301c \u0111i\u00ea\u0309m l\u01b0u\n" +
                        "- H\u00f4\u0303 tr\u01a1\u0323 ca\u0301c c\u00f4ng cu\u0323 chuy\u00ea\u0309n \u0111\u00f4\u0309i gi\u01b0\u0303a ca\u0301c h\u00ea\u0323 to\u0323a \u0111\u00f4\u0323\n" +
                        "- Hi\u00ea\u0309n thi\u0323 l\u01a1\u0301p ba\u0309n \u0111\u00f4\u0300 .mbtiles (online va\u0300 offline)");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Case 1 answers the fine-location request from requestLocation; case 2 only shows a
        // toast.
        switch (requestCode)
        {
            case 1:
                // A denial ends here; a grant, or an empty result array, relaunches the app
                // through restartApp.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    return;
                restartApp();
                break;
            case 2:
                Toast.makeText(this, R.string.main2, Toast.LENGTH_SHORT).show();
                break;

        }
    }
}
