// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which is not
// served by any registry here. Instead of an interactive crop screen it asks for an image, crops
// its centre to the fixed aspect ratio, scales it to the requested size and writes it as a JPEG
// to the output uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null)
            setTitle(title);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE)
            return;
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try {
            result.setData(crop(data == null ? null : data.getData()));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        if (source == null)
            throw new IOException("No image picked");
        Bitmap bitmap;
        BitmapFactory.Options decoded = new BitmapFactory.Options();
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null)
            throw new IOException("Cannot open " + source);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, decoded);
        } finally {
            in.close();
        }
        // outMimeType stays null unless real image data was read.
        if (bitmap == null || decoded.outMimeType == null)
            throw new IOException("Not an image: " + source);

        // Centre part of the largest size that has the aspect ratio.
        Intent options = getIntent();
        int x = 0, y = 0, w = bitmap.getWidth(), h = bitmap.getHeight();
        int ax = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int ay = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && ax > 0 && ay > 0) {
            if (w * ay > h * ax) {
                int cw = Math.max(1, h * ax / ay);
                x = (w - cw) / 2;
                w = cw;
            } else {
                int ch = Math.max(1, w * ay / ax);
                y = (h - ch) / 2;
                h = ch;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        int reqWidth = options.getIntExtra(CropImage.EXTRA_REQ_WIDTH, 0);
        int reqHeight = options.getIntExtra(CropImage.EXTRA_REQ_HEIGHT, 0);
        // Scales to exactly reqWidth by reqHeight and stretches the image if the ratios differ,
        // whereas the library's setRequestedSize defaults to RESIZE_INSIDE, which keeps the aspect
        // ratio within the size.
        if (reqWidth > 0 && reqHeight > 0)
            cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);

        Uri output = options.getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        // The library writes to a temporary cache file when no output uri is set; this stub ends
        // with an error result instead.
        if (output == null)
            throw new IOException("No output uri");
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null)
            throw new IOException("Cannot write " + output);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("Cannot write " + output);
        } finally {
            out.close();
        }
        return output;
    }
}
