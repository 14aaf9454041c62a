/*
 * Holds a place's name, country, coordinates, time-zone offset and DST value, and stores part of
 * it in one private SharedPreferences file. saveInSharedPreferences writes the name, latitude,
 * longitude, time zone and DST under the key constants. getFromSharedPreferences reads the same
 * keys back through the five-argument constructor. The country name is never saved, so a city read
 * back has a null country. The name-only and name-plus-coordinates constructors leave the time
 * zone and DST at 0 and the country null.
 */
package com.altezo.findqibla_arabic.database;

import android.content.Context;
import android.content.SharedPreferences;

public class City {

    /**
     * Both save and read use this one file name, so they see the same entries. The name and
     * coordinate keys are public, so other classes can read those entries by key; the time zone
     * and DST keys are private.
     */
    private static final String PREFS_FILE = "com.altezo.findqibla_arabic.preferences";
    public static final String KEY_CITY_NAME = "key_city_name";
    private static final String KEY_TIMEZONE = "key_time_zone";
    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_LONGITUDE = "key_longitude";
    private static final String KEY_DST = "key_dst";

    private String mCityName;
    private float mTimeZone;
    private String mCountryName;
    private float mLat;
    private float mLng;
    private int mDST;

    public City(String cityName) {
        this.mCityName = cityName;
    }

    public City(String cityName, float mTimeZone, String countryName, float mLat, float mLng, int DST) {
        this.mCityName = cityName;
        this.mTimeZone = mTimeZone;
        this.mCountryName = countryName;
        this.mLat = mLat;
        this.mLng = mLng;
        this.mDST = DST;
    }

    /**
     * Copies each field through the getters; a null argument throws NullPointerException.
     */
    public City(City mCity) {
        this.mCityName = mCity.getCityName();
        this.mTimeZone = mCity.getTimeZone();
        this.mCountryName = mCity.getCountryName();
        this.mLat = mCity.getLat();
        this.mLng = mCity.getLng();
        this.mDST = mCity.getDST();

    }


    public City(String mCityName, float mLat, float mLng) {
        this.mCityName = mCityName;

        this.mLat = mLat;
        this.mLng = mLng;
    }

    public City(String mCityName, float mTZone, float mLat, float mLng, int mDST) {
        this.mCityName = mCityName;
        this.mLat = mLat;
        this.mLng = mLng;
        this.mTimeZone = mTZone;
        this.mDST = mDST;
    }

    public void saveInSharedPreferences(Context context) {

        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(KEY_CITY_NAME, getCityName());
        mEditor.putFloat(KEY_LATITUDE, getLat());
        mEditor.putFloat(KEY_LONGITUDE, getLng());
        mEditor.putFloat(KEY_TIMEZONE, getTimeZone());
        mEditor.putInt(KEY_DST, getDST());


        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this in the same process already sees the new values.
        mEditor.apply();
    }

    /**
     * With nothing saved yet, this yields London (latitude 51.5074, longitude -0.1278) with time
     * zone 0 and DST 0.
     */
    public static City getFromSharedPreferences(Context context) {

        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // The arguments follow the constructor's order (name, time zone, latitude, longitude,
        // DST), not the order used when saving.
        return new City(mSharedPreferences.getString(KEY_CITY_NAME, "London"),
                mSharedPreferences.getFloat(KEY_TIMEZONE, 0),
                mSharedPreferences.getFloat(KEY_LATITUDE, 51.5074f),
                mSharedPreferences.getFloat(KEY_LONGITUDE, -0.1278f),
                mSharedPreferences.getInt(KEY_DST, 0)
        );
    }


    public String getCityName() {
        return mCityName;
    }

    public float getTimeZone() {
        return mTimeZone;
    }

    public float getLat() {
        return mLat;
    }

    public float getLng() {
        return mLng;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public int getDST() {
        return mDST;
    }

    /**
     * DST is the only field with a setter; the new value is not stored until
     * saveInSharedPreferences runs again.
     */
    public void setDST(int dst) {
        mDST = dst;
    }
}
