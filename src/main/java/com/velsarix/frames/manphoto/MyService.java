/*
 * A live wallpaper that plays a chosen frame animation with a background photo painted over it.
 * The engine decodes the frame set picked by the selected-GIF preference into half-size bitmaps. A
 * Handler message 0 then drives a loop: each tick fills black, draws the current frame stretched
 * to the surface, draws the AppConfig background bitmap to the same rectangle, posts the canvas
 * and schedules the next tick 150 ms later. Becoming visible or a new surface restarts the loop,
 * while hiding or surface loss stops it. A preference change reloads the frames, and the service
 * recycles the shared background bitmap when it is destroyed.
 */
package com.velsarix.frames.manphoto;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.velsarix.frames.manphoto.activity.SettingsActivity;

import java.util.ArrayList;

public class MyService extends WallpaperService {
    /**
     * The engine most recently returned by onCreateEngine; cleared in onDestroy.
     */
    private PhotoEngine engine;

    /**
     * Drawable ids of one animation in play order. loadFrames maps preference 0 to this set
     * through preference 11 to frameSet12. Sets differ in length (8, 6 or 5), and frameCount is
     * taken from the chosen array.
     */
    public int[] frameSet1 = {
            R.drawable.gif1_1,
            R.drawable.gif1_2,
            R.drawable.gif1_3,
            R.drawable.gif1_4,
            R.drawable.gif1_5,
            R.drawable.gif1_6,
            R.drawable.gif1_7,
            R.drawable.gif1_8
    };

    public int[] frameSet2 = {
            R.drawable.gif2_1,
            R.drawable.gif2_2,
            R.drawable.gif2_3,
            R.drawable.gif2_4,
            R.drawable.gif2_5,
            R.drawable.gif2_6,
            R.drawable.gif2_7,
            R.drawable.gif2_8
    };

    public int[] frameSet3 = {
            R.drawable.gif3_1,
            R.drawable.gif3_2,
            R.drawable.gif3_3,
            R.drawable.gif3_4,
            R.drawable.gif3_5,
            R.drawable.gif3_6,
            R.drawable.gif3_7,
            R.drawable.gif3_8
    };

    public int[] frameSet4 = {
            R.drawable.gif4_1,
            R.drawable.gif4_2,
            R.drawable.gif4_3,
            R.drawable.gif4_4,
            R.drawable.gif4_5,
            R.drawable.gif4_6,
            R.drawable.gif4_7,
            R.drawable.gif4_8
    };

    public int[] frameSet5 = {
            R.drawable.gif5_1,
            R.drawable.gif5_2,
            R.drawable.gif5_3,
            R.drawable.gif5_4,
            R.drawable.gif5_5,
            R.drawable.gif5_6,
    };
    public int[] frameSet6 = {
            R.drawable.gif6_1,
            R.drawable.gif6_2,
            R.drawable.gif6_3,
            R.drawable.gif6_4,
            R.drawable.gif6_5,
            R.drawable.gif6_6,
            R.drawable.gif6_7,
            R.drawable.gif6_8,
    };
    public int[] frameSet7 = {
            R.drawable.gif7_1,
            R.drawable.gif7_2,
            R.drawable.gif7_3,
            R.drawable.gif7_4,
            R.drawable.gif7_5,
            R.drawable.gif7_6,
            R.drawable.gif7_7,
            R.drawable.gif7_8,
    };
    public int[] frameSet8 = {
            R.drawable.gif8_1,
            R.drawable.gif8_2,
            R.drawable.gif8_3,
            R.drawable.gif8_4,
            R.drawable.gif8_5,
            R.drawable.gif8_6,
            R.drawable.gif8_7,
            R.drawable.gif8_8,
    };
    public int[] frameSet9 = {
            R.drawable.gif9_1,
            R.drawable.gif9_2,
            R.drawable.gif9_3,
            R.drawable.gif9_4,
            R.drawable.gif9_5,
            R.drawable.gif9_6,
            R.drawable.gif9_7,
            R.drawable.gif9_8,
    };
    public int[] frameSet10 = {
            R.drawable.gif10_1,
            R.drawable.gif10_2,
            R.drawable.gif10_3,
            R.drawable.gif10_4,
            R.drawable.gif10_5,
            R.drawable.gif10_6,
            R.drawable.gif10_7,
            R.drawable.gif10_8,
    };
    public int[] frameSet11 = {
            R.drawable.gif11_1,
            R.drawable.gif11_2,
            R.drawable.gif11_3,
            R.drawable.gif11_4,
            R.drawable.gif11_5,

    };
    public int[] frameSet12 = {
            R.drawable.gif12_1,
            R.drawable.gif12_2,
            R.drawable.gif12_3,
            R.drawable.gif12_4,
            R.drawable.gif12_5,

    };

    /**
     * Lives on the service rather than the engine, so every engine this service creates shares one
     * index. drawFrame wraps it to 0 at frameCount.
     */
    public int currentFrame = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new PhotoEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        engine=null;
        if (AppConfig.backgroundBitmap != null) {
            AppConfig.backgroundBitmap.recycle();
            AppConfig.backgroundBitmap = null;
        }
        super.onDestroy();
    }

    private class PhotoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        ArrayList<Bitmap> frameBitmaps;
        /**
         * Delay in milliseconds between frames, roughly 6.7 frames per second.
         */
        private int frameDelay = 150;
        private Paint paint;
        private SharedPreferences prefs;
        private boolean visible = true;
        /**
         * Source rectangle taken from the first decoded frame and applied to every frame in
         * drawFrame.
         */
        private Rect srcRect;
        /**
         * Set to the full canvas in drawFrame and reused by drawBackground, so the background must
         * be drawn after the frame.
         */
        private Rect dstRect;
        private int frameCount;
        private String imagePath;
        /**
         * Full bounds of the background bitmap, so the whole photo is scaled onto the surface.
         */
        private Rect imageRect;

        PhotoEngine() {
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // These objects must exist before loadFrames, which adds bitmaps to frameBitmaps and
            // writes srcRect.
            frameBitmaps = new ArrayList<>();
            srcRect = new Rect();
            imageRect = new Rect();
            dstRect = new Rect();
            prefs = PreferenceManager.getDefaultSharedPreferences(MyService.this);
            // Registering routes selection changes to onSharedPreferenceChanged; the listener is
            // removed in the engine's onDestroy.
            prefs.registerOnSharedPreferenceChangeListener(this);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            imagePath = prefs.getString("bgImagePref", null);
            setTouchEventsEnabled(true);
            // A missing selection reads as 0, which picks frameSet1.
            loadFrames(prefs.getInt(SettingsActivity.KEY_SELECTED_GIF, 0));
            imagePath = prefs.getString("bgImagePref", null);
            if (imagePath != null) {
                try {
                    // decodeFile returns null when the file cannot be decoded. The null check
                    // below handles that case with a toast instead of setting imageRect.
                    AppConfig.backgroundBitmap = BitmapFactory.decodeFile(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConfig.backgroundBitmap != null) {
                    imageRect.set(0, 0, AppConfig.backgroundBitmap.getWidth(), AppConfig.backgroundBitmap.getHeight());
                } else {
                    Toast.makeText(getApplicationContext(), "image Path not Available", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            // Becoming visible restarts the loop, replacing any pending draw so that only one loop
            // runs. Hiding removes the pending message so no further draws are scheduled.
            if (visible) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            } else {
                handler.removeMessages(0);
                System.gc();
            }
        }

        @Override
        public void onDestroy() {
            // Removing the pending message first means no scheduled draw runs after the frame list
            // is cleared and set to null below.
            handler.removeMessages(0);
            PreferenceManager.getDefaultSharedPreferences(MyService.this).unregisterOnSharedPreferenceChangeListener(this);
            frameBitmaps.clear();
            frameBitmaps = null;
            System.gc();
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int f, int w, int h) {
            super.onSurfaceChanged(surfaceHolder, f, w, h);
            System.gc();
        }

        /**
         * Handles only message 0, and each message draws one frame. drawNextFrame queues the next
         * message after a successful post, so the loop is a chain of delayed messages that stops
         * when one is not re-sent.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            drawNextFrame();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // Locks and posts a canvas once. The draw loop starts here only if the lock succeeded,
            // replacing any pending draw.
            super.onSurfaceCreated(holder);
            System.gc();
            Canvas c = null;
            try {
                try {
                    // lockCanvas may return null or throw before the surface is ready. In either
                    // case c stays null and the loop is not started here.
                    c = holder.lockCanvas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally
            {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Stops the chain so no draw tries to lock a surface that no longer exists.
            handler.removeMessages(0);
            super.onSurfaceDestroyed(holder);
            System.gc();

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the selected-GIF key triggers work. The background image path is read only in
            // onCreate.
            if(key.equals(SettingsActivity.KEY_SELECTED_GIF)) {
                loadFrames(prefs.getInt(SettingsActivity.KEY_SELECTED_GIF, 0));
            }
        }

        void drawNextFrame() {

            // Returning without queuing a message stops the loop while hidden.
            // onVisibilityChanged(true) starts it again.
            if(!visible){
                System.gc();
                return;
            }
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        // The black fill clears the previous frame. The background is painted
                        // last, so its opaque parts cover the frame.
                        c.drawColor(Color.BLACK);
                        drawFrame(c);
                        drawBackground(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                        // The next tick is queued only after a successful post. If the lock
                        // returned null, the chain ends until a visibility or surface callback
                        // restarts it.
                        handler.sendEmptyMessageDelayed(0, frameDelay);
                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void drawFrame(Canvas canvas) {
            // Also resets the index after switching to a shorter set. For example, index 7 after
            // loading frameSet5 (6 frames) becomes 0.
            if(currentFrame >= frameCount){
                currentFrame = 0;
            }
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // srcRect is the first frame's size. Passing a null paint draws without the engine's
            // filtering paint.
            canvas.drawBitmap(frameBitmaps.get(currentFrame), srcRect,dstRect, null);
            currentFrame++;
        }

        private void loadFrames(int pref) {
            // frameBitmaps is null after the engine's onDestroy; otherwise the previous set's
            // bitmaps are dropped before decoding the new ones.
            if(frameBitmaps != null) {
                try {
                    frameBitmaps.clear();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // frameSet1 is kept for any preference value outside 0–11.
            int selectedFrameSet[] = frameSet1;
            if(pref == 0){
                selectedFrameSet = frameSet1;
            }else if(pref == 1){
                selectedFrameSet = frameSet2;
            }else if(pref == 2){
                selectedFrameSet = frameSet3;
            }else if(pref == 3){
                selectedFrameSet = frameSet4;
            }else if(pref == 4){
                selectedFrameSet = frameSet5;
            }else if(pref == 5){
                selectedFrameSet = frameSet6;
            }else if(pref == 6){
                selectedFrameSet = frameSet7;
            }else if(pref == 7){
                selectedFrameSet = frameSet8;
            }
            else if(pref == 8){
                selectedFrameSet = frameSet9;
            }
            else if(pref == 9){
                selectedFrameSet = frameSet10;
            }
            else if(pref == 10){
                selectedFrameSet = frameSet11;
            }
            else if(pref == 11){
                selectedFrameSet = frameSet12;
            }

            frameCount = selectedFrameSet.length;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, a quarter of the pixels.
            // For example, a 1080x1920 drawable loads as 540x960.
            o.inSampleSize = 2;
            boolean getRect = false;
            for (int i = 0; i < frameCount; i++) {
                try
                {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), selectedFrameSet[i], o);
                    if(!getRect){
                        // getRect ensures only the first successfully decoded frame sets srcRect.
                        srcRect.set(0, 0,bmp.getWidth(), bmp.getHeight());
                        getRect = true;
                    }
                    frameBitmaps.add(bmp);
                }catch(Exception e){
                    // A failed decode is printed, and the loop continues with the next id.
                    e.printStackTrace();
                }
            }

        }

        private void drawBackground(Canvas c) {
            // Null when no path was saved, decoding failed, or the service has already recycled
            // and cleared it.
            if (AppConfig.backgroundBitmap != null) {
                c.drawBitmap(AppConfig.backgroundBitmap, imageRect, dstRect, paint);
            }
        }

    }
}
