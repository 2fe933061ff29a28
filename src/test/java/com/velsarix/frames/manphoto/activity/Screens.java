package com.velsarix.frames.manphoto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: made photos, the editor opened as the start screen opens it, and time let pass.
 */
public class Screens {

    /**
     * Writes a photo of the given size, left half red and right half blue.
     */
    public static File photo(File dir, String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    public static ActivityController<MainGifActivity> editor(File photo, int isFrom, boolean manualCrop) {
        Intent intent = new Intent()
                .putExtra("isfrom", isFrom)
                .putExtra("path", photo.getAbsolutePath())
                .putExtra("manualacrop", manualCrop);
        ActivityController<MainGifActivity> controller = Robolectric.buildActivity(MainGifActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    /**
     * Lets the given time pass on the main thread.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits up to the given time for work on other threads, running what they post to the main
     * thread, until done holds.
     */
    public static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /**
     * Runs every view animation under the given view to its end, as frames drawn over time would.
     */
    public static void runAnimations(View view) {
        Animation animation = view.getAnimation();
        for (long time = SystemClock.uptimeMillis(); animation != null && !animation.hasEnded(); time += 500) {
            animation.getTransformation(time, new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                runAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Clicks a tool button and lets its animation and the delayed action run.
     */
    public static void tool(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runAnimations(activity.getWindow().getDecorView());
        idle(1100);
    }
}
