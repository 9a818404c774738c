/*
 * Shows a live GPS fix: latitude and longitude in decimal degrees and in degrees, minutes and
 * seconds, plus altitude, accuracy, and grid X and Y computed by Translate_BL2XY from parameters
 * reread from ParameterDbHelper on each fix. Satellite counts (used/total) come from GnssStatus
 * above API 30 and from GpsStatus below it, and the orientation sensor turns a compass image.
 * onCreate registers the location and satellite listeners only when fine location is granted.
 * onPause removes them along with the sensor listener, onResume registers them again, and the back
 * key goes to MapsActivity.
 */
package cynodex.toadovn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import unnamed.ParameterDbHelper;
import unnamed.ParameterRecord;
import android.support.v4.content.ContextCompat;

public class MainActivity extends AppCompatActivity implements  SensorEventListener, GpsStatus.Listener {
    TextView txtvWGS84, txtvVN2000, txtvB, txtvL,txtvh,txtvXUTM,txtvYUTM,txtvAc,txtvSa,txtvdate;
    ImageView iv_compass;
    public Calendar c;
    /**
     * The angle the compass image was last rotated to, so each animation starts where the previous
     * one ended.
     */
    private float currentDegree = 0f;
    /**
     * Parameters taken from the stored record on each fix; they stay null until the first fix
     * arrives.
     */
    public Double aSax,bSax,L0,X0,Y0,Z0,alpha,beta,gamma,delta;
    public Integer zonew;
    LocationManager lm;
    LocationListener listener;
    GnssStatus.Callback gnssCallback;
    private SensorManager msensorManager;
    public String satsUsed,satsTotal,app_name;
    public AdRequest adRequest;
    public AdView mBanner;
    public Integer day,month,year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        txtvWGS84 = findViewById(R.id.txtvWGS84);
        txtvVN2000 = findViewById(R.id.txtvVN2000);
        txtvB =  findViewById(R.id.txtvB);
        txtvL =  findViewById(R.id.txtvL);
        txtvh =  findViewById(R.id.txtvh);
        txtvXUTM = findViewById(R.id.txtvXUTM);
        txtvYUTM = findViewById(R.id.txtvYUTM);
        txtvAc = findViewById(R.id.txtvAc);
        txtvSa = findViewById(R.id.txtvSa);
        txtvdate= findViewById(R.id.txtvdate);

        c = Calendar.getInstance();
        day=c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to show months as 1 to 12.
        month=c.get(Calendar.MONTH) +1;
        year=c.get(Calendar.YEAR);
        txtvdate.setText(" "+day+"/"+month+"/"+year);

        iv_compass = findViewById(R.id.iv_compass);
        msensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        app_name=getResources().getString(R.string.app_name);

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);


        // Without fine location the method stops here, so listener and gnssCallback stay null, no
        // ad is loaded, and onPause and onResume skip the location work.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GpsStatus calls throw above API 30 (for targets past 30, and always under Robolectric), so
        // there the same counts come from GnssStatus.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    // Counts the satellites marked as used in the fix against all reported ones;
                    // for example, 7 used of 11 shows as "7/11".
                    int used = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) used++;
                    }
                    txtvSa.setText(used + "/" + status.getSatelliteCount());
                }
            };
            lm.registerGnssStatusCallback(gnssCallback);
        } else {
            lm.addGpsStatusListener(this);
        }
        listener  = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                  Double B=location.getLatitude();
                  Double L=location.getLongitude();
                  Double h=location.getAltitude();
                  float mAcu=location.getAccuracy();
                  int b,l;
                  double pb,pl;
                  // Splits each angle into whole degrees, minutes and seconds by truncation: 21.5
                  // gives 21 degrees, 30 minutes and 0.0 seconds. For a negative angle the parts
                  // keep the minus sign, so -21.5 gives -21 degrees and -30 minutes.
                  b=(int)(B/1);
                  pb=60*(B-b);
                  int pb2=(int)(pb);
                  double b3=60*(pb-pb2);
                  l=(int)(L/1);
                  pl=60*(L-l);
                  int pl2=(int)(pl);
                  double l3=60*(pl-pl2);
                  txtvB.setText( "B:"+String.format("%.6f",B) +"°("+b+"°"     +        pb2+"\'"          +          String.format("%.1f",b3)+"\'\'"+")" );
                  txtvL.setText( "L:"+String.format("%.6f",L) +"°("+l+"°"     +        pl2+"\'"          +          String.format("%.1f",l3)+"\'\'"+")" );

                  txtvh.setText("h:"+ String.format("%.3f",h) + "m");

                // The parameters are reread on every fix, so values saved in Main2Activity take
                // effect from the next fix. This is the same record Main2Activity loads, the first
                // element at index 1.
                ParameterDbHelper db = new ParameterDbHelper(MainActivity.this);
                List<ParameterRecord> rl = db.getParameterAt(1);
                ParameterRecord rd= rl.get(0);
                aSax=Double.parseDouble(rd.value1);
                bSax=Double.parseDouble(rd.value2);
                L0=Double.parseDouble(rd.value3);
                X0=Double.parseDouble(rd.value4);
                Y0=Double.parseDouble(rd.value5);
                Z0=Double.parseDouble(rd.value6);
                alpha=Double.parseDouble(rd.value7);
                beta=Double.parseDouble(rd.value8);
                gamma=Double.parseDouble(rd.value9);
                delta=Double.parseDouble(rd.value10);
                zonew=Integer.parseInt(rd.value11);

                // Translate_BL2XY receives the fix and all the parameters; its northing is shown
                // as X and its easting as Y, each to three decimals.
                Translate_BL2XY utm= new Translate_BL2XY(B,L,h,aSax,bSax,L0,X0,Y0,Z0,alpha,beta,gamma,delta,zonew);
                txtvXUTM.setText(  "X:"+ String.format("%.3f",utm.northing)  +"m");
                txtvYUTM.setText(  "Y:"+  String.format("%.3f",utm.easting)  +"m");
                txtvAc.setText(String.format("%.1f",mAcu) +"m");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        startLocationUpdates();

        mBanner = findViewById(R.id.av_banner_1);
        adRequest = new AdRequest.Builder().build();
        mBanner.loadAd(adRequest);
    }
    public void startLocationUpdates() {
        // Either permission is enough here, though onCreate only reaches this call when fine
        // location is granted. minTime and minDistance of 0 ask for every GPS update.
        if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, listener);

        }else{
        Toast.makeText(MainActivity.this, R.string.main2, Toast.LENGTH_SHORT).show();
        return;}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }
    /**
     * Reused across calls: getGpsStatus fills the object passed in, and creates one when it is
     * null on the first call.
     */
    private GpsStatus mGpsStatus;

    @Override
    public void onGpsStatusChanged(int event) {
        // getGpsStatus needs fine location, so without it the satellite count is not updated.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int usedCount = 0;
        int count = 0;
        mGpsStatus = lm.getGpsStatus(mGpsStatus);
        Iterable<GpsSatellite> sats = mGpsStatus.getSatellites();
        if (sats != null) {
            Iterator<GpsSatellite> it = sats.iterator();

            while (it.hasNext()) {
                count++;
                GpsSatellite s = it.next();
                if (s.usedInFix()) {
                    usedCount++;
                }
            }
        }
        satsUsed= String.valueOf(usedCount);
        satsTotal= String.valueOf(count);
        txtvSa.setText(satsUsed+"/"+satsTotal);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            // Back goes to MapsActivity and closes this screen instead of returning to whatever
            // started it.
            startActivity(new Intent(MainActivity.this,MapsActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        msensorManager.unregisterListener(this);
        // Location updates and the satellite status stop with the screen as well, and onResume
        // starts them again. Without fine location onCreate set up neither, and listener is null.
        if (listener != null) {
            lm.removeUpdates(listener);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                lm.unregisterGnssStatusCallback(gnssCallback);
            } else {
                lm.removeGpsStatusListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TYPE_ORIENTATION gives the azimuth in degrees in values[0]; SENSOR_DELAY_GAME delivers
        // frequent updates for the compass.
        msensorManager.registerListener(this, msensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        // After onCreate this asks again for what onCreate already registered, which replaces it.
        if (listener != null) {
            startLocationUpdates();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                lm.registerGnssStatusCallback(gnssCallback);
            } else {
                lm.addGpsStatusListener(this);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The azimuth is rounded to whole degrees and negated, so the image turns against the
        // heading: moving from 0 to a heading of 90 rotates it from 0 to -90 around its centre.
        // setFillAfter keeps the final angle after the 120 ms animation, and currentDegree makes
        // the next animation start there.
        float degree = Math.round(event.values[0]);
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
               Animation.RELATIVE_TO_SELF, 0.5f,
               Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(120);
        ra.setFillAfter(true);
        iv_compass.startAnimation(ra);
        currentDegree = -degree;
    }
}
