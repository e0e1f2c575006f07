/*
 * Stand-in for the Android Image Cropper library's crop screen (not served by any registry): crops
 * the source image to the asked aspect ratio around its centre, scales it to the requested size,
 * writes it to the cache folder and answers with its file URI.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent out = new Intent();
        try {
            Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            InputStream stream = getContentResolver().openInputStream(source);
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            stream.close();
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (in.getBooleanExtra("fix", false)) {
                int ax = in.getIntExtra("ax", 1), ay = in.getIntExtra("ay", 1);
                if (w * ay > h * ax) w = h * ax / ay; else h = w * ay / ax;
            }
            Bitmap crop = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
            int rw = in.getIntExtra("rw", 0), rh = in.getIntExtra("rh", 0);
            if (rw > 0 && rh > 0) crop = Bitmap.createScaledBitmap(crop, rw, rh, true);
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            crop.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            out.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, out);
        } catch (Exception e) {
            out.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, out);
        }
        finish();
    }
}
