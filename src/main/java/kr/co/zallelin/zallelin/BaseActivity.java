/*
 * Builds the base activity that the app's screens extend, with three services: runtime permission
 * checks, simple alert dialogs, and picking an image from the album or camera as a JPEG Base64
 * string. getImageDevice records the ratio and the result callback, checks a permission through
 * checkPermission, and starts an external activity. That activity's result comes back in
 * onActivityResult, which resizes, rotates and encodes the image and passes it on. The permission
 * callback and the image state are held in fields between the request and its result, so only one
 * request of each kind can be pending at a time.
 */
package kr.co.zallelin.zallelin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.etc.ImageUtil;
import kr.co.zallelin.zallelin.etc.RmLogger;
import kr.co.zallelin.zallelin.etc.Utils;

public class BaseActivity extends AppCompatActivity {

    // 퍼미션 처리 후 액션이 필요한 경우를 위해 Callback
    PermissionAfter checkPermissionAfter;

    // 권한 요청 코드
    private static final int PERMISSION_REQUEST = 131;

    /**
     * Handles only request code 131. The stored callback gets a single verdict: true only if every
     * entry in grantResults is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 요청시 설정한 Request 와 결과값 매칭..
            case PERMISSION_REQUEST:
                // An empty result array returns without calling the callback, so the stored
                // callback stays pending until the next request replaces it.
                if (grantResults.length < 1) {
                    return;
                }

                boolean result = true;
                // A single denied entry makes the whole request fail.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
                // The callback is cleared after its one call, so a later result for the same code
                // cannot fire it a second time.
                if (checkPermissionAfter != null) {
                    checkPermissionAfter.onPermissionCheckEnd(result);
                    checkPermissionAfter = null;
                }
                break;
        }
    }

    /**
     * 퍼미션 체크
     *
     * @param permissions
     * @param checkPermissionAfterCallback
     */
    public void checkPermission(String[] permissions, PermissionAfter checkPermissionAfterCallback){
        // Below API 23 (M) there are no runtime permissions, so the loop is skipped and the method
        // reports success straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i=0; i<permissions.length; i++) {
                // The first missing permission stops the loop, and the whole array is requested
                // again, including entries that are already granted.
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {

                    // 퍼미션이 없는 경우
                    if(checkPermissionAfter != null){
                        // A callback still waiting from an earlier request is told false before it
                        // is replaced; for example, asking for CAMERA while a storage request is
                        // pending ends the storage request as a failure.
                        checkPermissionAfter.onPermissionCheckEnd(false);
                    }

                    // 퍼미션이 없으면 체크 Callback 변수에 보관하고, 리퀘스트 한다.
                    checkPermissionAfter = checkPermissionAfterCallback;
                    ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }

        // 퍼미션이 있는 경우
        if (checkPermissionAfterCallback != null) {
            // When everything is already granted, the callback runs synchronously before
            // checkPermission returns; a null callback is allowed here.
            checkPermissionAfterCallback.onPermissionCheckEnd(true);
        }
    }

    /**
     * Implementations get one call per request: true when granted and false when denied,
     * interrupted or replaced by a newer request.
     */
    public interface PermissionAfter{
        public void onPermissionCheckEnd(boolean success);
    }

    /**
     * Convenience overload that passes null for the missing buttons; a null button is left off the
     * dialog.
     */
    public void showAlert(String title, String msg, AlertButton btnOK) {

        showAlert(title, msg, btnOK, null, null);
    }
    public void showAlert(String title, String msg, AlertButton btnYes, AlertButton btnNo) {

        showAlert(title, msg, btnYes, btnNo, null);
    }
    /**
     * Builds the dialog inside runOnUiThread, so callers may use it from any thread. The dialog is
     * not cancelable, so it closes only through one of its buttons.
     */
    public void showAlert(String title, String msg, AlertButton btnYes, AlertButton btnNo, AlertButton btnNeutral) {

        final BaseActivity context = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips the dialog when the activity is already finishing, because a dialog
                    // cannot be shown on a window that is going away.
                    if(!isFinishing()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setCancelable(false);
                        alert.setTitle(title);
                        alert.setMessage(msg);
                        if (btnYes != null) {
                            alert.setPositiveButton(btnYes.text, btnYes.listener);
                        }
                        if (btnNo != null) {
                            alert.setNegativeButton(btnNo.text, btnNo.listener);
                        }
                        if (btnNeutral != null) {
                            alert.setNeutralButton(btnNeutral.text, btnNeutral.listener);
                        }

                        alert.show();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Pairs a button label with its click listener. A null listener gives a button that only
     * dismisses the dialog.
     */
    public static class AlertButton {
        public String text;
        public DialogInterface.OnClickListener listener;

        public static AlertButton get(String text, DialogInterface.OnClickListener listener) {
            AlertButton btn = new AlertButton();
            btn.text = text;
            btn.listener = listener;
            return btn;
        }
    }

    /**
     * Request codes that onActivityResult uses to tell camera results from album results. They
     * differ from 131 and from LocationBaseActivity's 2001.
     */
    private static final int GET_IMAGE_CAMERA_REQUEST = 144;
    private static final int GET_IMAGE_ALBUM_REQUEST = 145;
    /**
     * The ratio from the latest getImageDevice call, passed unchanged to ImageUtil.getResizeBitmap
     * when the result arrives.
     */
    private int imgRatio;

    /**
     * The camera writes to the location given in EXTRA_OUTPUT, so this path is saved before launch
     * and read back in onActivityResult.
     */
    private String imgFilePath;

    /**
     * Only the most recent caller's callback is kept; a second getImageDevice call before the
     * first result arrives replaces it.
     */
    private OnExecuteAfter executeAfter;

    public interface OnExecuteAfter {
        /**
         * @param data  {"img":"base64string", "type":"image/jpeg"}
         */
        public void onExecuted(Map<String, Object> data);
    }

    /**
     * Stores the ratio and the callback first, because the image arrives later through
     * onActivityResult. With showAlert true, a chooser offers album (neutral), camera (negative)
     * and cancel (positive); with false, it goes straight to the camera flow.
     */
    public void getImageDevice(int ratio, boolean showAlert, OnExecuteAfter executeAfter) {
        this.executeAfter = executeAfter;
        this.imgRatio = ratio;
        if(showAlert) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
            alertDialog.setTitle(getString(R.string.image_alert_title_select));
            alertDialog.setMessage(getString(R.string.image_alert_msg_select));

            alertDialog.setNeutralButton(getString(R.string.image_alert_btn_album), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Album access is gated on READ_EXTERNAL_STORAGE, and a denial shows the
                    // not-permitted alert instead of the picker.
                    checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionAfter() {
                        @Override
                        public void onPermissionCheckEnd(boolean success) {
                            if (success) {
                                // 사진 선택
                                if (Build.VERSION.SDK_INT > 23) {
                                    Intent photoIntent = new Intent(Intent.ACTION_PICK);
                                    photoIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                    startActivityForResult(photoIntent, GET_IMAGE_ALBUM_REQUEST);
                                } else {
                                    Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(photoIntent, GET_IMAGE_ALBUM_REQUEST);
                                }
                            } else {
                                showAlert(getString(R.string.image_permission_not_ok_title), getString(R.string.image_permission_not_ok_msg), AlertButton.get(getString(R.string.image_permission_not_ok_btnOK), null));
                                return;
                            }
                        }
                    });
                }
            });

            alertDialog.setNegativeButton(getString(R.string.image_alert_btn_camera), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermission(new String[]{Manifest.permission.CAMERA}, new PermissionAfter() {
                        @Override
                        public void onPermissionCheckEnd(boolean success) {
                            if (success) {
                                Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Asks the camera app for portrait orientation; the no-chooser
                                // camera path does not add this extra.
                                takeImageIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                                if (Build.VERSION.SDK_INT <= 23) {
                                    Uri fileUri = Utils.getOutputMediaFileUri();
                                    takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    imgFilePath = fileUri.getPath();
                                    startActivityForResult(takeImageIntent, GET_IMAGE_CAMERA_REQUEST);
                                } else {
                                    // resolveActivity returns null when no app can handle image
                                    // capture, and then an error alert is shown instead of
                                    // launching.
                                    if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                                        // Create the File where the photo should go

                                        takeImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The read and write grants let the camera app write into
                                        // this app's FileProvider URI.
                                        takeImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        try {
                                            File photoFile = Utils.createCacheImageFile();
                                            imgFilePath = photoFile.getAbsolutePath();

                                            if (photoFile.exists()) {
                                                photoFile.deleteOnExit();
                                            }

                                            // The authority string must match the FileProvider
                                            // declared for the app, or getUriForFile throws.
                                            Uri photoUri = FileProvider.getUriForFile(BaseActivity.this,
                                                    getString(R.string.providerAuthorities),
                                                    photoFile);
                                            takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            startActivityForResult(takeImageIntent, GET_IMAGE_CAMERA_REQUEST);
                                        } catch (IOException ex) {
                                            // Error occurred while creating the File
                                            ex.printStackTrace();

                                            showAlert("오류", "이미지 경로를 가져오는데 실패했습니다.", AlertButton.get("확인", null));
                                        }
                                    } else {
                                        showAlert("오류", "카메라앱을 찾을 수 없습니다.", AlertButton.get("확인", null));
                                    }
                                }
                                // Logs the intent extras, including the output URI, for debugging
                                // the capture.
                                if (takeImageIntent.getExtras() != null) {
                                    RmLogger.d("getImageDeviceCarmera", takeImageIntent.getExtras().toString());
                                }

                            } else {
                                showAlert(getString(R.string.camera_permission_not_ok_title2), getString(R.string.camera_permission_not_ok_msg2), AlertButton.get(getString(R.string.image_permission_not_ok_btnOK), null));
                                return;
                            }

                        }
                    });
                }
            });

            alertDialog.setPositiveButton(getString(R.string.image_alert_btn_cancel), null);

            alertDialog.show();
        } else {
            // Same camera flow as the chooser's camera button, used when getImageDevice is called
            // with showAlert false.
            checkPermission(new String[]{Manifest.permission.CAMERA}, new PermissionAfter() {
                @Override
                public void onPermissionCheckEnd(boolean success) {
                    if (success) {
                        Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT <= 23) {
                            Uri fileUri = Utils.getOutputMediaFileUri();
                            takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            imgFilePath = fileUri.getPath();
                            startActivityForResult(takeImageIntent, GET_IMAGE_CAMERA_REQUEST);
                        } else {
                            if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go

                                takeImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                takeImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try {
                                    File photoFile = Utils.createCacheImageFile();
                                    imgFilePath = photoFile.getAbsolutePath();

                                    if (photoFile.exists()) {
                                        photoFile.deleteOnExit();
                                    }

                                    Uri photoUri = FileProvider.getUriForFile(BaseActivity.this,
                                            getString(R.string.providerAuthorities),
                                            photoFile);
                                    takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(takeImageIntent, GET_IMAGE_CAMERA_REQUEST);
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    ex.printStackTrace();

                                    showAlert("오류", "이미지 경로를 가져오는데 실패했습니다.", AlertButton.get("확인", null));
                                }
                            } else {
                                showAlert("오류", "카메라앱을 찾을 수 없습니다.", AlertButton.get("확인", null));
                            }
                        }
                        if (takeImageIntent.getExtras() != null) {
                            RmLogger.d("getImageDeviceCarmera", takeImageIntent.getExtras().toString());
                        }

                    } else {
                        showAlert(getString(R.string.camera_permission_not_ok_title2), getString(R.string.camera_permission_not_ok_msg2), AlertButton.get(getString(R.string.image_permission_not_ok_btnOK), null));
                        return;
                    }

                }
            });
        }
    }

    /**
     * Works out a file path for the result, then resizes, applies EXIF rotation, encodes the image
     * as JPEG Base64 and hands it to executeAfter. Other request codes fall through with a null
     * path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        String path = null;
        switch (requestCode){
            case GET_IMAGE_CAMERA_REQUEST:
                // A cancelled capture returns without calling the callback.
                if (resultCode != RESULT_OK) return;
                // A successful capture with no saved path cannot be read, so the user gets a toast
                // and no callback.
                if (imgFilePath == null || imgFilePath.length() < 1) {
                    Toast.makeText(this, getResources().getString(R.string.image_no_string_toast_message), Toast.LENGTH_LONG).show();
                    return;
                }
                path = imgFilePath;
                break;
            case GET_IMAGE_ALBUM_REQUEST:
                // The album branch does not check resultCode; a cancelled pick usually brings null
                // data and returns here.
                if (data == null) return;
                path = getPath(data.getData());
                break;

        }
        // A null path covers an unrelated request code and a URI that getPath could not resolve;
        // in both cases nothing is delivered.
        if(path != null) {
            try {
                Bitmap bmp = ImageUtil.getResizeBitmap(path, imgRatio);
                String img = null;
                int exif = ImageUtil.GetExifOrientation(path);
                // Only a positive value from GetExifOrientation leads to rotateImage, and the
                // rotated copy is recycled once it has been encoded.
                if(exif > 0) {
                    Bitmap rbmp = ImageUtil.rotateImage(bmp, exif);
                    // Both branches encode at JPEG quality 70.
                    img = ImageUtil.bitmapToJpgBase64(rbmp, 70);
                    rbmp.recycle();
                } else {
                    img = ImageUtil.bitmapToJpgBase64(bmp, 70);
                }

                // The map keys follow the OnExecuteAfter contract. The callback is not cleared, so
                // a later image result reaches the same listener.
                if(executeAfter != null){
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "image/jpeg");
                    map.put("img", img);
                    executeAfter.onExecuted(map);
                }
            }catch (Exception e){
                // A failure while decoding or encoding is logged and the callback is not called,
                // so the caller gets no result.
                e.printStackTrace();
                RmLogger.d("getImageDeviceCarmera", e.getMessage());
            }
        }
    }

    /**
     * Resolves a content Uri to its MediaStore DATA file path. The query runs synchronously on the
     * calling thread, and the first row is read; null when the provider gives no such path.
     */
    private String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};

        CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);

        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;

        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } catch (IllegalArgumentException e) {
            // a provider without the DATA column
            return null;
        } finally {
            // The finally block closes the cursor on every return path, including the
            // missing-column case.
            cursor.close();
        }
    }
}
