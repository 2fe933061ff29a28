/*
 * Copies a gallery pick to gallery.jpg, or has the camera write camera.jpg, in ImageInputDir's
 * folder. It then starts MainGifActivity with the file's path, a source code (1 for gallery, 2 for
 * camera) and whether the free-hand radio button is checked. Results come back through
 * onActivityResult, told apart by the three request codes. Back opens ExitActivity, and only a
 * RESULT_OK from it closes this screen. cameraFile is the state shared between the camera click
 * and its result.
 */
package com.velsarix.frames.manphoto.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.exitpage.ExitActivity;
import com.velsarix.frames.manphoto.storage.ImageInputDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: takes a photo from the gallery or the camera into the image input folder and
 * opens the editor on it with the chosen crop.
 */
public class StartActivity extends Activity {

    /**
     * Request codes that onActivityResult uses to tell the three started activities apart.
     */
    static final int REQUEST_GALLERY = 1;
    static final int REQUEST_CAMERA = 2;
    static final int REQUEST_EXIT = 3;

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The permission is only requested; onCreate does not wait for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is fixed, so each capture replaces the previous one; the field keeps
                // the file for onActivityResult.
                cameraFile = new File(ImageInputDir.getImageInputPath(), "camera.jpg");
                Uri uri = FileProvider.getUriForFile(StartActivity.this, getPackageName() + ".fileprovider", cameraFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera app writes straight into the content URI, so it needs write
                // permission on it.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any of the three requests does nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_EXIT) {
            finish();
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            File picked = new File(ImageInputDir.getImageInputPath(), "gallery.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(picked)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                Toast.makeText(this, "Image not available", Toast.LENGTH_SHORT).show();
                return;
            }
            openEditor(1, picked);
        } else if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
            openEditor(2, cameraFile);
        }
    }

    private void openEditor(int isFrom, File photo) {
        Intent intent = new Intent(this, MainGifActivity.class);
        intent.putExtra("isfrom", isFrom);
        intent.putExtra("path", photo.getAbsolutePath());
        // The crop mode is read when the photo comes back, not when the source button was tapped.
        intent.putExtra("manualacrop", ((RadioButton) findViewById(R.id.free_hand)).isChecked());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }
}
