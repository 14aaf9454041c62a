/*
 * Drives MainActivity under Robolectric and checks its boxes, drawers, compass, sun dial, city
 * list and GPS flow. Choreographer frames are paused and follow the clock, so every step advances
 * the main looper by hand through settle and frames. Sensors, the geocoder and location fixes are
 * fed from the test. City state persists in shared preferences between start calls, which the
 * tests use to check what is remembered. Some of the waits poll on the wall clock, because the
 * city search runs on a background thread and the compass throttles readings by real time.
 */
package com.altezo.findqibla_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.altezo.findqibla_arabic.activity.MainActivity;
import com.altezo.findqibla_arabic.boxes.AddsBox;
import com.altezo.findqibla_arabic.boxes.DateBox;
import com.altezo.findqibla_arabic.database.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.FakeGeocoder.class)
public class MainActivityTest {
    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void setUp() {
        // Frames run as the clock advances, so that the endless pulse animations do not hold the looper.
        ShadowChoreographer.setPaused(true);
        // Registering both sensors lets getDefaultSensor in headEast return them, so the activity
        // has listeners to receive the readings.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible; settle then runs
        // the tasks that this posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        settle();
    }

    /**
     * Waits until the city list shows a query's result, which is made on a background thread.
     */
    private ListView listShown(Object before) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Polls for at most 500 × 10 ms, about 5 s, until a new adapter object appears. If none
        // appears, the old list is returned and the count assertion fails.
        for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
            Thread.sleep(10);
            settle();
        }
        return list;
    }

    private ListView search(String text) throws InterruptedException {
        // The current adapter is taken before the text changes, so the wait ends on the adapter
        // for this query and not on one already shown.
        Object before = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        ((TextView) activity.findViewById(R.id.search_city)).setText(text);
        return listShown(before);
    }

    /**
     * Runs what is due, with a frame, so that a traversal's barrier lets the queue through.
     */
    private static void settle() {
        // Advances the main looper's clock by 20 ms. With the Choreographer paused, that is also
        // the only way frames are run.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cities (1) and locate (2) controls beside the city box.
     */
    private void clickControl(int index) {
        ((ViewGroup) activity.findViewById(R.id.current_city_container).getParent()).getChildAt(index).performClick();
        // Opening or closing a drawer is animated, so the click alone leaves it half open.
        frames();
    }

    /**
     * Lets the drawers' animations run: the looper in small steps, the window drawn between them.
     */
    private void frames() {
        View decor = activity.getWindow().getDecorView();
        // The drawing needs a bitmap the size of the window, so this runs only after setup has
        // laid the window out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 20 ms give 1.2 s of clock. Each draw lets DrawerLayout continue its slide in
        // computeScroll, which runs during drawing.
        for (int i = 0; i < 60; i++) {
            settle();
            decor.draw(canvas);
        }
    }

    /**
     * Sends a level reading and a magnetic field whose north lies on the device's -x axis: a heading of 90°.
     */
    private void headEast() throws InterruptedException {
        // The compass takes at most one heading per 750 ms of the wall clock.
        Thread.sleep(800);
        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Gravity along +z reads as a device lying flat, face up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        // The horizontal field points along -x, so north is on the device's left and its top (+y)
        // faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{-20, 0, -40}).build());
    }

    /**
     * The angle that a view's rotation ends at.
     */
    private float endAngle(int id) {
        View view = activity.findViewById(id);
        Animation animation = view.getAnimation();
        // The view's real size is passed, since a rotation about its centre depends on it.
        animation.initialize(view.getWidth(), view.getHeight(), 0, 0);
        Transformation t = new Transformation();
        // The first call fixes the animation's start time at 0, and the call at 10 s then yields
        // the end state of any animation shorter than that.
        animation.getTransformation(0, t);
        animation.getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a pure rotation the matrix holds sin θ in MSKEW_Y and cos θ in MSCALE_X. For
        // example, sin -1 and cos 0 give -90°.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void startShowsTheBoxesForLondonThenTheAdBox() {
        start();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.my_root);
        assertEquals("City: London", text(R.id.city_text_view));
        assertTrue(root.getChildAt(0) instanceof DateBox);
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(new Date()), text(R.id.gregorianDate));
        assertTrue(text(R.id.day_length).matches("Day Length: \\d\\d \\d\\d'"));
        City city = City.getFromSharedPreferences(activity);
        assertEquals(51.5074f, city.getLat(), 0);
        assertEquals(-0.1278f, city.getLng(), 0);
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/Roboto-Medium.ttf"),
                ((TextView) activity.findViewById(R.id.ok_button_gps_layout)).getTypeface());
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/Roboto-Medium.ttf"),
                ((TextView) activity.findViewById(R.id.city_text_view)).getTypeface());

        // At 4.9 s the root still holds its three boxes. The next 0.1 s, reaching 5 s, puts an
        // AddsBox first.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(3, root.getChildCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(root.getChildAt(0) instanceof AddsBox);
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void datesSwitchBetweenNamesAndNumbers() {
        start();
        String hijri = text(R.id.hijriDate);
        String solar = text(R.id.hejriSolarDate);
        String[] hijriMonths = activity.getResources().getStringArray(R.array.hijri_months);
        String[] solarMonths = activity.getResources().getStringArray(R.array.solar_months);
        // Clicking switches both Hijri dates to "year / month / day" numbers. The named form they
        // had is "day month year", with the month name taken from the number minus 1.
        activity.findViewById(R.id.date_box_layout).performClick();
        String[] hijriNumbers = text(R.id.hijriDate).split(" / ");
        String[] solarNumbers = text(R.id.hejriSolarDate).split(" / ");
        assertEquals(hijriNumbers[2] + " " + hijriMonths[Integer.parseInt(hijriNumbers[1]) - 1] + " " + hijriNumbers[0], hijri);
        assertEquals(solarNumbers[2] + " " + solarMonths[Integer.parseInt(solarNumbers[1]) - 1] + " " + solarNumbers[0], solar);
        assertEquals(new SimpleDateFormat("M / d / yyyy", Locale.ENGLISH).format(new Date()), text(R.id.gregorianDate));
        activity.findViewById(R.id.date_box_layout).performClick();
        // A second click restores the named form.
        assertEquals(hijri, text(R.id.hijriDate));
    }

    @Test
    public void compassTurnsToTheHeadingAndShowsTheQibla() throws InterruptedException {
        start();
        headEast();
        // With a heading of 90°, the compass face turns back by -90° and the qibla pointer ends
        // near 119°. The label shows the whole degrees of that bearing from north.
        assertEquals("118° from north", text(R.id.qeble_from_north_text_view));
        assertEquals(-90, endAngle(R.id.compass_layout), 0.5);
        assertEquals(118.99, endAngle(R.id.qeble_image_view), 0.01);
        activity.findViewById(R.id.parent_compass_layout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.expandableLayout).getVisibility());
        activity.findViewById(R.id.parent_compass_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandableLayout).getVisibility());
    }

    @Test
    public void dayAndNightShowsLengthsAndTheDstBoxIsSaved() {
        start();
        // Keeping only digits and spaces turns "Day Length: 08 05'" into "08 05", which gives 8 ×
        // 60 + 5 = 485 minutes.
        String[] day = text(R.id.day_length).replaceAll("[^0-9 ]", "").trim().split(" +");
        String[] fasting = text(R.id.fasting_length).replaceAll("[^0-9 ]", "").trim().split(" +");
        int dayMinutes = Integer.parseInt(day[0]) * 60 + Integer.parseInt(day[1]);
        int fastingMinutes = Integer.parseInt(fasting[0]) * 60 + Integer.parseInt(fasting[1]);
        // London, from sunrise or imsak to the Sun at 2° below the horizon, any day of the year.
        assertTrue(dayMinutes > 7 * 60 + 50 && dayMinutes < 17 * 60);
        assertTrue(fastingMinutes - dayMinutes > 80 && fastingMinutes - dayMinutes < 300);
        assertNotNull(activity.findViewById(R.id.sun).getAnimation());

        activity.findViewById(R.id.dst_checkbox).performClick();
        // The click is stored at once, which is why a later start reads the saved DST.
        assertEquals(1, City.getFromSharedPreferences(activity).getDST());
        activity.findViewById(R.id.parent_day_and_night_layout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.expandableLayout_day_and_night).getVisibility());
    }

    private static double logged(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // The newest entry for the tag is used, so the value comes from the activity's latest
        // update.
        return Double.parseDouble(items.get(items.size() - 1).msg);
    }

    /**
     * The city's clock, as the day-and-night box last logged it, less the hours since the epoch and the city's offset.
     */
    private static double cityClockOff(long now, double offset) {
        // IEEEremainder wraps into [-12, 12], so a difference of exactly 24 hours reads as 0.
        return Math.IEEEremainder(logged("Current Time") - now / 3600000.0 - offset, 24);
    }

    @Test
    public void sunIsPlacedByTheCityClockWithItsDst() {
        TimeZone device = TimeZone.getDefault();
        // A city at 60° N where it is about midnight, on the whole-hour zone nearest its longitude; the device's
        // clock, 12 hours off, shows about noon.
        long now = System.currentTimeMillis();
        // now % 86400000 / 240000 is the UT time of day in degrees, at 4 minutes per degree. For
        // example, 06:00 UT gives 90, (90 + 180) % 360 = 270, and lng = 180 - 270 = -90, where
        // local mean time is midnight.
        float lng = (float) (180 - (now % 86400000L / 240000.0 + 180) % 360);
        int zone = Math.round(lng / 15);
        // For that example, zone is -6, so the device gets UTC+6, which reads 12:00 when it is
        // 06:00 UT.
        TimeZone.setDefault(new SimpleTimeZone((zone < 0 ? zone + 12 : zone - 12) * 3600000, "Noon"));
        // Saved before start(), so the activity opens on this city rather than on London.
        new City("North", zone, 60, lng, 0).saveInSharedPreferences(RuntimeEnvironment.getApplication());
        start();
        // The city clock equals UT plus the city's zone; the device's own offset plays no part.
        assertEquals(0, cityClockOff(now, zone), 0.05);
        // Hours from maghrib to the next sunrise. For example, a maghrib at 18 and a sunrise at 6
        // give 12 hours of night.
        double night = 24 - logged("Maghreb") + logged("toloo");
        double sinceMaghreb = (logged("Current Time") - logged("Maghreb") + 24) % 24;
        // At night the sun runs on from -90° at maghreb to -270° at sunrise.
        assertEquals(0, Math.IEEEremainder(endAngle(R.id.sun) + 90 + 180 * sinceMaghreb / night, 360), 0.5);

        activity.findViewById(R.id.dst_checkbox).performClick();
        // Checking DST moves the city clock one hour ahead.
        assertEquals(0, cityClockOff(now, zone + 1), 0.05);
        // A device clock on summer time gives the same city clock.
        TimeZone summer = TimeZone.getTimeZone("Australia/Sydney");
        // Sydney is used when it is on summer time now, otherwise London.
        TimeZone.setDefault(summer.inDaylightTime(new Date()) ? summer : TimeZone.getTimeZone("Europe/London"));
        start();
        // The new activity reads the saved DST again, and the device's summer offset does not add
        // a further hour.
        assertEquals(0, cityClockOff(now, zone + 1), 0.05);
        // Restores the device zone for the tests that follow.
        TimeZone.setDefault(device);
    }

    @Test
    public void pickingACityFromTheListMakesItCurrentAndRemembered() throws InterruptedException {
        start();
        String londonFasting = text(R.id.fasting_length);
        clickControl(1);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // listShown(null) waits for the first adapter, which is the unfiltered list of 57 cities.
        assertEquals(57, listShown(null).getAdapter().getCount());
        assertEquals(0, search("zzz").getAdapter().getCount());
        ListView list = search("teh");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Iran", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // The click closes the drawer, clears the search box and makes the city current, as the
        // following checks show.
        list.performItemClick(row, 0, 0);
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("", text(R.id.search_city));
        assertEquals("City: Tehran", text(R.id.city_text_view));
        assertNotEquals(londonFasting, text(R.id.fasting_length));
        headEast();
        // The bearing now comes from Tehran's coordinates, so it differs from London's 118°.
        assertEquals("218° from north", text(R.id.qeble_from_north_text_view));
        assertEquals("Tehran", City.getFromSharedPreferences(activity).getCityName());

        // A fresh activity reads the city back from shared preferences.
        start();
        assertEquals("City: Tehran", text(R.id.city_text_view));
    }

    @Test
    public void gpsFixBecomesTheCurrentCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Geocoder lookups during this test return this one address.
        FetchAddressIntentServiceTest.FakeGeocoder.addresses = Collections.singletonList(FetchAddressIntentServiceTest.address("Mecca, Saudi Arabia"));
        start();
        clickControl(2);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.findViewById(R.id.ok_button_gps_layout).performClick();
        // Pressing OK before any fix arrives leaves the current city unchanged.
        assertEquals("City: London", text(R.id.city_text_view));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        fix.setTime(System.currentTimeMillis());
        // An elapsed-realtime stamp and a small accuracy give the fix the look of a current,
        // precise reading.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle();
        // 21.4225° is 21° 25.35', so the whole minutes are 25; the seconds part is not checked.
        assertTrue(text(R.id.gps_latitude).startsWith("21° 25' "));
        assertTrue(text(R.id.gps_longitude).startsWith("39° 49' "));
        assertEquals("0.0", text(R.id.time_zone_text_view_gps_layout));

        clickControl(2);
        // The second press of locate starts the address service. The test runs that intent itself,
        // since Robolectric does not run started services.
        Intent lookup = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(FetchAddressIntentService.class).create().get().onHandleIntent(lookup);
        settle();
        assertEquals("Mecca, Saudi Arabia", text(R.id.gps_city_name));

        activity.findViewById(R.id.ok_button_gps_layout).performClick();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("City: Mecca, Saudi Arabia", text(R.id.city_text_view));
        City saved = City.getFromSharedPreferences(activity);
        // The saved zone is the device's raw offset in hours, not a value derived from the fix's
        // longitude.
        assertEquals(Arrays.asList("Mecca, Saudi Arabia", 21.4225f, 39.8262f, TimeZone.getDefault().getRawOffset() / 3600000f),
                Arrays.asList(saved.getCityName(), saved.getLat(), saved.getLng(), saved.getTimeZone()));
    }

    @Test
    public void refusedPermissionShowsSnackbarAndLocateAsksAgain() {
        start();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 2 with a denial is what the activity treats as a refused location
        // permission.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        // The message is found by searching the window's views for its text.
        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.no_permission)));

        Object launchRequest = shadowOf(activity).getLastRequestedPermission();
        clickControl(2);
        // A different request object shows that locate asked for permission again instead of
        // opening the GPS drawer.
        assertNotSame(launchRequest, shadowOf(activity).getLastRequestedPermission());
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void supportUsShowsOnceTheInterstitialLoadsAndShowsIt() {
        start();
        // The interstitial is ready after 5 s, at which point the support button becomes visible.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View supportUs = activity.findViewById(R.id.support_us);
        assertEquals(View.VISIBLE, supportUs.getVisibility());
        supportUs.performClick();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("shown"));
    }

    @Test
    public void backClosesTheCityDrawerElseLeaves() {
        start();
        clickControl(1);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the city drawer open, back only closes it, and the second press finishes the
        // activity.
        activity.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
