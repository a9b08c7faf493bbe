/*
 * Runs a full-screen portrait camera screen that captures a photo, shows it for review, saves it
 * and returns its path to the caller. Capture bytes arrive through the CameraView listener, are
 * cached in the static weak reference by setImage, turned upright by decodeOrientedBitmap and
 * written by saveBitmap, which also sets savedCameraPath. From the review state the user can
 * discard and retake, open the image editor, whose result replaces the returned path, or confirm.
 * The intent extra "from" decides web-view mode, which switches to the front camera, hides editing
 * and saves to a fixed internal file instead of the shared pictures folder.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import b1.ActionSheetDialog;
import b1.CameraSetting;

import com.bumptech.glide.Glide;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.ui.editimage.EditImageActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import selrano.config.AppConstant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import logging.Logger;

import trace.ClickTracer;

import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;

public class CameraActivity extends BaseFragmentActivity implements View.OnClickListener, ActionSheetDialog.OnValueChangedListener {

    public CameraView cameraView;
    public ImageView previewImage;
    /**
     * Static, so every instance shares it; only setImage writes it and showPreview reads it.
     * Because the reference is weak, the bytes may be reclaimed before they are read, and
     * showPreview then finishes the activity.
     */
    public static WeakReference<byte[]> cachedImageBytes;
    /**
     * Set when a capture is requested and cleared only by the cancel button, so capture and camera
     * toggling are ignored while a shot is pending or under review.
     */
    public boolean capturing;
    public ViewGroup controlsGroup;
    public boolean fromWebView;
    public String fromSource;
    /**
     * Set by saveBitmap; returned on confirm unless an edit replaced it, and passed to the editor
     * as its input path.
     */
    public String savedCameraPath;
    /**
     * Stays empty until the editor returns RESULT_OK; returnResult compares it with the empty
     * string to choose which path to return.
     */
    public String editedImagePath = "";
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; registering later, such as inside a click handler,
     * throws.
     */
    public ActivityResultLauncher<Intent> editImageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                // The editor reports its output under the "saveImagePath" extra;
                                // the path is kept even when the file is absent, so returnResult
                                // still returns it.
                                editedImagePath = data.getStringExtra("saveImagePath");
                                File file = new File(editedImagePath);
                                if (file.exists()) {
                                    // The preview is replaced only when the edited file exists on
                                    // disk.
                                    ImageView imageView = findViewById(R.id.image);
                                    Bitmap bitmap = BitmapFactory.decodeFile(editedImagePath);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_camera);
        cameraView = (CameraView) findViewById(R.id.camera);
        previewImage = (ImageView) findViewById(R.id.image);

        cameraView.setLifecycleOwner(this);
        // Of the listener's two overrides, c refreshes the setting rows through updateControls and
        // h hands the received byte array to showPreview.
        cameraView.l(new CameraListener() {
            @Override
            public void c(CameraOptions options) {
                updateControls();
            }


            @Override
            public void h(byte[] jpeg) {
                showPreview(jpeg);
            }
        });

        findViewById(R.id.capturePhoto).setOnClickListener(this);
        findViewById(R.id.toggleCamera).setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        // Must run before the fromWebView check below, because it reads the "from" extra and sets
        // fromWebView, which is still false until then.
        onReleaseHook();
        if (fromWebView) {
            cameraView.setFacing(Facing.FRONT);
        }

        controlsGroup = (ViewGroup) findViewById(R.id.controls);
        ViewGroup group = (ViewGroup) controlsGroup.getChildAt(0);

        // One ActionSheetDialog row per CameraSetting constant goes into the first child of
        // controlsGroup; updateControls later casts every child of that group back to
        // ActionSheetDialog, so nothing else may be added there.
        List<CameraSetting> viewList = Arrays.asList(CameraSetting.values());

        for (CameraSetting cs : viewList) {
            ActionSheetDialog view = new ActionSheetDialog(this, cs, this);
            int subWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int subHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            group.addView(view, subWidth, subHeight);
        }

        // Hide the settings sheet once the controls have been laid out.
        controlsGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // BottomSheetBehavior.from throws unless controlsGroup's layout params
                        // carry a BottomSheetBehavior, so the layout must declare one.
                        BottomSheetBehavior<ViewGroup> behavior = BottomSheetBehavior.from(controlsGroup);
                        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });
    }

    @Override
    public void onReleaseHook() {
        super.onReleaseHook();
        // fromWebView becomes true only when the extra is non-blank and equals WebViewActivity's
        // fully qualified class name; any other caller, or none, gets the normal flow with
        // editing.
        fromSource = getIntent().getStringExtra("from");
        fromWebView = !StringUtil.isBlank(fromSource) && fromSource.equals(WebViewActivity.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera runs only while the activity is in the foreground: it is stopped here and
        // restarted in onResume.
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    public boolean onValueChanged(CameraSetting cs, Object value, String name) {
        if (!cameraView.isHardwareAccelerated() && (cs == CameraSetting.WIDTH || cs == CameraSetting.HEIGHT)
                && ((Integer) value) > 0) {
            return false;
        }
        cs.apply(cameraView, value);
        BottomSheetBehavior<ViewGroup> behavior = BottomSheetBehavior.from(controlsGroup);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        return true;
    }

    public final void capturePhoto() {
        // Repeated taps therefore request only one capture until cancel resets the flag.
        if (capturing) return;
        capturing = true;
        cameraView.m();
    }

    public final void toggleCamera() {
        if (capturing) return;
        // Only reads the current facing; the facing itself is left unchanged.
        switch (cameraView.D()) {
            case BACK:
                break;
            case FRONT:
                break;
        }
    }

    public final void updateControls() {
        // Passes the camera view to each setting row so that row can refresh itself from it.
        ViewGroup group = (ViewGroup) controlsGroup.getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            ActionSheetDialog view = (ActionSheetDialog) group.getChildAt(i);
            view.onCameraOpened(cameraView);
        }
    }

    public final void showPreview(byte[] jpeg) {
        // Switches from capture mode to review mode: capture controls and the camera view are
        // hidden, and the still image is shown with cancel, confirm and, outside web-view mode,
        // edit buttons.
        findViewById(R.id.closeBtn).setVisibility(View.GONE);
        findViewById(R.id.capturePhoto).setVisibility(View.GONE);
        findViewById(R.id.toggleCamera).setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.VISIBLE);

        // The bytes are cached statically here and read back through the weak reference below.
        setImage(jpeg);
        findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.okBtn).setVisibility(View.VISIBLE);
        // fromWebView是从Html状态点击弹出摄像头，则不需要editPhoto功能
        if (fromWebView) {
            findViewById(R.id.editPhoto).setVisibility(View.GONE);
        } else {
            findViewById(R.id.editPhoto).setVisibility(View.VISIBLE);
            findViewById(R.id.editPhoto).setOnClickListener(this);
        }
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);

        // If the weak reference is already cleared, the activity finishes without saving anything.
        byte[] bytes = cachedImageBytes == null ? null : cachedImageBytes.get();
        if (bytes == null) {
            finish();
            return;
        }
        Glide.with(this).load(cachedImageBytes.get()).into(previewImage);
        // The preview shows the raw bytes through Glide, while the saved file uses the
        // EXIF-corrected bitmap.
        Bitmap finalBitmap = decodeOrientedBitmap(bytes);
        saveBitmap(finalBitmap);
    }

    /**
     * Decodes JPEG bytes into a bitmap turned upright by its EXIF orientation tag. The tag maps to
     * an angle and a left-right mirror flag: ROTATE_90 gives 90 with no flip; TRANSPOSE gives 90
     * plus flip; FLIP_VERTICAL gives 180 plus flip, since turning 180 degrees and then mirroring
     * left-right equals a vertical flip; FLIP_HORIZONTAL gives 0 plus flip. If the EXIF data
     * cannot be read, angle stays 0 and flip false, so the bytes are decoded unchanged.
     */
    public final Bitmap decodeOrientedBitmap(byte[] bytes) {
        InputStream in = null;
        int angle = 0;
        boolean flip = false;
        try {
            in = new ByteArrayInputStream(bytes);
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {

                }
            }
        }
        // Empty input returns null before any decoding.
        if (bytes.length == 0) return null;
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (angle != 0 || flip) {
            Matrix matrix = new Matrix();
            // Rotation comes first and the mirror is appended with postScale; reversing the order
            // would swap the results of the transpose and transverse cases.
            matrix.setRotate(angle);
            if (flip) {
                matrix.postScale(-1, 1);
            }
            Bitmap tmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            // The source bitmap is recycled once the transformed copy exists, so callers receive
            // only the new one.
            image.recycle();
            image = tmp;
            return image;
        }
        return image;
    }

    /**
     * Writes the bitmap and records its location in savedCameraPath. The file name is the current
     * timestamp with spaces, hyphens and colons removed, plus ".png". In web-view mode the path is
     * one fixed file in the app's internal data directory, overwritten on each capture and never
     * announced to the media scanner; otherwise it is the Pictures/Believe/chat folder under
     * AppConstant.externalStoragePath.
     */
    public final void saveBitmap(Bitmap finalBitmap) {
        FileOutputStream out = null;
        String saveFilePath = AppConstant.externalStoragePath + File.separator + Environment.DIRECTORY_PICTURES
                + "/Believe" + File.separator + "chat" + File.separator;
        String saveFileName = DateUtil.currentTimestamp().replace(" ", "")
                .replace("-", "").replace(":", "") + ".png";
        Logger.log(Log.DEBUG, "CameraActivity.saveImage.saveFilePath====" + saveFilePath);
        Logger.log(Log.DEBUG, "CameraActivity.saveImage.saveFileName====" + saveFileName);
        if (fromWebView) {
            String internalStorage = Environment.getDataDirectory().getAbsolutePath();
            savedCameraPath = internalStorage + "/data/com.raltarel.civetphone/files/jsFacePic.jpg";
        } else {
            savedCameraPath = saveFilePath + saveFileName;
        }
        Logger.log(Log.VERBOSE, "dev========CameraActivity.saveImage.saveCameraPath:" + savedCameraPath);
        // The shared-folder directory is created if absent, in every mode.
        File file = new File(saveFilePath);
        if (!file.exists()) {
            boolean flag = file.mkdirs();
            Logger.log(Log.DEBUG, "CameraActivity.saveImage.file.mkdirs()====" + flag);
        }
        File imageFile = new File(savedCameraPath);
        Logger.log(Log.DEBUG, "CameraActivity.saveImage.file.exists()====" + imageFile.exists());
        // On Android 11 and above, outside web-view mode, the bitmap goes to MediaStore under the
        // same relative folder and file name, and this method opens no stream to savedCameraPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !fromWebView) {
            String savePath = Environment.DIRECTORY_PICTURES + File.separator + "Believe/chat";
            Uri uri = ImageUtils.saveBitmapToMediaStore(finalBitmap, saveFileName, savePath);
            if (fromWebView) return;
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                sendBroadcast(intent);
            }
        } else {
            try {
                out = new FileOutputStream(imageFile);
                Logger.log(Log.DEBUG, "CameraActivity.saveImage.out==" + out);
                // Quality is 100; the media scanner is notified only when compression succeeds and
                // only outside web-view mode.
                if (finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                    if (fromWebView) return;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(imageFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            } catch (FileNotFoundException e) {
                // A failure to open or write the file ends the activity, so no path is returned to
                // the caller.
                Logger.log(Log.DEBUG, "CameraActivity.saveImage.Exception..FileNotFound::" + e.toString());
                e.printStackTrace();
                finish();
            } catch (IOException e) {
                Logger.log(Log.DEBUG, "CameraActivity.saveImage.Exception..IOException::" + e.toString());
                e.printStackTrace();
                finish();
            } finally {
                // After a successful write, out is already closed; this second close is harmless
                // and any exception from it is ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {

                    }
                }
            }
        }
    }

    /**
     * Sets RESULT_OK with a path under "saveCameraPath" and finishes. If the editor produced a
     * path, that path is returned along with "afterEdit" set to true; otherwise savedCameraPath is
     * returned.
     */
    public final void returnResult() {
        if (editedImagePath.equals("")) {
            Intent data = new Intent();
            data.putExtra("saveCameraPath", savedCameraPath);
            setResult(RESULT_OK, data);
            finish();
        } else {//编辑过图片，则返回编辑后的图片路径
            Intent data = new Intent();
            data.putExtra("saveCameraPath", editedImagePath);
            data.putExtra("afterEdit", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * A null argument clears the cache instead of wrapping null.
     */
    public static void setImage(@Nullable byte[] bytes) {
        cachedImageBytes = bytes == null ? null : new WeakReference<>(bytes);
    }

    /**
     * Opens the editor on the saved photo; its result arrives in editImageLauncher's callback.
     */
    public final void openEditor() {

        Intent intent = new Intent(this, EditImageActivity.class);
        intent.putExtra("imagePath", savedCameraPath);
        editImageLauncher.launch(intent);
    }

    @Override
    public void onClick(View v) {
        // The matching end call sits in finally, so it runs even when a handler throws.
        ClickTracer.onClickStart(v);
        try {
            switch (v.getId()) {
                case R.id.capturePhoto :
                    capturePhoto();
                    break;
                case R.id.toggleCamera :
                    toggleCamera();
                    break;
                case R.id.closeBtn :
                    finish();
                    break;
                // Returns to capture mode by reversing showPreview's visibility changes, and
                // clears capturing so a new photo can be taken; the saved file is kept.
                case R.id.cancelBtn :
                    previewImage.setImageDrawable(null);
                    cameraView.setVisibility(View.VISIBLE);
                    findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.capturePhoto).setVisibility(View.VISIBLE);
                    findViewById(R.id.toggleCamera).setVisibility(View.VISIBLE);
                    findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                    findViewById(R.id.editPhoto).setVisibility(View.GONE);
                    findViewById(R.id.okBtn).setVisibility(View.GONE);
                    capturing = false;
                    break;
                case R.id.editPhoto :
                    openEditor();
                    break;
                case R.id.okBtn :
                    returnResult();
                    break;
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }
}
