/*
 * Lets the user choose how the map screen draws its layer: no layer, an offline file, or an online
 * map with an access token and map id. The radio buttons drive updateControlStates, which sets
 * layerType to 1, 2 or 3 and enables only the inputs that mode uses. Online layers live in
 * OnlineMapDatabase: adding or deleting one reloads the whole list, a tap copies a row's token and
 * id into the fields, and a long press records the row for the context menu. The offline path
 * comes from a system chooser whose returned Uri getPathFromUri turns into a file path. Pressing
 * back starts MapsActivity with the mode and its inputs as extras, then closes this screen.
 */
package cynodex.toadovn;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import unnamed.OnlineMapAdapter;
import unnamed.OnlineMapInfo;
import unnamed.OnlineMapDatabase;

public class MapLayer_console extends AppCompatActivity {
    //File picker
    private static final int FILE_SELECT_CODE = 3;
	//ad
	public  AdView adBanner;
	/**
	 * Built once in onCreate and loaded into adBanner straight after the views are looked up.
	 */
	public  AdRequest adRequest;
	//RadioGroup
	RadioGroup mapTypeGroup;
	//3 option of RadioButton
    RadioButton noLayerButton, offlineButton, onlineButton ;
	//EditText
	EditText accessTokenField, mapIdField;
	/**
	 * Holds the offline file path; onKeyDown sends this field's text, not filePath, as the "path"
	 * extra.
	 */
	EditText pathField;
	Button addButton;
	Button editPathButton;
	/**
	 * Lists the stored online layers; each reload swaps in a new adapter rather than changing the
	 * old one.
	 */
	ListView layerListView;
	//Data
	public List<OnlineMapInfo> layers = new ArrayList<>();
	/**
	 * Created in onCreate and replaced by a new instance on each list tap; the add dialog and
	 * reloadLayers use whichever instance is current.
	 */
	public OnlineMapDatabase layerStore;
	public OnlineMapAdapter layerAdapter;
	/**
	 * Database row number of the last long-pressed entry; onContextItemSelected looks the row up
	 * with it.
	 */
	int selectedIndex = 0;
	/**
	 * Last name typed in the add dialog, kept only until the new row is inserted.
	 */
	private String layerName = null;// set tam thoi
	/**
	 * 1 = no layer, 2 = offline, 3 = online; it starts from MapsActivity.layerMode and is sent
	 * back as the "layer_map" extra.
	 */
	public Integer layerType;
	/**
	 * Set from the chooser result in onActivityResult.
	 */
	public String filePath = "";

	/**
	 * Returns null for any Uri that no branch below resolves. Document Uris, on KitKat and later,
	 * are handled by provider authority. Other content Uris are queried for their data column.
	 * File Uris give their path directly. Example: an external-storage document id
	 * "primary:Download/a.mbtiles" splits into "primary" and "Download/a.mbtiles" and yields the
	 * external storage directory plus "/Download/a.mbtiles"; an id for any other volume is left
	 * unresolved.
	 */
	public static String getPathFromUri(Context context, Uri uri){
		String filePath = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			if(isExternalStorageDocument(uri)){
				String docId = DocumentsContract.getDocumentId(uri);
				// Document ids take the form "type:rest", so split[0] is the volume or media type
				// and split[1] the rest.
				String[] split = docId.split(":");
				String type = split[0];
				if("primary".equalsIgnoreCase(type)){
					filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if(isDownloadsDocument(uri)){
				String id = DocumentsContract.getDocumentId(uri);
				// Only a numeric row id is looked up. Recent systems may give "raw:" and the file
				// path instead, or another id that leaves the result null.
				if (id.startsWith("raw:")) {
					filePath = id.substring(4);
				} else if (id.matches("\\d+")) {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					filePath = getDataColumn(context, contentUri, null, null);
				}
			} else if(isMediaDocument(uri)){
				String docId = DocumentsContract.getDocumentId(uri);
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if("image".equals(type)){
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if("video".equals(type)){
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if("audio".equals(type)){
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// Example: docId "image:42" selects the row with _id 42 from the images table.
				String selection="_id=?";
				String[] selectionArgs=new String[]{split[1]};
				// Any other type (e.g. "document") has no table here and leaves the result null.
				if (contentUri != null) {
					filePath = getDataColumn(context, contentUri, selection, selectionArgs);
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())){
			// For this photos provider the last path segment is returned as the path; no query is
			// made.
			if (isGooglePhotosUri(uri)) {
				filePath = uri.getLastPathSegment();
			} else {
				filePath = getDataColumn(context, uri, null, null);
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		return filePath;
	}
	/**
	 * Queries only the MediaStore DATA column and returns its value from the first row. It returns
	 * null when the resolver gives no cursor or the cursor is empty. The finally block closes the
	 * cursor even when the query or getColumnIndexOrThrow throws, and the exception then reaches
	 * the caller.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = {column};
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	/**
	 * Yes deletes the row with this database id, reads every remaining row from a fresh
	 * OnlineMapDatabase, and binds them through a new adapter. The layerAdapter field and the
	 * layers list are not updated. No closes the dialog and changes nothing.
	 */
	private void confirmDeleteLayer(final int id){
// custom dialog
		AlertDialog.Builder alert_xoa_1_lop = new AlertDialog.Builder(MapLayer_console.this);
		alert_xoa_1_lop.setTitle(R.string.xoa_lop);
// Setting Dialog Message
		alert_xoa_1_lop.setMessage(R.string.hoi_xoa_lop);
		alert_xoa_1_lop.setIcon(R.drawable.ic_warning);
// Setting Positive "Yes" Button
		alert_xoa_1_lop.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				OnlineMapDatabase olDB = new OnlineMapDatabase(MapLayer_console.this);
				olDB.deleteMap(id);
				ArrayList<OnlineMapInfo> listXoa_1_lop =olDB.getAllMaps();
				OnlineMapAdapter adpXoa_1_lop = new OnlineMapAdapter(MapLayer_console.this, R.layout.custom_map_online_info, listXoa_1_lop);
				layerListView.setAdapter(adpXoa_1_lop);
				Toast.makeText(MapLayer_console.this, R.string.da_xoa_1_lop, Toast.LENGTH_SHORT).show();
			}
		});
// Setting Negative "NO" Button
		alert_xoa_1_lop.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog1 = alert_xoa_1_lop.create();
// Showing Alert Message
		dialog1.show();
	}
	/**
	 * Each of these checks compares only the Uri authority; getPathFromUri tries them in order to
	 * pick the resolution branch.
	 */
	public static boolean isExternalStorageDocument(Uri uri){
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	public static boolean isDownloadsDocument(Uri uri){
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	public static boolean isMediaDocument(Uri uri){
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	public static boolean isGooglePhotosUri(Uri uri){
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
	/**
	 * Works like confirmDeleteLayer but removes every stored row; the list then shows whatever
	 * getAllMaps still returns.
	 */
	private void confirmDeleteAllLayers(){
// custom dialog
		AlertDialog.Builder alert_xoa_tatca_lop = new AlertDialog.Builder(MapLayer_console.this);
		alert_xoa_tatca_lop.setTitle(R.string.xoa_lopbando);
// Setting Dialog Message
		alert_xoa_tatca_lop.setMessage(R.string.hoi_xoa_tatca_lop);
		alert_xoa_tatca_lop.setIcon(R.drawable.ic_warning);
// Setting Positive "Yes" Button
		alert_xoa_tatca_lop.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				OnlineMapDatabase olDB = new OnlineMapDatabase(MapLayer_console.this);
				olDB.deleteAllMaps();
				ArrayList<OnlineMapInfo> listTatca_lop =olDB.getAllMaps();
				OnlineMapAdapter adpTatca_lop = new OnlineMapAdapter(MapLayer_console.this, R.layout.custom_map_online_info, listTatca_lop);
				layerListView.setAdapter(adpTatca_lop);
				Toast.makeText(MapLayer_console.this, R.string.da_xoa_tatca_lop, Toast.LENGTH_SHORT).show();
			}
		});
// Setting Negative "NO" Button
		alert_xoa_tatca_lop.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog1 = alert_xoa_tatca_lop.create();
// Showing Alert Message
		dialog1.show();
	}
	/**
	 * The permission request is made only when both read and write storage are ungranted. If
	 * either one is already granted, the chooser opens at once. When the request is made, this
	 * method does not open the chooser.
	 */
	public void checkStoragePermission(){
		//kiem tra quyen doc ghi bo nho
		if(ContextCompat.checkSelfPermission(MapLayer_console.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(MapLayer_console.this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
			    )
		{
			//hoi user cap quyen
			ActivityCompat.requestPermissions(MapLayer_console.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);// permission callback
		}
		else {
			//OK - da cap quyen
			openFilePicker();
		}
	}
	/**
	 * The adapter wraps the freshly fetched rows. The layers field is only appended to, so it
	 * grows on each call.
	 */
	public void reloadLayers()
	{
// get  map online from database
		ArrayList<OnlineMapInfo> savedLayers =layerStore.getAllMaps();
		layers.addAll(savedLayers);
// Onlie_danh_sach_map_layer
		layerAdapter = new OnlineMapAdapter(MapLayer_console.this, R.layout.custom_map_online_info, savedLayers);
		layerListView.setAdapter(layerAdapter);

	}
	/**
	 * Each branch fully sets layerType and all six controls for one mode. If no button is checked,
	 * nothing changes and layerType keeps its old value. Example: offline checked gives layerType
	 * 2 and enables only the path field and the edit-path button.
	 */
	public void updateControlStates() {
		if(noLayerButton.isChecked()){
			layerType = 1;
			mapIdField.setEnabled(false);
			accessTokenField.setEnabled(false);
			pathField.setEnabled(false);
			addButton.setEnabled(false);
			editPathButton.setEnabled(false);
			layerListView.setEnabled(false);

		}
		if(offlineButton.isChecked()){
			layerType = 2;
			mapIdField.setEnabled(false);
			accessTokenField.setEnabled(false);
			pathField.setEnabled(true);
			addButton.setEnabled(false);
			editPathButton.setEnabled(true);
			layerListView.setEnabled(false);

		}
		if(onlineButton.isChecked()){
			layerType = 3;
			mapIdField.setEnabled(true);
			accessTokenField.setEnabled(true);
			pathField.setEnabled(false);
			addButton.setEnabled(true);
			editPathButton.setEnabled(false);
			layerListView.setEnabled(true);
		}

	}
	/**
	 * Accepts any MIME type so the user can reach files of any extension. The chooser's result
	 * comes back to onActivityResult under FILE_SELECT_CODE.
	 */
	public void openFilePicker() {
		Intent chooseFile;
		Intent intent;
		chooseFile = new Intent();
		chooseFile.setAction(Intent.ACTION_GET_CONTENT);
		chooseFile.setType("*/*");//set kieu file -----
		intent = Intent.createChooser(chooseFile, getString(R.string.chon_file_mbtiles));
		startActivityForResult(intent, FILE_SELECT_CODE);
	}
	/**
	 * The token and map id are read from the activity's fields when Done is pressed, not when the
	 * dialog opens. The name is stored as typed, even if it is empty. After the insert,
	 * reloadLayers refreshes the list.
	 */
	public void showAddLayerDialog() {
// Use an AlertDialog.Builder to show a text field dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.nhap_ten_lop_bando);
		final EditText input = new EditText(this);

		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alertDialogBuilder.setView(input);

		alertDialogBuilder.setPositiveButton(R.string.xong, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				layerName = input.getText().toString();
				OnlineMapInfo onlineMap = new OnlineMapInfo(layerName,
						accessTokenField.getText().toString(),
						mapIdField.getText().toString());
				layerStore.insertMap(onlineMap);
				reloadLayers();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.bo_qua, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		alertDialogBuilder.show();
	}
	/**
	 * Any other request code, and a cancelled chooser, leave filePath and the path field
	 * untouched. A Uri that getPathFromUri cannot resolve stores a null path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Lay Uri tra ve tu file chon va hien thi Uri
		final Uri uri;
		final String path;
		if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK)
		{
			uri = data.getData();
			path = getPathFromUri(MapLayer_console.this, uri);
			filePath = path;
			pathField.setText(path);
		}
	}
	/**
	 * The row is fetched before the menu item is checked, so the lookup runs for every item.
	 * getMapAt must return at least one row, or get(0) throws. Only the id is passed on, and only
	 * to the single-layer delete.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		//get
		ArrayList<OnlineMapInfo> listmapdienvao = new ArrayList<>();		
		OnlineMapDatabase olDB = new OnlineMapDatabase(MapLayer_console.this);
		listmapdienvao = olDB.getMapAt(selectedIndex);
		OnlineMapInfo selectedMap = listmapdienvao.get(0);	
		final int id ;
		final String name , access_token_sua , mapid_sua ;
		
		id = selectedMap.getId();
		name = selectedMap.getMapName();
		access_token_sua = selectedMap.getAccessToken();
		mapid_sua = selectedMap.getMapId();
		switch(item.getItemId()) {
		
		case R.id.deleteall_layer:
			confirmDeleteAllLayers();
			return true;
		case R.id.deleteall_thislayer:
			confirmDeleteLayer(id);
			return true;	
		
			
		default:
			return super.onContextItemSelected(item);
		}
	}
	/**
	 * Handles only the first back press, not auto-repeats, and consumes it by returning true. Mode
	 * 2 adds the path field's text. Mode 3 adds the token and map id. Mode 1 adds nothing beyond
	 * "layer_map". finish() removes this screen, so MapsActivity is reached through the new
	 * intent, not by popping the stack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent myIntent = new Intent(MapLayer_console.this, MapsActivity.class);
			myIntent.putExtra("layer_map", layerType);
			switch (layerType) {
				case 2: {
					myIntent.putExtra("path", pathField.getText().toString());
					break;
				}
				case 3: {
					myIntent.putExtra("access_token", accessTokenField.getText().toString());
					myIntent.putExtra("IDMap", mapIdField.getText().toString());
					break;
				}
				case 1: {
					break;
				}

			}
			startActivity(myIntent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Views are looked up before any listener or adapter uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_map_layer_console);

		//INIT ads
		adBanner = findViewById(R.id.av_banner_10);
		adRequest = new AdRequest.Builder().build();
		adBanner.loadAd(adRequest);
		// Get a handle to the RadioGroup
		mapTypeGroup = findViewById(R.id.radioGroup_map);
		// Get handles to the controls
		noLayerButton = findViewById(R.id.rdb_map_nolayer);
		offlineButton = findViewById(R.id.rdb_map_offline);
		onlineButton = findViewById(R.id.rdb_map_online);
		accessTokenField = findViewById(R.id.txt_access_token);
		mapIdField = findViewById(R.id.txtv_id_map);
		pathField=findViewById(R.id.edt_duongdan_mapofflineconsole);
		addButton = findViewById(R.id.btn_map_them);
		editPathButton = findViewById(R.id.btn_suapath);
		layerListView = findViewById(R.id.lst_map_console_idmap_access_token);
		//Get data
		layerStore = new OnlineMapDatabase(this);
		ArrayList<OnlineMapInfo> savedLayers = layerStore.getAllMaps();
		layers.addAll(savedLayers);
		//CUSTOM in layout
		layerAdapter = new OnlineMapAdapter(MapLayer_console.this, R.layout.custom_map_online_info, savedLayers);
		layerListView.setAdapter(layerAdapter);

		// event
		layerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//get
				layerStore = new OnlineMapDatabase(MapLayer_console.this);
				ArrayList<OnlineMapInfo> savedLayers = layerStore.getAllMaps();
				String basAT = savedLayers.get(arg2).getAccessToken().toString();
				String basMap_id = savedLayers.get(arg2).getMapId().toString();

				//SET
				accessTokenField.setText(basAT);
				mapIdField.setText(basMap_id);
			}
		});
		//Onlie_danh_sach_map_layer
		layerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// database rows are numbered from 1
				selectedIndex = arg2 + 1;
				registerForContextMenu(layerListView);

				return false;
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddLayerDialog();
			}
		});
		editPathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkStoragePermission();
			}
		});

		//SET default loai map
		layerType = MapsActivity.layerMode;
		// A layerMode outside 1 to 3 leaves every button unchecked.
		switch (layerType)
		{
			case 1:{
				noLayerButton.setChecked(true);
				break;
			}
			case 2:{
				offlineButton.setChecked(true);
				break;
			}
			case 3:{
				onlineButton.setChecked(true);
				break;
			}
		}
		// Called directly because the change listener is attached only afterwards, so the
		// setChecked calls above do not trigger it.
		updateControlStates();
		//Event click change radio
		// Add a listener to the RadioGroup
		mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				updateControlStates();
			}
		});
	}

	/**
	 * Inflates the menu whose items onContextItemSelected handles: delete all layers or delete the
	 * pressed one.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();//lay menu Inflater
		inflater.inflate(R.menu.my_context_maponline_console, menu);
	}
}
