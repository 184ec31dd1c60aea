package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.AppParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/*
 * Crops a picked photo to a square. The caller starts it for result with the image Uri in the
 * CROPPER_IMAGE extra; it opens android-crop's crop screen on that image, writing the crop to a new
 * file in the app's image folder, and hands the crop screen's result back unchanged, so the caller
 * reads the cropped image with Crop.getOutput(data).
 */
public class CropperActivity extends CalreVioActivity {

    private String ACTIVITY_TITLE = "Crop Photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        // When the screen is re-created the crop screen is already open, and its result still
        // comes back here.
        if (savedInstanceState == null) {
            Uri source = getIntent().getParcelableExtra(AppParams.CROPPER_IMAGE.getKey());
            Uri destination = Uri.fromFile(new File(AppFolders.getRandomImageFilePath()));
            Crop.of(source, destination).asSquare().start(this);
        }
    }

    /**
     * The only result this screen receives is the crop screen's: RESULT_OK with the output Uri,
     * RESULT_CANCELED, or Crop.RESULT_ERROR with the error. It is passed on as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
