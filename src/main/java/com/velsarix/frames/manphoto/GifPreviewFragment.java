package com.velsarix.frames.manphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPreviewFragment extends Fragment {
    /**
     * Static, so the latest newInstance call sets the path for every instance. It is not stored in
     * fragment arguments.
     */
    private static String gifPath;
    private Bitmap snapshot;
    private View container;

    /**
     * Creates a new instance; the given path of the GIF to show is kept in a static field.
     */
    public static GifPreviewFragment newInstance(String path) {
        GifPreviewFragment fragment = new GifPreviewFragment();
        gifPath = path;

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        GifImageView imageView = (GifImageView) rootView.findViewById(R.id.image_content);
        try {
            // If the file cannot be opened, the IOException is logged and the image view stays
            // empty.
            GifDrawable gifFromFile = new GifDrawable(gifPath);
            gifFromFile.setLoopCount(0);
            imageView.setImageDrawable(gifFromFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void a() {
        // Renders the container view into a bitmap on a background thread.
        (new Thread(){
            @Override
            public void run() {
                // Needs the container laid out. A width or height of 0 makes createBitmap throw
                // IllegalArgumentException.
                Bitmap b = Bitmap.createBitmap(container.getWidth(),
                        container.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                container.draw(c);
                // Replaces any earlier snapshot. Nothing here recycles the previous bitmap.
                snapshot = b;
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
