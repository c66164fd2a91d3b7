/*
 * Lets the user enter a player name and pick a square, cropped head image, then hands name, icon
 * path and addPos back to the starting screen as an activity result. When started with extras, it
 * fills the form from them so an existing player can be edited. Tapping the image opens the
 * cropper, which writes its output into mCropFile through a FileProvider URI. onActivityResult
 * sets isCrop after a successful crop, and on confirm that flag decides whether the returned icon
 * is the new crop file or the path that came in. Storage and camera permissions are requested at
 * start on Android 6.0 and later, with a dialog or toast if they are denied.
 */
package com.drarodex.wwnotes.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.drarodex.wwnotes.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;

public class AddPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this value.
     */
    private static final int permsRequestCode = 200;
    private ImageView headImage = null;

    Button btnAddPlayerConfirm;
    Button btnAddPlayerCancel;
    EditText editText;

    private String username = "";
    private String usericon = "";
    /**
     * Stays -1 when the caller sends no addPos, and goes back unchanged in the result, so the
     * caller can tell which slot was edited.
     */
    private int addPos = -1;

    /**
     * Set to true only by a successful crop in onActivityResult. While false, confirm returns the
     * icon path received in the extras.
     */
    private boolean isCrop = false;
    private File mCropFile; // 存储裁切后图片的文件对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The name and icon extras are read together with addPos; icon is expected to be a
            // file path, which is loaded further down.
            addPos = extras.getInt("addPos", -1);
            username = extras.getString("name");
            usericon = extras.getString("icon");
        }

        // Runtime permissions exist only from API 23. The return value is not needed here because
        // the outcome arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }

        setContentView(R.layout.activity_add_player);

        Toolbar tb_addplayer = findViewById(R.id.addplayer_toolbar);
        setSupportActionBar(tb_addplayer);
        TextView tv = tb_addplayer.findViewById(R.id.addplayer_toolbarTextView);
        tv.setText("添加玩家");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tb_addplayer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        headImage = findViewById(R.id.iv_add_player_icon);
        // Default image for a new player; in edit mode it is replaced below by the stored icon or
        // by the fallback drawable.
        headImage.setImageResource(R.drawable.dark_people);
        headImage.setOnClickListener(this);

        btnAddPlayerConfirm = findViewById(R.id.btn_add_user_confirm);
        btnAddPlayerConfirm.setOnClickListener(this);
        btnAddPlayerCancel = findViewById(R.id.btn_add_user_cancel);
        btnAddPlayerCancel.setOnClickListener(this);
        editText = findViewById(R.id.et_add_player_name);
        if (extras != null) {
            editText.setText(username);
            // A stored icon path whose file no longer exists falls back to the wenwen drawable
            // instead of showing an empty view.
            File imgFile = new File(usericon);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                headImage.setImageBitmap(myBitmap);

            } else {
                headImage.setImageResource(R.drawable.wenwen);
            }
        }
        // 裁切图片的文件名称
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // 裁切图片存储路径
        String mCropImagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.drarodex.wwnotes/files/";
        // 创建用于保存裁切图片的文件
        mCropFile = new File(mCropImagePath, imageFileName + ".jpg");
    }

    /**
     * Gathers every permission out of read storage, camera and write storage that is not yet
     * granted, and asks for all of them in one request. Returns true only when nothing was
     * missing; false means a request is now pending.
     */
    private boolean checkAndRequestPermissions() {
        int camera = ContextCompat.checkSelfPermission(this, CAMERA);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(CAMERA);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permsRequestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case permsRequestCode:

                // A permission missing from this result counts as granted.
                HashMap<String, Integer> perms = new HashMap<>();
                perms.put(CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array means the request was interrupted, so nothing is
                // checked or shown.
                if (grantResults.length > 0) {
                    // Overwrites the preset entries with the real answers for the permissions that
                    // were asked for.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Any one of camera, read or write still denied counts as a denial.
                    if (perms.get(CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // shouldShowRequestPermissionRationale is true when a permission was
                        // refused without "don't ask again", so asking again can still work.
                        // Otherwise only the system settings can grant it, which the toast points
                        // to.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Camera, Storage and Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // OK asks again through the same path, which leads
                                                    // back to this callback.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Cancel turns off taps on the head image, so the
                                                    // cropper cannot be opened without the permissions.
                                                    headImage.setClickable(false);
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the button constant passed as
     * which.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_user_confirm:
                // The name is taken as typed, with no check for empty text.
                username = editText.getText().toString();
                // Example: when editing a player and not cropping, isCrop stays false and the
                // incoming icon path goes back unchanged.
                if (isCrop)
                    usericon = mCropFile.getAbsolutePath();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", username);
                returnIntent.putExtra("icon", usericon);
                returnIntent.putExtra("addPos", addPos);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.btn_add_user_cancel:
                finish();
                break;
            case R.id.iv_add_player_icon:
                // The cropper writes into this directory, so it must exist before the URI is
                // handed over.
                mCropFile.getParentFile().mkdirs();
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(this, "com.drarodex.wwnotes.fileprovider", mCropFile);
                // Requests a fixed 1:1 crop scaled to 250×250 and written to imgUri. The result
                // comes back through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                // mCropFile's name is set once in onCreate, so cropping again overwrites the same
                // file.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setActivityTitle("裁减图像")
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("裁减")
                        .setOutputUri(imgUri)
                        .setRequestedSize(250, 250)
                        .setCropMenuCropButtonIcon(R.drawable.ic_done_white_24dp)
                        .start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled crop matches neither branch and leaves isCrop and the preview as they
            // were.
            if (resultCode == RESULT_OK) {
                isCrop = true;
                headImage.setImageURI(result.getUri());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
