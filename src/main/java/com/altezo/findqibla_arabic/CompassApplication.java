/*
 * Declares the app's Application class, adding nothing to Android's default behaviour.
 */
package com.altezo.findqibla_arabic;

import android.app.Application;

public class CompassApplication extends Application {
}
