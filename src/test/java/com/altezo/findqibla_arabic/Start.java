package com.altezo.findqibla_arabic;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altezo.findqibla_arabic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android's launcher does, lets the ad box arrive, saves the screen to
 * target/screen.png and prints the texts on it. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        // Frames run as the clock advances, a frame at a time, so that the endless pulse animation
        // does not hold the looper.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // Seven seconds of frames, each drawn, as a window's are.
        for (int frame = 0; frame < 440; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
        System.out.println("Screen saved to target/screen.png");
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
