/*
 * Form for creating or editing one survey point. The user enters either latitude, longitude and
 * height or grid X and Y, and the other pair is computed with Translate_BL2XY or
 * UtmDatumConverter. Both conversions use parameter sets read from ParameterDbHelper. savePoint
 * writes the point to PointDatabase with a note, a photo path, a timestamp and a project. Intent
 * extras decide whether savePoint updates the row pointId or inserts a new row, and whether
 * openNextScreen returns to MapsActivity or Point_data. The radio group switches which fields are
 * editable. Photos come from the camera, the gallery or a bundled default, and imageFile and
 * imagePath track the current one.
 */
package cynodex.toadovn;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.LabeledCount;
import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import unnamed.PointDatabase;
import unnamed.PointRecord;
import unnamed.UtmDatumConverter;

public class Add_point extends AppCompatActivity {
    String appName;
    /* Xuất kết quả */
    EditText xEdit, yEdit;

    /**
     * Seeded from the extras in onCreate, or 0.0 without extras. height is also stored whenever a
     * point is entered as X and Y, because the grid conversion yields no height.
     */
    public Double latitude, longitude, height;
    public Double xCoord, yCoord;
    public String imageUri, note;
    EditText latitudeEdit, heightEdit, longitudeEdit, noteEdit;
    RadioButton wgs84Button, vn2000Button;
    RadioGroup coordSystemGroup;

    /**
     * Parameters for the latitude/longitude to X/Y direction, read from parameter row 1 in
     * onCreate. The grid set below comes from row 2 and drives the X/Y to latitude/longitude
     * direction.
     */
    public Double
            datumDeltaY, datumDeltaZ, datumRotationX, datumRotationY,
            datumRotationZ, datumScaleFactor, datumSemiMajorAxis, datumSemiMinorAxis,
            datumCentralMeridian, datumDeltaX;
    public Double
            gridTranslationY, gridTranslationZ, gridRotationX,
            gridRotationY, gridRotationZ, gridScaleFactor,
            gridSemiMajorAxis, gridSemiMinorAxis, gridCentralMeridian,
            gridTranslationX;
    ImageView photoView;
    /**
     * The current photo file. saveDefaultImage in onCreate assigns it before any other use, so
     * inserts can always take its path.
     */
    private File imageFile;

    /**
     * zone1 goes with the datum set and zone2 with the grid set. idExtra only copies the id extra
     * into pointId.
     */
    public Integer zone1, zone2, idExtra;

    /* Xac dinh tu man hinh Map hay man hinh Project */
    public Integer sourceType;
    /**
     * The photo path stored on update. It comes from the Image extra when editing; otherwise it is
     * set by whichever of createImageFile, saveDefaultImage or the gallery copy ran last.
     */
    public String imagePath;
    /**
     * Selects update or insert in savePoint, and stops the radio group from recomputing fields.
     * onCreate always overwrites this initial true.
     */
    public Boolean isUpdate = true;
    public int pointId;
    /**
     * Captured when the activity object is created. savePoint formats this instant, so the stored
     * time is when the form opened, not when it was saved.
     */
    public Calendar calendar = Calendar.getInstance();
    public Spinner projectSpinner;
    /**
     * Number of entries that selectProject scans. It is read in onCreate before a default project
     * may be inserted, so on a first run it stays 0 and the scan is skipped.
     */
    public Integer projectCount = 1;
    /**
     * Only passed back to Point_data in openNextScreen; the saved row uses projectIndex.
     */
    public Integer projectId; // ID dự án khi thêm điểm
    public Integer projectIndex; // ID dự án khi chọn từ spinner

    /*Addmod*/
    public AdView adView;
    public AdRequest adRequest;
    /*Addmod*/
    /* Them du an */
    List<String> projectNames = null;
    /**
     * Parallel lists. Entry i of projectNames and projectIds come from the same getAllProjects
     * row, in the order the spinner shows them.
     */
    List<Integer> projectIds = null;
    public Integer adInterval = 7; // Sau bao nhieu diem thi dung quang cao

    /**
     * Non-cancellable choice of photo source. Camera results return with request code 1 and
     * gallery results with 2, which onActivityResult uses to tell them apart. The third button
     * keeps the default image without leaving the screen.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appName);
        builder.setMessage("L\u00e2\u0301y a\u0309nh t\u01b0\u0300:");
        builder.setIcon(R.drawable.ic_photo_default);
        builder.setCancelable(false);
        builder.setPositiveButton("CHU\u0323P A\u0309NH", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent pickImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is launched only if some app handles the capture intent. If
                // createImageFile throws, the intent still goes out, but without EXTRA_OUTPUT.
                if (pickImageIntent.resolveActivity(getPackageManager()) != null) {
                    File file = null;
                    try { file = createImageFile(); }
                    catch (IOException e) { Toast.makeText(Add_point.this, "" + e, Toast.LENGTH_LONG).show(); }
                    // The camera writes the full image into this file, which onActivityResult then
                    // decodes on RESULT_OK.
                    if (file != null) { pickImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); }
                    startActivityForResult(pickImageIntent, 1);
                }
            }
        });

        builder.setNegativeButton("TH\u01af VI\u00ca\u0323N", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestStoragePermission();
                Intent pickImageFromLibInt = new Intent(Intent.ACTION_PICK);
                pickImageFromLibInt.setType("image/*");
                startActivityForResult(Intent.createChooser(pickImageFromLibInt, "L\u01af\u0323A CHO\u0323N A\u0309NH"), 2);
            }
        });

        builder.setNeutralButton(R.string.khongcananh, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveDefaultImage();
                photoView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                Toast toast = Toast.makeText(Add_point.this, R.string.add_anhmacdinh, Toast.LENGTH_LONG);
                toast.show();
            }
        });
        builder.create().show();
    }

    /**
     * Shown on Back. Yes runs savePoint, which keeps the form open if validation fails. No leaves
     * through openNextScreen without writing anything.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appName);
        builder.setMessage(R.string.add_luu);
        builder.setIcon(R.drawable.ic_save_update);
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                savePoint();
            }
        });
        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openNextScreen();
            }
        });
        builder.create().show();
    }

    /**
     * Recomputes X and Y from the latitude, longitude and height fields, using the datum
     * parameters and zone1. The bitwise | evaluates every check. A field that is empty, or holds
     * only '-' or '.', stops the update and leaves X and Y as they were. Other non-numeric text
     * reaches Double.parseDouble, which throws NumberFormatException.
     */
    private void computeXyFromBl() {
        if (("".equals(latitudeEdit.getText().toString()) | "-".equals(latitudeEdit.getText().toString()) | ".".equals(latitudeEdit.getText().toString())) |
                ("".equals(longitudeEdit.getText().toString()) | "-".equals(longitudeEdit.getText().toString()) | ".".equals(longitudeEdit.getText().toString())) |
                ("".equals(heightEdit.getText().toString()) | "-".equals(heightEdit.getText().toString()) | ".".equals(heightEdit.getText().toString()))
                ) {
            return; // Nếu phát hiện 1 trong -,.," thì thôi tính toán
        } else {
            /*Chuyen BL to XY*/
            latitude = Double.parseDouble((latitudeEdit.getText().toString()));
            longitude = Double.parseDouble((longitudeEdit.getText().toString()));
            height = Double.parseDouble((heightEdit.getText().toString()));
            Translate_BL2XY translatebl2tool = new Translate_BL2XY(latitude, longitude, height, datumSemiMajorAxis, datumSemiMinorAxis, datumCentralMeridian,
                    datumDeltaX, datumDeltaY, datumDeltaZ, datumRotationX, datumRotationY, datumRotationZ, datumScaleFactor, zone1);
            xEdit.setText(translatebl2tool.northing.toString());
            yEdit.setText(translatebl2tool.easting.toString());
            /*Chuyen BL to XY*/
        }
    }

    private void computeBlFromXy() {
        // Same guard as computeXyFromBl, applied to X and Y only.
        if (("".equals(xEdit.getText().toString()) | "-".equals(xEdit.getText().toString()) | ".".equals(xEdit.getText().toString())) |
                ("".equals(yEdit.getText().toString()) | "-".equals(yEdit.getText().toString()) | ".".equals(yEdit.getText().toString()))
                ) {
            return; // Nếu phát hiện 1 trong -,.," thì thôi tính toán
        } else {
            /*Chuyen XY to BL*/
            if (xEdit.getText().toString().matches("-?(\\d+\\.?\\d*|\\.\\d+)")) { // Nếu EditText toàn số mới chuyển thành số
                xCoord = Double.parseDouble((xEdit.getText().toString()));
                yCoord = Double.parseDouble((yEdit.getText().toString()));
            } else {
                xCoord = 0.000;
                yCoord = 0.000;
            }

            // The grid parameters and zone2 drive this direction.
            UtmDatumConverter translatetool2bl = new UtmDatumConverter(xCoord, yCoord, gridSemiMajorAxis, gridSemiMinorAxis, gridCentralMeridian, gridTranslationX, gridTranslationY, gridTranslationZ, gridRotationX,
                    gridRotationY, gridRotationZ, gridScaleFactor, zone2);
            latitudeEdit.setText(translatetool2bl.latitude.toString());
            longitudeEdit.setText(translatetool2bl.longitude.toString());
            // X and Y carry no height, so the height they were computed with stays.
            heightEdit.setText(height.toString());
            /*Chuyen XY to BL*/
        }
    }

    /* Xin quyền bộ nhớ */
    public void requestStoragePermission() {
        // The request is made only when neither storage permission is granted. It asks for write
        // access alone, under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
    /*Xin quyen bo nho*/

    /* Them du an */
    // Xac dinh ID du an khi bat dau add
    public void selectProject(String projectName) {
        // for xac dinh ID du an
        int pos = 0;
        // Scans the first projectCount names and keeps the last index whose entry is ==
        // projectName, that is, the same String object. Callers pass toString() of the spinner's
        // selected item; for a String element of projectNames, that is the element itself. With no
        // match, pos stays 0, the first project.
        for (int i = 0; i < projectCount; i++) {
            if (projectName == projectNames.get(i)) {
                pos = i;
            }
        }
        // projectIndex is the matching id minus one, so id 3 gives 2. Add_Project uses the same
        // offset: it adds one to Project_data.projectId to get a row id.
        projectIndex = (projectIds.get(pos)) - 1;
    }

    /**
     * Copies inputPath to outputPath in 1024-byte chunks until read returns -1. Errors are logged
     * or printed and not rethrown, so the caller cannot tell a failed copy from a successful one.
     * The gallery caller passes a file that createTempFile has already made, so the existence
     * check passes.
     */
    public void copyFile(String inputPath, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null after closing, so the finally block only closes what an
            // exception left open.
            in.close();
            in = null;
            // write the output file
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory. The name is the current time
     * to the second plus the suffix createTempFile adds. The file is recorded in imageFile,
     * imagePath and imageUri; imageUri is the path prefixed with 'file:' and is shown in a toast
     * after capture.
     */
    public File createImageFile() throws IOException {
        imageUri = "";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        imageFile = null;
        try {
            imageFile = File.createTempFile(timeStamp, ".jpg", storageDir);
            imageUri = "file:" + imageFile.getAbsolutePath();
        } catch (IOException e) {
            Toast.makeText(Add_point.this, "" + e, Toast.LENGTH_LONG).show();
        }
        imagePath = imageFile.getAbsolutePath(); // Lưu biến toàn cục
        return imageFile;
    }

    /**
     * Writes the launcher icon as a quality-100 JPEG to one fixed file name in the same directory,
     * overwriting any earlier default. It then makes that file the current photo through imageFile
     * and imagePath, so every default-image case shares this single file.
     */
    public File saveDefaultImage() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        String fileName = "test";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        imageFile = new File(storageDir, fileName + ".jpg");
        FileOutputStream out = null;
        try { out = new FileOutputStream(imageFile); }
        catch (FileNotFoundException e) { e.printStackTrace(); }

        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) { e.printStackTrace(); }
        imagePath = imageFile.getAbsolutePath(); // Lưu biến toàn cục
        return imageFile;
    }
    /*Them du an*/

    public void openNextScreen() {
        Intent nextScreenIntent = null;
        // sourceType 1 returns to the map. Any other value, including the 0 used when there are no
        // extras, opens Point_data for projectId.
        if (sourceType==1) {
            nextScreenIntent = new Intent(Add_point.this, MapsActivity.class);
        } else {
            nextScreenIntent = new Intent(Add_point.this, Point_data.class);
            nextScreenIntent.putExtra("IDproject", projectId);
        }
        startActivity(nextScreenIntent);
        // finish removes this form, so Back from the next screen does not return to it.
        finish();
    }

    /*Tinh toan luu diem*/
    public void savePoint() {
        // Validates the active coordinate pair, computes the other pair, then updates row pointId
        // or inserts a new row. It leaves the screen only after a write. A rejected field shows a
        // toast and returns with the form still open.
        PointDatabase myDB = new PointDatabase(Add_point.this);
        /* Ghi thời gian nhập */
        Date date = calendar.getTime();
        // Produces a weekday name, day/month/year and a 12-hour time with AM/PM in parentheses.
        // The exact text follows the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE dd/M/yyyy (hh:mm:ss a)");
        String strDate = formatter.format(date);
        /* Chọn ID dự án */
        String projectName = projectSpinner.getSelectedItem().toString(); // ID dự án
        // The project is re-read from the spinner at save time, so a selection made after onCreate
        // is what gets stored.
        selectProject(projectName); // ID dự án
        /* Lưu điểm */
        if (isUpdate) {
            /*Chuc nang UPDATE*/
            if (wgs84Button.isChecked()) {
                // An empty field, or one holding only a sign or a dot, is refused; other text reaches
                // Double.parseDouble.
                if ((latitudeEdit.getText().toString().matches("-?\\.?")) | (longitudeEdit.getText().toString().matches("-?\\.?")) | (heightEdit.getText().toString().matches("-?\\.?"))) {
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else { //Chuc nang UPDATE
                    /*Chuyen BL to XY*/
                    Translate_BL2XY translate_bl2xy = new Translate_BL2XY(Double.parseDouble(latitudeEdit.getText().toString()),
                            Double.parseDouble(longitudeEdit.getText().toString()), Double.parseDouble(heightEdit.getText().toString()), datumSemiMajorAxis, datumSemiMinorAxis, datumCentralMeridian,
                            datumDeltaX, datumDeltaY, datumDeltaZ, datumRotationX, datumRotationY, datumRotationZ, datumScaleFactor, zone1);

                    // The typed latitude, longitude and height are stored as the text entered;
                    // only X and Y come from the conversion.
                    Double xCoordToSave = translate_bl2xy.northing;
                    Double yCoordToSave = translate_bl2xy.easting;
                    /*Chuyen BL to XY*/

                    myDB.updatePoint(new PointRecord(latitudeEdit.getText().toString(), longitudeEdit.getText().toString(),
                            heightEdit.getText().toString(), xCoordToSave.toString(), yCoordToSave.toString(), noteEdit.getText().toString(), imagePath, strDate, projectIndex), pointId);
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_dacapnhat, Toast.LENGTH_SHORT);
                    toast.show();
                }

            } else { // Chuc nang UPDATE
                if ((xEdit.getText().toString().matches("-?\\.?")) | (yEdit.getText().toString().matches("-?\\.?"))) {
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else { //Chuc nang UPDATE

                    /*Chuyen XY to BL*/
                    Double xcoord = Double.parseDouble(xEdit.getText().toString());
                    Double ycoord = Double.parseDouble(yEdit.getText().toString());

                    UtmDatumConverter translate_xy2bl = new UtmDatumConverter(xcoord, ycoord, gridSemiMajorAxis, gridSemiMinorAxis, gridCentralMeridian, gridTranslationX, gridTranslationY, gridTranslationZ, gridRotationX,
                            gridRotationY, gridRotationZ, gridScaleFactor, zone2);

                    Double latCoordToSave = translate_xy2bl.latitude;
                    Double longCoordToSave = translate_xy2bl.longitude;
                    // The grid conversion gives no height, so this stores the height field from
                    // onCreate or from the last computeXyFromBl. Text in the height field is not
                    // read on this path.
                    Double heightCoordToSave = height;
                    /*Chuyen XY to BL*/

                    myDB.updatePoint(new PointRecord(latCoordToSave.toString(), longCoordToSave.toString(),
                            heightCoordToSave.toString(), xcoord.toString(), ycoord.toString(), noteEdit.getText().toString(), imagePath, strDate, projectIndex), pointId);
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_dacapnhat, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else { /*Chuc nang INSERT*/
            if (wgs84Button.isChecked()) {
                if ((latitudeEdit.getText().toString().matches("-?\\.?")) | (longitudeEdit.getText().toString().matches("-?\\.?")) | (heightEdit.getText().toString().matches("-?\\.?"))) {
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else { // Chuc nang INSERT
                    /*Chuyen BL to XY*/
                    Translate_BL2XY translate_bl2xy = new Translate_BL2XY(Double.parseDouble(latitudeEdit.getText().toString()),
                            Double.parseDouble(longitudeEdit.getText().toString()), Double.parseDouble(heightEdit.getText().toString()), datumSemiMajorAxis, datumSemiMinorAxis, datumCentralMeridian,
                            datumDeltaX, datumDeltaY, datumDeltaZ, datumRotationX, datumRotationY, datumRotationZ, datumScaleFactor, zone1);

                    // The insert below takes its photo path from imageFile, while updates use
                    // imagePath. Every image routine in this class sets the two together.
                    Double xCoordToSave = translate_bl2xy.northing;
                    Double yCoordToSave = translate_bl2xy.easting;
                    /*Chuyen BL to XY*/

                    myDB.insertPoint(new PointRecord(latitudeEdit.getText().toString(), longitudeEdit.getText().toString(),
                            heightEdit.getText().toString(), xCoordToSave.toString(), yCoordToSave.toString(),
                            noteEdit.getText().toString(), imageFile.getAbsolutePath(), strDate, projectIndex));
                    /*Chuc nang INSERT*/
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_daluu, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else { // Chuc nang INSERT
                if ((xEdit.getText().toString().matches("-?\\.?")) | (yEdit.getText().toString().matches("-?\\.?"))) {
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_khongduocrong, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else { // Chuc nang INSERT
                    // For a new point typed as X/Y, the parsed X and Y are stored, and latitude
                    // and longitude come from the grid conversion. Height again comes from the
                    // height field.
                    Double xcoordToSave = Double.parseDouble(xEdit.getText().toString()); // Doc toa do XY vua nhap
                    Double ycoordToSave = Double.parseDouble(yEdit.getText().toString()); // Doc toa do XY vua nhap
                    /*Chuyen XY to BL*/
                    UtmDatumConverter translatetool = new UtmDatumConverter(xcoordToSave, ycoordToSave,
                            gridSemiMajorAxis, gridSemiMinorAxis, gridCentralMeridian, gridTranslationX, gridTranslationY, gridTranslationZ, gridRotationX, gridRotationY, gridRotationZ, gridScaleFactor, zone2);
                    Double blatitude = translatetool.latitude;
                    Double blongitude = translatetool.longitude;
                    Double bheight = height;
                    /*Chuyen XY to BL*/
                    myDB.insertPoint(new PointRecord(blatitude.toString(), blongitude.toString(), bheight.toString(),
                            xcoordToSave.toString(), ycoordToSave.toString(), noteEdit.getText().toString(), imageFile.getAbsolutePath(), strDate, projectIndex));
                    /*Chuc nang INSERT*/
                    Toast toast = Toast.makeText(Add_point.this, R.string.add_daluu, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        // Reached only after a row was written. openNextScreen leaves, and with adInterval 7 a count
        // of 14 also opens the ad over the next screen.
        openNextScreen();
        if (myDB.getPointCount() % adInterval == 0) {
            Intent Add_up = new Intent(Add_point.this, FullAdsActivity.class);
            startActivity(Add_up);
        }
    }

    /**
     * Request code 1 is the camera; any other code is handled as a gallery pick. In both cases a
     * cancel swaps in the default image, so the form still shows a photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Toast toast;
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    // The camera wrote into the file that createImageFile prepared, so decoding
                    // imageFile shows the new photo.
                    photoView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    toast = Toast.makeText(Add_point.this, imageUri, Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case RESULT_CANCELED:
                    saveDefaultImage();
                    photoView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    toast = Toast.makeText(Add_point.this, R.string.add_anhmacdinh, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        } else {
            switch (resultCode) {
                case RESULT_OK:
                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column, reading the cursor's first row.
                    Uri filePath = intent.getData();
                    String[] filePathColum = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(filePath, filePathColum, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColum[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of each dimension, so a 4000×3000 image
                    // becomes 1000×750.
                    options.inSampleSize = 4;
                    BitmapFactory.decodeFile(picturePath, options);
                    // Copy anh vao thu muc
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    imageFile = null;
                    // The picked file is copied into a new timestamped file in the app's Pictures
                    // directory, so the point keeps its own copy rather than a path into the
                    // gallery.
                    try {
                        imageFile = File.createTempFile(timeStamp, ".jpg", storageDir);
                        imageUri = "file:" + imageFile.getAbsolutePath();

                    } catch (IOException e) {
                        Toast.makeText(Add_point.this, "" + e, Toast.LENGTH_LONG).show();
                    }
                    //Tiến hành copy file từ picturePath đến imageFile
                    copyFile(picturePath, imageFile.getAbsolutePath());
                    // Show len man hinh
                    photoView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    imagePath = imageFile.getAbsolutePath(); // Lưu biến toàn cục
                    toast = Toast.makeText(Add_point.this, imageUri, Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case RESULT_CANCELED:
                    saveDefaultImage();
                    photoView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    toast = Toast.makeText(Add_point.this, R.string.add_anhmacdinh, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    }

    /**
     * Builds the form. It loads the banner ad, creates the default photo and reads the point from
     * the extras. It then fills the fields, reads both parameter sets, computes the initial X/Y,
     * wires the radio group and the photo click, and fills the project spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        //dat ten ung dung
        appName = getResources().getString(R.string.app_name);
        /*Addmod*/
        adView = findViewById(R.id.av_banner_4);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        /*Addmod*/
        saveDefaultImage(); // tao anh mac dinh
        /* pull da lieu tu man hinh khac sang */
        Bundle extras = getIntent().getExtras();

        // Missing keys read as 0, 0.0, false or null. So an intent with extras but no 'update' key
        // still inserts, and one without 'from' returns to Point_data.
        if (extras != null) {
            latitude = extras.getDouble("B");
            longitude = extras.getDouble("L");
            height = extras.getDouble("h");
            note = extras.getString("Note");
            imagePath = extras.getString("Image");
            isUpdate = extras.getBoolean("update");
            sourceType = extras.getInt("from");
            idExtra = extras.getInt("id");
            pointId = idExtra;
            projectId = extras.getInt("IDproject");
        } else {
            latitude = 0.0;
            longitude = 0.0;
            height = 0.0;
            note = null;
            // Inserts read the photo path from imageFile, which saveDefaultImage set above.
            imagePath = imageUri;
            isUpdate = false;
            sourceType = 0;
            pointId = 0;
        }
        /*Tool*/ /*Toan do 3 do*/
        /*Ham Tu dong*/
        latitudeEdit = findViewById(R.id.edt_B);
        latitudeEdit.setText(latitude.toString());
        longitudeEdit = findViewById(R.id.edt_L_tool2_3do);
        longitudeEdit.setText(longitude.toString());
        heightEdit = findViewById(R.id.edt_h_tool);
        heightEdit.setText(height.toString());

        /*Note*/
        noteEdit = findViewById(R.id.edt_Note);
        noteEdit.setText(note);

        /*Chuyen thanh XY*/
        xEdit = findViewById(R.id.edt_X_tool);
        // X and Y start disabled, matching the latitude/longitude entry mode that the listener
        // sets for WGS84.
        xEdit.setEnabled(false);
        yEdit = findViewById(R.id.edt_Y_tool);
        yEdit.setEnabled(false);

        /*Quyet dinh cho Enable/Disable VN2000/WGS84*/
        vn2000Button = findViewById(R.id.rbt_VN2000);
        wgs84Button = findViewById(R.id.rbt_WGS84);

        /*Radio Button*/
        coordSystemGroup = findViewById(R.id.radioGroup);

        /* Open library Anh */
        photoView = findViewById(R.id.imageView);
        // Neu cap nhat diem thi show anh
        if (isUpdate) {
            // An edited point shows the photo stored with it.
            photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        // Ham luu tham so
        ParameterDbHelper myDb = new ParameterDbHelper(this);
        // Thong so datum
        ParameterRecord datumPara = myDb.getParameterAt(1).get(0);
        datumSemiMajorAxis = Double.parseDouble(datumPara.value1);
        datumSemiMinorAxis = Double.parseDouble(datumPara.value2);
        datumCentralMeridian = Double.parseDouble(datumPara.value3);
        datumDeltaX = Double.parseDouble(datumPara.value4);
        datumDeltaY = Double.parseDouble(datumPara.value5);
        datumDeltaZ = Double.parseDouble(datumPara.value6);
        datumRotationX = Double.parseDouble(datumPara.value7);
        datumRotationY = Double.parseDouble(datumPara.value8);
        datumRotationZ = Double.parseDouble(datumPara.value9);
        datumScaleFactor = Double.parseDouble(datumPara.value10);
        zone1 = Integer.parseInt(datumPara.value11); // Zone
        // Luoi
        ParameterRecord gridPara = myDb.getParameterAt(2).get(0);
        gridSemiMajorAxis = Double.parseDouble(gridPara.value1);
        gridSemiMinorAxis = Double.parseDouble(gridPara.value2);
        gridCentralMeridian = Double.parseDouble(gridPara.value3);
        gridTranslationX = Double.parseDouble(gridPara.value4);
        gridTranslationY = Double.parseDouble(gridPara.value5);
        gridTranslationZ = Double.parseDouble(gridPara.value6);
        gridRotationX = Double.parseDouble(gridPara.value7);
        gridRotationY = Double.parseDouble(gridPara.value8);
        gridRotationZ = Double.parseDouble(gridPara.value9);
        gridScaleFactor = Double.parseDouble(gridPara.value10);
        zone2 = Integer.parseInt(gridPara.value11); // Zone

        /*Chuyen BL to XY*/
        Translate_BL2XY translatebl2tool = new Translate_BL2XY(latitude, longitude, height, datumSemiMajorAxis, datumSemiMinorAxis, datumCentralMeridian,
                datumDeltaX, datumDeltaY, datumDeltaZ, datumRotationX, datumRotationY, datumRotationZ, datumScaleFactor, zone1);
        xEdit.setText(translatebl2tool.northing.toString());
        yEdit.setText(translatebl2tool.easting.toString());
        /*Chuyen BL to XY*/

        /* Xac dinh cho VN2000 va WGS84 */
        coordSystemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to WGS84 makes latitude, longitude and height editable and, for new
                // points, fills them from the X/Y just typed; switching away does the reverse. For
                // edits nothing is recomputed, and savePoint converts from whichever pair is
                // active.
                if (checkedId == wgs84Button.getId()) {
                    latitudeEdit.setEnabled(true); // Enable lat
                    longitudeEdit.setEnabled(true); // Enable lon
                    heightEdit.setEnabled(true); // Enable h
                    xEdit.setEnabled(false); yEdit.setEnabled(false);
                    // Bo lenh tinh toan khi update
                    if (!isUpdate) {
                        computeBlFromXy(); // Tinh toa do Blh
                    }
                } else { // vn2000Button
                    latitudeEdit.setEnabled(false); // Disable lat
                    longitudeEdit.setEnabled(false); // Disable lon
                    heightEdit.setEnabled(false); // Disable h
                    xEdit.setEnabled(true); yEdit.setEnabled(true);
                    // Bo lenh tinh toan khi update
                    if (!isUpdate) {
                        computeXyFromBl(); // Tinh toa do XY
                    }
                }
            }
        });

        /* Lay anh tu thu vien vao */
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        /* Ham 1 kich danh sach du an */
        /* Them du an */
        PointDatabase dbProjectCount = new PointDatabase(this);
        // Read before the default project is inserted, so a first run leaves projectCount at 0.
        projectCount = dbProjectCount.getProjectCount();

        // A first run gets one default project, so the spinner is never empty and projectIds
        // always has an entry at index 0.
        if (dbProjectCount.getProjectCount() == 0) {
            LabeledCount projectdata = new LabeledCount("D\u01af\u0323 A\u0301N 1");
            dbProjectCount.insertProject(projectdata);
        }

        projectSpinner = findViewById(R.id.spn_project);
        ArrayList<LabeledCount> projectList = dbProjectCount.getAllProjects();

        projectNames = new ArrayList<String>(dbProjectCount.getProjectCount());
        projectIds = new ArrayList<Integer>(dbProjectCount.getProjectCount());
        for (LabeledCount row : projectList) {
            projectNames.add(row.getLabel());
            projectIds.add(row.getId());
        }

        ArrayAdapter<String> projectSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, projectNames);
        projectSpinner.setAdapter(projectSpinnerAdapter);
        // The initial choice comes from the spinner's first item, before setSelection runs.
        // savePoint re-reads the spinner, so the saved project follows the final selection.
        selectProject(projectSpinner.getSelectedItem().toString());
        // The spinner opens at the static Project_data.selectedPosition.
        projectSpinner.setSelection(Project_data.selectedPosition);
        /* Them du an */
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addpoint_activity_bar, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly; showSaveDialog lets the user choose between saving and
        // discarding.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Xuat dialg co hay khong luu
            showSaveDialog();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // Luu

                savePoint();
                return true;

            // The item with id home is consumed and does nothing.
            case R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
