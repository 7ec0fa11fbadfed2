/*
 * Serves a WebView's file-upload requests by launching a camera, gallery, video recorder or file
 * picker and returning the chosen Uri to the WebView. The installed WebChromeClient stores the
 * pending WebView callback in mUploadMessage (legacy single-Uri form) or mUploadMessageArray, then
 * starts an intent through the host's Listener. The host must forward its onActivityResult here;
 * that method turns the result into a file Uri or a content Uri and answers the stored callback.
 * Every failure or cancel path goes through onReceiveValue, so a pending callback is answered with
 * null and cleared instead of being left open.
 */
package com.quatetra.sdk.self.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

/**
 * 为WebView选择图片、视频或文件并回传Uri
 */

public class WebViewMediaChooser {
    /**
     * Resolved once when the class loads; both camera paths write photos under it, and REQ_CAMERA
     * results are read back from it.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    private final WebView mWebView;
    private final Listener mListener;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;

    /**
     * Shared between the method that starts the camera and onActivityResult, which rebuilds the
     * photo path from it. It is overwritten on each camera launch.
     */
    private String imageName;
    /**
     * Codes 1 to 3 are passed to the host's startActivityForResult, so they must not collide with
     * the host's own request codes.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_CHOOSE = 2;
    private static final int REQ_VIDEO = 3;

    /**
     * The host owns the Activity. It must start the intent with the given request code and later
     * pass the result back through onActivityResult.
     */
    public interface Listener {
        void requestStartActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Installing the chrome client happens here, replacing any client already on the WebView; the
     * caller keeps the returned object to forward results.
     */
    public static WebViewMediaChooser apply(WebView webView, Listener listener) {
        return new WebViewMediaChooser(webView, listener);
    }

    private WebViewMediaChooser(WebView webView, Listener listener) {
        mWebView = webView;
        mListener = listener;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        mWebView.setWebChromeClient(new WebChromeClient() {
            // These overloads have no @Override because WebChromeClient doesn't declare them
            // publicly; all three funnel into the two-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "image/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // A WebView callback must get exactly one answer, so any older pending callback is
                // answered with null before being replaced. Only image types are served on this
                // path.
                if (acceptType.equals("image/*")) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = uploadMsg;
                    selectImage();
                }else {
                    // Unsupported types cancel everything pending and then refuse this request
                    // with null.
                    onReceiveValue();
                    uploadMsg.onReceiveValue(null);
                }

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams!=null && fileChooserParams.getAcceptTypes()!=null && fileChooserParams.getAcceptTypes().length>0 && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                    }
                    mUploadMessageArray = filePathCallback;
                    selectImage();
                } else if (fileChooserParams!=null && fileChooserParams.getAcceptTypes()!=null && fileChooserParams.getAcceptTypes().length>0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                    }
                    mUploadMessageArray = filePathCallback;
                    recordVideo();
                } else if(fileChooserParams!=null && fileChooserParams.getAcceptTypes()!=null && fileChooserParams.getAcceptTypes().length>0 && fileChooserParams.getAcceptTypes()[0].equals("*/*")){
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                    }
                    mUploadMessageArray = filePathCallback;
                    openFileInput();
                }else {
                    onReceiveValue();
                    filePathCallback.onReceiveValue(null);
                }
                return true;
            }

        });
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * 打开系统文件管理器选文件
     */
    private void openFileInput() {
        // The general picker also offers a camera capture as an extra option. Any pick from this
        // chooser comes back under REQ_CHOOSE, so the result is read from the returned Uri, not
        // from imageName.
        imageName = String.valueOf(System.currentTimeMillis());
        File cameraFile = new File(PATH, imageName);
        File cameraDir = cameraFile.getParentFile();
        if (cameraDir != null && !cameraDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cameraDir.mkdirs();
        }
        Uri imageUri = Uri.fromFile(cameraFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "选择操作");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{openCameraIntent});
        checkAndStartActivity(chooserIntent, REQ_CHOOSE, "未安装文件管理器应用");
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        // 创建一个新的Intent来录制视频
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // 设置视频质量
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0表示低质量，1表示高质量

        // 设置最大录制时间
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // 10秒

        // 检查是否可以启动此Intent
        checkAndStartActivity(takeVideoIntent, REQ_VIDEO, "未安装相机应用");
    }

    /**
     * 选择图片，相机拍摄或相册选取
     */
    private void selectImage() {
        // Cancelling the dialog answers the pending callback with null; picking an item hands off
        // to the camera or album launcher.
        String[] items = {"拍摄", "从相册中选择",};
        new AlertDialog.Builder(mWebView.getContext()).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onReceiveValue();
            }
        }).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        }).show();
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // ACTION_PICK over external images returns a content Uri, which onActivityResult turns
        // into a file path.
        if (hasSdCard()) {
            Intent intent = new Intent();
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.setAction(Intent.ACTION_PICK);
            checkAndStartActivity(intent, REQ_CHOOSE, "未安装相册应用");
        }
    }

    /**
     * 打开相机拍照，照片保存到 PATH/imageName
     */
    private void openCamera() {
        if (hasSdCard()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamped name lets onActivityResult locate the file the camera wrote through
            // EXTRA_OUTPUT; the camera's returned Intent is not used.
            imageName = System.currentTimeMillis() + ".png";
            File cameraDataDir = new File(PATH);
            if (!cameraDataDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cameraDataDir.mkdirs();
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PATH, imageName)));
            checkAndStartActivity(cameraIntent, REQ_CAMERA, "未安装相机应用");
        }
    }

    /**
     * On failure this already shows a message and cancels pending callbacks, so callers only need
     * to skip the launch.
     */
    private boolean hasSdCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            Toast.makeText(mWebView.getContext(), "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            onReceiveValue();
            return false;
        }
    }

    private void checkAndStartActivity(Intent intent, int request, String errTips) {
        if (mWebView == null) {
            return;
        }
        // resolveActivity方法可以判断intent是否有目标Activity可以响应，如果没有就直接跳过提高了容错率。
        Context context = mWebView.getContext();
        // Launching an intent that no app can handle would fail, so that case shows errTips and
        // cancels the pending callbacks.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            mListener.requestStartActivityForResult(intent, request);
        } else {
            Toast.makeText(context, errTips, Toast.LENGTH_SHORT).show();
            onReceiveValue();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result cancels all pending callbacks, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            onReceiveValue();
            return;
        }
        switch (requestCode) {
            case REQ_CAMERA:
                // Reads the photo back from PATH/imageName; handleFile cancels if the camera wrote
                // no file.
                File file = new File(PATH, imageName);
                handleFile(file);
                break;
            case REQ_CHOOSE:
                 // The returned Uri is converted to a filesystem path. The break inside the if
                 // skips the cancel below; a null Intent or an unresolvable path falls through to
                 // it.
                 if (data != null) {
                    Uri uri = data.getData();
                    String path = ImageUriUtils.getPath(mWebView.getContext(), uri);
                    if (path != null) {
                        file = new File(path);
                        handleFile(file);
                        break;
                    }
                }
                onReceiveValue();
                break;
            case REQ_VIDEO:
                // Passes the content Uri on as it is, possibly null, preferring the array callback
                // when both are set.
                if (mUploadMessage == null && mUploadMessageArray == null) {
                    return;
                }
                Uri uri = data == null? null : data.getData();
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(new Uri[]{uri});
                    mUploadMessageArray = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the file Uri to each pending callback, both if both are set; a path that is not an
     * existing regular file cancels instead.
     */
    private void handleFile(File file) {
        if (file.isFile()) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(Uri.fromFile(file));
                mUploadMessage = null;
            }
            if (mUploadMessageArray == null) {
                return;
            }
            Uri[] uris = {Uri.fromFile(file)};
            mUploadMessageArray.onReceiveValue(uris);
            mUploadMessageArray = null;
        } else {
            onReceiveValue();
        }
    }

    /**
     * Answers every pending callback with null and clears it, so no callback is ever answered
     * twice.
     */
    private void onReceiveValue() {
        if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
}
