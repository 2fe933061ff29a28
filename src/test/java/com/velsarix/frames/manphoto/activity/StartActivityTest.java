/*
 * Checks three exits from StartActivity: a gallery pick, a camera capture and a back press. Each
 * test builds a fresh activity, reads the intent it started from the ShadowActivity queue and
 * answers it with receiveResult, which delivers the result to the activity. Gallery must open
 * MainGifActivity with isfrom 1, manual crop and a copy of the picked photo in the image input
 * folder; camera with the shape crop chosen must open it without either and with an existing file;
 * back must start ExitActivity and finish only on its OK result.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.exitpage.ExitActivity;
import com.velsarix.frames.manphoto.storage.ImageInputDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void galleryOpensEditorWithCopiedPhotoAndFreeHandCrop() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        start.findViewById(R.id.gallery).performClick();
        // getNextStartedActivityForResult returns the intent with its request code, and passing
        // that same intent to receiveResult lets the shadow match the request.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content Uri serves three bytes, so a copy length of 3 shows the whole stream was
        // copied.
        shadowOf(start.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainGifActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("isfrom", 0));
        assertTrue(editor.getBooleanExtra("manualacrop", false));
        File copy = new File(editor.getStringExtra("path"));
        // The copy must sit directly in the image input folder, not merely under it.
        assertEquals(new File(ImageInputDir.getImageInputPath()), copy.getParentFile());
        assertEquals(3, copy.length());
    }

    @Test
    public void cameraOpensEditorWithTakenPhotoAndShapeCrop() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        ((RadioButton) start.findViewById(R.id.shape_crop)).setChecked(true);
        start.findViewById(R.id.camera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT) instanceof Uri);

        // No camera app runs, so the test writes camera.jpg in the input folder before answering
        // the capture request.
        File taken = new File(ImageInputDir.getImageInputPath(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainGifActivity.class.getName(), editor.getComponent().getClassName());
        // The default of 1 makes a missing "isfrom" extra fail this check.
        assertFalse(editor.getIntExtra("isfrom", 1) == 1);
        assertFalse(editor.getBooleanExtra("manualacrop", true));
        assertTrue(new File(editor.getStringExtra("path")).isFile());
    }

    @Test
    public void backThenExitFinishesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        start.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        // The app is not finishing while the exit screen is open; finishing follows only its OK
        // result.
        assertFalse(start.isFinishing());
        shadow.receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }
}
