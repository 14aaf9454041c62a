/*
 * Runs the main screen. It stacks a city box, date box, compass box and day/night box, keeps one
 * current City and pushes it into those boxes, and feeds the compass an azimuth computed from
 * accelerometer and magnetometer readings. The city comes from a searchable database list in one
 * drawer, or from a fused-location fix in a GPS drawer, where a reverse-geocoding IntentService
 * reports the address back through a ResultReceiver. onCreate restores the saved city before
 * anything reads mCurrentCity, and onResume applies it again. The lifecycle methods pair sensor
 * listeners, location updates and the Google API connection with their release.
 */
package com.altezo.findqibla_arabic.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altezo.findqibla_arabic.FetchAddressIntentService;
import com.altezo.findqibla_arabic.R;
import com.altezo.findqibla_arabic.adapters.CityAdapter;
import com.altezo.findqibla_arabic.boxes.AddsBox;
import com.altezo.findqibla_arabic.boxes.CityBox;
import com.altezo.findqibla_arabic.boxes.CompassAndCityBox;
import com.altezo.findqibla_arabic.boxes.DateBox;
import com.altezo.findqibla_arabic.boxes.DayAndNight;
import com.altezo.findqibla_arabic.database.City;
import com.altezo.findqibla_arabic.database.DataBaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.eldedor.taqwim.MA6;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own sensor, connection and location listener, so every callback below reads
 * and writes the fields of this one instance.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * getClass() is resolved at runtime, so a subclass would log under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();

    private DrawerLayout drawerLayout;
    private LinearLayout myRoot;

    private SensorManager mSensorManager;

    private DataBaseHelper mDataBaseHelper;
    private ArrayList<String> mCityNames;

    private RelativeLayout gpsDrawer;
    private RelativeLayout cityListDrawer;
    private ListView cityListView;

    private CityBox mCityBox;
    private DayAndNight mDayAndNight;
    private AddsBox mAddsBox;
    private CompassAndCityBox mCompassAndCityBox;
    private DateBox mDateBox;


    private ImageView satelliteImageView;
    private TextView gpsCityName;
    private TextView gpsLongitude;
    private TextView gpsLatitude;
    private Button gpsOkButton;
    private TextView timeZoneTextViewGpsLayout;

    /**
     * Set in onCreate from shared preferences before any callback can read it. A list pick, a GPS
     * fix confirmed with OK, or a DST change replaces it later.
     */
    private City mCurrentCity;

    private GoogleApiClient mGoogleApiClient;

    private AddressResultReceiver mResultReceiver;
    /**
     * Last address text from FetchAddressIntentService. It stays null until the first result
     * arrives, and getCurrentCityByGps names the city "N/A" while it is null.
     */
    private String mAddressOutput;

    /**
     * Last fused-location fix. While it is null, the OK button in the GPS drawer does nothing and
     * antennaClick starts no address lookup.
     */
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location permission
     * prompt.
     */
    private static final int REQUEST_CODE_LOCATION = 2;
    /**
     * Tags the system dialog that createLocationRequest opens when location settings need a
     * change.
     */
    private static final int REQUEST_CHECK_SETTINGS = 6;

    private LinearLayout currentCityContainer;
    private EditText searchCity;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Latest three-axis readings from each sensor. The two flags hold back the rotation matrix
     * until both sensors have reported at least once.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    /**
     * mR holds the 3x3 rotation matrix as 9 floats, and getOrientation writes azimuth, pitch and
     * roll in radians into mOrientation.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView, so views inflated from the layout
        // get it through the context that attachBaseContext wraps.
        calligraphyConfig();
        setContentView(R.layout.activity_main);

        // Asked at every creation. onRequestPermissionsResult handles the answer and connects the
        // client on grant, which is why the client is built on the next line, before any answer
        // can arrive.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);

        // Only builds the client. Connecting happens where the permission is known to be held:
        // onResume, antennaClick and the permission result.
        connectToGooglePlayService();
        setupInterstitialAd();

        myRoot = (LinearLayout) findViewById(R.id.my_root);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        gpsDrawer = (RelativeLayout) findViewById(R.id.gps_drawer);

        cityListDrawer = (RelativeLayout) findViewById(R.id.city_list_drawer);
        cityListView = (ListView) findViewById(R.id.listView);

        searchCity = (EditText) findViewById(R.id.search_city);

        gpsCityName = (TextView) findViewById(R.id.gps_city_name);
        gpsLatitude = (TextView) findViewById(R.id.gps_latitude);
        gpsLongitude = (TextView) findViewById(R.id.gps_longitude);

        currentCityContainer = (LinearLayout) findViewById(R.id.current_city_container);
        satelliteImageView = (ImageView) findViewById(R.id.satellite_image_view_gps_layout);
        timeZoneTextViewGpsLayout = (TextView) findViewById(R.id.time_zone_text_view_gps_layout);

        gpsOkButton = (Button) findViewById(R.id.ok_button_gps_layout);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


        // The Handler is made on the main thread, so onReceiveResult runs there and may update
        // gpsCityName directly.
        mResultReceiver = new AddressResultReceiver(new Handler());

        MA6.InitPlanetsTerms(this);
        mCityNames = new ArrayList<>();

        mDataBaseHelper = new DataBaseHelper(MainActivity.this);

        // All boxes must exist before setCurrentCity below, because it pushes the city into three
        // of them.
        mCityBox = new CityBox(this);

        mDateBox = new DateBox(this);
        mCompassAndCityBox = new CompassAndCityBox(this);
        mDayAndNight = new DayAndNight(this);
        mAddsBox = new AddsBox(this);

        // Restoring from preferences passes false, since writing the same city back would be
        // redundant.
        setCurrentCity(City.getFromSharedPreferences(this), false);


        final Handler handler = new Handler();
        // After five seconds the ads box is inserted at index 0, above every other child of
        // myRoot. It fades in and grows from zero height to full over one second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAddsBox.setScaleY(0);
                myRoot.addView(mAddsBox, 0);
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                mAlphaAnimation.setDuration(1000);
                mAlphaAnimation.setFillAfter(true);
                mAddsBox.startAnimation(mAlphaAnimation);
                mAddsBox.animate()
                        .scaleY(1)
                        .setDuration(1000)
                        .start();
            }
        }, 5000);

        // The order of these addView calls fixes the vertical order: date, then compass, then
        // day/night.
        currentCityContainer.addView(mCityBox);
        myRoot.addView(mDateBox);
        myRoot.addView(mCompassAndCityBox);
        myRoot.addView(mDayAndNight);


        // Only wires the listener. The first fill of the city list comes from onResume, after the
        // database has been created and opened.
        searchCityTextView();

        createTheDataBase();

        // A DST change from the day/night box is written onto the current city and applied again
        // with saving on, so it survives a restart.
        mDayAndNight.setDstChanged(new DayAndNight.DstChanged() {
            @Override
            public void dstChanged(int DST) {
                mCurrentCity.setDST(DST);
                setCurrentCity(mCurrentCity, true);
            }
        });

        // The assert is checked only when assertions are enabled; otherwise a missing button fails
        // at the next line.
        assert gpsOkButton != null;
        gpsOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentCityByGps();
            }
        });
        initAdMob();
        initFirebase();
    }

    private void setupInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // onAdLoaded reveals the support_us view of the ads box and makes a tap on it show the
        // loaded interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialIsReady = true;
                final Handler handler = new Handler();
                // new Handler() binds to the looper of the thread that delivered onAdLoaded, and
                // the view change is queued there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAddsBox.support_us.setVisibility(View.VISIBLE);
                        mAddsBox.support_us.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mInterstitialAd.show();
                            }
                        });
                    }
                });
            }
        });
        requestNewInterstitial();
    }

    /**
     * Called once during setup and again on every onResume, so each return to the screen asks for
     * a fresh ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void initFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initAdMob() {
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
    }


    /**
     * Builds a City from the last fix and the device's default time zone, saves it and closes the
     * GPS drawer. With no fix yet, it does nothing and the drawer stays open.
     */
    private void getCurrentCityByGps() {
        if (mCurrentLocation != null) {
            gpsOkButton.setAlpha(1);

            TimeZone timeZone = TimeZone.getDefault();

            // Integer division truncates toward zero, so a 30-minute DST shift becomes 0.
            int timeZoneDST = timeZone.getDSTSavings() / (3600 * 1000);
            String cityName = mAddressOutput != null ? mAddressOutput : "N/A";

            // Raw offset in hours as a float: a +3:30 zone gives 12,600,000 / 3,600,000 = 3.5. The
            // country is left empty.
            City newCity = new City(cityName, timeZone.getRawOffset() / (3600f * 1000f),
                    "", (float) mCurrentLocation.getLatitude(), (float) mCurrentLocation.getLongitude(),
                    timeZoneDST);

            setCurrentCity(newCity, true);

            if (mAddressOutput != null) {
                mCityBox.setCurrentCityName(new City(mAddressOutput));
            }

            drawerLayout.closeDrawer(gpsDrawer);
        }
    }

    /**
     * An inner class, so it can write mAddressOutput and gpsCityName on the enclosing activity.
     * Results arrive on the Handler passed in from onCreate.
     */
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any result code updates mAddressOutput, but only a success is shown in the GPS drawer.
            mAddressOutput = resultData.getString(FetchAddressIntentService.Constants.RESULT_DATA_KEY);

            if (resultCode == FetchAddressIntentService.Constants.SUCCESS_RESULT) {
                gpsCityName.setText(mAddressOutput);
            }

        }
    }

    /**
     * Sends the receiver and the current fix to the service. The only caller is antennaClick, and
     * only once the client is connected and a fix exists.
     */
    private void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.Constants.RECEIVER, mResultReceiver);
        intent.putExtra(FetchAddressIntentService.Constants.LOCATION_DATA_EXTRA, mCurrentLocation);
        startService(intent);
    }

    /**
     * The null check keeps repeated calls from building a second client with a second set of
     * callbacks.
     */
    private void connectToGooglePlayService() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * The font path depends on the device language; see getTypeface.
     */
    private void calligraphyConfig() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getTypeface())
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Closing any drawer hides the keyboard and empties the search box. Emptying it fires
     * onTextChanged, which runs the city search again with empty text.
     */
    private void drawerListener() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                hideKeyboard();
                searchCity.setText("");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * A failure is only logged. Screen setup carries on, and openDataBase in onResume meets the
     * database in whatever state is left.
     */
    private void createTheDataBase() {
        try {
            mDataBaseHelper.createDataBase();
        } catch (IOException e) {
            Log.e(TAG, "Cannot Create DataBase", e);
        }
    }


    /**
     * Every change to the search text runs a query on the UI thread, then hands the Cursor to
     * UpdateCityList to be read off it. Any exception is printed and swallowed, leaving the list
     * as it was.
     */
    private void searchCityTextView() {
        searchCity.clearComposingText();
        searchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Search a City
                    Cursor cursor = mDataBaseHelper.selectOrSearchAllCities(searchCity.getText().toString());
                    // Display the City list
                    new UpdateCityList().execute(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Saving comes first, then the same City instance goes to the city, compass and day/night
     * boxes. DST is reduced to a flag: 0 stays 0, and any other value, such as 2, becomes 1.
     */
    public void setCurrentCity(City currentCity, boolean saveInPreferences) {
        if (saveInPreferences) {
            currentCity.saveInSharedPreferences(this);
        }

        mCurrentCity = currentCity;
        mCityBox.setCurrentCityName(currentCity);
        mCompassAndCityBox.setCurrentCity(currentCity);
        mDayAndNight.setCurrentCity(currentCity);

        if (currentCity.getDST() == 0) {
            mDayAndNight.setDST(0);
        } else {
            mDayAndNight.setDST(1);
        }
    }

    /**
     * Turns a city query Cursor into a City array off the UI thread, then rebinds the list to it
     * on the UI thread.
     */
    class UpdateCityList extends AsyncTask<Cursor, Float, City[]> {
        @Override
        protected City[] doInBackground(Cursor... cursor) {
            mCityNames.clear();

            // Columns are looked up by name, so the query must return these five column names.
            int cityName = cursor[0].getColumnIndex("city_name");
            int timeZone = cursor[0].getColumnIndex("city_timezone");
            int countryName = cursor[0].getColumnIndex("city_country_name");
            int lat = cursor[0].getColumnIndex("city_latitude");
            int lng = cursor[0].getColumnIndex("city_longitude");

            // The array is sized from the row count. For an empty cursor, moveToFirst fails,
            // isAfterLast is already true, and an empty array comes back. Three rows fill slots 0,
            // 1 and 2.
            City[] mCities = new City[cursor[0].getCount()];
            int c = 0;
            cursor[0].moveToFirst();
            while (!cursor[0].isAfterLast()) {
                String city = cursor[0].getString(cityName);
                String country = cursor[0].getString(countryName);
                float tZone = cursor[0].getFloat(timeZone);
                float latitude = cursor[0].getFloat(lat);
                float longitude = cursor[0].getFloat(lng);
                // Database rows carry no DST, so every listed city starts with DST 0.
                mCities[c] = new City(city, tZone, country, latitude, longitude, 0);
                c++;
                cursor[0].moveToNext();
            }
            // The cursor is closed here, so it must not be reused after execute().
            cursor[0].close();
            return mCities;
        }

        @Override
        protected void onPostExecute(final City[] mCities) {
            // A new adapter and a new click listener are made for each search, and the listener
            // captures this array, so positions always match the list on screen.
            CityAdapter cityListAdapter = new CityAdapter(getApplicationContext(), mCities);
            cityListView.setAdapter(cityListAdapter);
            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new City is built from the picked entry and saved as current, so the
                    // chosen city is restored on the next launch.
                    setCurrentCity(new City(mCities[position]), true);

                    drawerLayout.closeDrawer(cityListDrawer);
                    mCityBox.setCurrentCityName(mCurrentCity);
                    // Each selection sets the drawer listener anew, in place of the one before; it
                    // clears the search text and hides the keyboard when a drawer closes.
                    drawerListener();
                }
            });
            super.onPostExecute(mCities);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Nothing to hide when no view has focus
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Either fine or coarse permission is enough. Without both, the call is skipped silently. It
     * relies on mLocationRequest, which createLocationRequest sets up from onConnected.
     */
    private void startLocationUpdates() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds and first checks the device settings. Updates
     * start only on SUCCESS. RESOLUTION_REQUIRED opens the system settings dialog, and
     * SETTINGS_CHANGE_UNAVAILABLE leaves updates off.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Log.d(TAG, locationSettingsResult.getLocationSettingsStates().toString());

                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }

                        break;
                }
            }
        });
    }

    /**
     * With permission, it connects the client and opens the GPS drawer. An address lookup starts
     * only if the client is already connected and a fix exists, so on a first tap before any fix
     * none is started. Without permission on API 23 and up, it may show the rationale snackbar and
     * then asks again. Below 23, it asks nothing.
     */
    public void antennaClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient.connect();
            drawerLayout.openDrawer(gpsDrawer);
            if (mGoogleApiClient.isConnected() && (mCurrentLocation != null)) {
                startIntentService();
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar.make(myRoot, R.string.no_permission, Snackbar.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        }

        // The satellite icon pulses between 75% and full opacity: half a second each way,
        // reversing, forever, whichever branch ran above.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.75f, 1);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        satelliteImageView.startAnimation(mAlphaAnimation);
    }

    public void pinpointClick(View view) {
        drawerLayout.openDrawer(cityListDrawer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME gives a faster rate than the default, which keeps the compass needle
        // smooth.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);

        // Opens the database and refreshes the list for the text already in the search box, so a
        // filtered list survives pause and resume.
        try {
            // Open Database
            mDataBaseHelper.openDataBase();
            // Search a City
            Cursor cursor = mDataBaseHelper.selectOrSearchAllCities(searchCity.getText().toString());
            // Display the City list
            new UpdateCityList().execute(cursor);
        } catch (SQLException e) {
            Log.e(TAG, "Cannot Open DataBase", e);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient.connect();
        }

        // onPause removed the updates, so they are started again here if the client is still
        // connected. Otherwise onConnected starts them through the settings check.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }


        Log.i(TAG, "Setting screen name: Main Activity");

        // Pushes the current city into the boxes again each time the screen returns.
        setCurrentCity(mCurrentCity, false);
        requestNewInterstitial();
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);
        // Removing updates needs a connected client, hence the check.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only the buffer of the sensor that sent it; the other keeps its last
        // reading.
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }

        if (mLastMagnetometerSet && mLastAccelerometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            float azimuthInRadians = mOrientation[0];
            // getOrientation gives the azimuth in -π..π. Adding 360 and taking the remainder maps
            // it to 0..360: -π/2 gives -90 + 360 = 270, and 30° gives 390 % 360 = 30.
            float azimuthInDegrees = (float) (Math.toDegrees(azimuthInRadians) + 360) % 360;
            mCompassAndCityBox.setDegreeFromNorth(azimuthInDegrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fonts while views are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStop() {
        // The client is dropped whenever the screen stops, and onResume connects it again when
        // permission is held.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location updates start from here, through the settings check in createLocationRequest. A
        // missing Geocoder is only logged.
        createLocationRequest();

        if (mCurrentLocation != null && !Geocoder.isPresent()) {
            Log.d(TAG, "No Geocoder Available");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google API connection has been suspended");
        // Reconnects at once after a suspension; onConnected then sets up the location request
        // again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Google API connection has Failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored first, so the OK button and antennaClick can use it.
        mCurrentLocation = location;

        if (location != null) {
            gpsOkButton.setAlpha(1);
            // Shows the time zone of the current city, not one derived from the fix.
            timeZoneTextViewGpsLayout.setText(String.valueOf(mCurrentCity.getTimeZone()));
        }

        // Degrees, minutes and seconds come from repeated fractions times 60. Longitude 46.7219
        // gives 46, then 0.7219 × 60 = 43.314 gives 43, then 0.314 × 60 = 18.84 gives 18, shown as
        // 46° 43' 18". Float rounding can shift the last digit.
        float longitude = (float) location.getLongitude();
        int intLong = (int) longitude;
        int longInMunutes = (int) ((longitude % 1) * 60);
        int longInSeconds = (int) (((((longitude % 1) * 60) % 1)) * 60);

        float latitude = (float) location.getLatitude();
        int intLat = (int) latitude;
        int latInMunutes = (int) ((latitude % 1) * 60);
        int latInSeconds = (int) (((((latitude % 1) * 60) % 1)) * 60);

        // %02d pads single digits, so 5.5 gives "05° 30' 00"".
        String intLongWithZeroes = String.format("%02d", intLong);
        String longInMinituesWithZeroes = String.format("%02d", longInMunutes);
        String longInSecondsWithZeroes = String.format("%02d", longInSeconds);

        String intLatWithZeroes = String.format("%02d", intLat);
        String latInMunutesWithZeroes = String.format("%02d", latInMunutes);
        String latInSecondsWithZeroes = String.format("%02d", latInSeconds);

        gpsLongitude.setText(intLongWithZeroes + "° " + longInMinituesWithZeroes + "' " + longInSecondsWithZeroes + "\"");
        gpsLatitude.setText(intLatWithZeroes + "° " + latInMunutesWithZeroes + "' " + latInSecondsWithZeroes + "\"");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // An empty result array, which happens when the prompt is cancelled, counts as a
                // denial and shows the snackbar. Other request codes are ignored.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mGoogleApiClient.connect();
                } else {
                    Snackbar.make(myRoot, R.string.no_permission, Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the drawer at Gravity.LEFT is checked; otherwise back goes to the default handling.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    private String getTypeface() {
        // getDisplayLanguage returns the language name in the default locale, lower-cased here:
        // "English" becomes "english" and matches "en" to get Roboto. Any other language gets the
        // other font file.
        return Locale.getDefault().getDisplayLanguage().toLowerCase().startsWith("en") ? "fonts/Roboto-Medium.ttf" : "fonts/IRAN Sans.ttf";
    }

    /**
     * Set to true in onAdLoaded.
     */
    private boolean interstitialIsReady = false;
}
