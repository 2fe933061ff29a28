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
     * Read in onCreate from the fragment's arguments, so each instance keeps its own path, also
     * when it is recreated.
     */
    private String gifPath;
    private Bitmap snapshot;
    private View container;

    /**
     * Creates a new instance; the given path of the GIF to show is kept in its arguments.
     */
    public static GifPreviewFragment newInstance(String path) {
        GifPreviewFragment fragment = new GifPreviewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);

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
        gifPath = getArguments().getString("path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        GifImageView imageView = rootView.findViewById(R.id.image_content);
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

    public void takeSnapshot() {
        // Renders the container view into a bitmap on the UI thread, which owns the view. Before
        // the view exists, or while it has no size, there is nothing to render.
        if (container == null) return;
        container.post(new Runnable() {
            @Override
            public void run() {
                if (container.getWidth() == 0 || container.getHeight() == 0) return;
                Bitmap b = Bitmap.createBitmap(container.getWidth(),
                        container.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                container.draw(c);
                // Replaces any earlier snapshot. Nothing here recycles the previous bitmap.
                snapshot = b;
            }
        });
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
