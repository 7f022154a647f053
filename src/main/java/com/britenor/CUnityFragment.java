/*
 * Shows a page in a caller-supplied WebView inside a fragment, with a header bar that holds a back
 * button and a title, and routes the page's file-upload requests to an image picker or the camera.
 * Pending upload callbacks and the camera file path live on the CWebViewPlugin singleton. The
 * chooser methods set them, and onActivityResult completes and clears them, matched by request
 * codes 1, 2 and 4000. The back button sends "back" to the Unity object named in mGameObject.
 * titleSetup, headerSetup and backButtonSetup restyle the header and may be called before the view
 * exists.
 */
package com.britenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CUnityFragment extends Fragment {
    private static final String TAG = "CUnityFragment";
    /**
     * The dialog's onClick compares the chosen label with entries 0 and 1. Entry 0 opens the
     * gallery and entry 1 opens the camera, so reordering or renaming these changes which action
     * runs.
     */
    private String[] items = new String[]{"Pick Image", "Open Camera"};
    private String[] itemsForAndroid5 = new String[]{"Pick Image", "Open Camera"};
    private WebView webView;
    private String mGameObject;
    private String title;
    private TextView titleView;
    private RelativeLayout rvHeader;
    private ImageView backImage;

    /**
     * Fields are assigned directly rather than through an arguments Bundle, so they hold only on
     * this instance. webView must be non-null before onCreateView, which calls methods on it
     * without a check.
     */
    public static CUnityFragment getFragment(WebView webView, String title,String mGameObject) {
        CUnityFragment fragment = new CUnityFragment();
        fragment.webView = webView;
        fragment.title = title;
        fragment.mGameObject = mGameObject;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int p) {
                // Stores the page's load progress (0 to 100) on the plugin singleton, where the
                // plugin side can read the latest value.
                CWebViewPlugin.getInstance().progress = p;
            }

            // Kept so onHideCustomView removes the same view that onShowCustomView added.
            View videoView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // If the plugin has no layout, the full-screen view is not shown and videoView
                // stays null.
                if (CWebViewPlugin.layout != null) {
                    videoView = view;
                    CWebViewPlugin.layout.setBackgroundColor(Color.BLACK);
                    CWebViewPlugin.layout.addView(videoView);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (CWebViewPlugin.layout != null) {
                    CWebViewPlugin.layout.removeView(videoView);
                    CWebViewPlugin.layout.setBackgroundColor(Color.TRANSPARENT);
                    videoView = null;
                }
            }

            // These three overloads are plain methods, not overrides. Each one ignores acceptType
            // and capture and goes to the same pick-or-camera dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }
        });

        // Sizes are raw pixels, not dp. The header is full width and 150 px tall until headerSetup
        // changes the height.
        LayoutParams rvHeaderParam = new LayoutParams(LayoutParams.MATCH_PARENT, 150);
        rvHeader = new RelativeLayout(getActivity());
        // Ids 11, 12 and 13 serve as anchors for the RelativeLayout rules below: the title is
        // placed RIGHT_OF the back image, and the web container is placed BELOW the header.
        rvHeader.setId(11);
        rvHeader.setLayoutParams(rvHeaderParam);
        rvHeader.setBackgroundColor(Color.parseColor("#636161"));
        Log.e(TAG, "headerSetup main="+rvHeader);


        LayoutParams rvHeaderImageBack = new LayoutParams(150, 150);
        backImage = new ImageView(getActivity());
        backImage.setId(13);
        backImage.setPadding(15, 15, 15, 15);
        backImage.setImageResource(android.R.drawable.presence_offline);
        rvHeader.addView(backImage, rvHeaderImageBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only informs Unity. The fragment does not close or navigate back on its own.
                callUnityMethod("back","");
            }
        });


        LayoutParams rvTitleParam = new LayoutParams(LayoutParams.MATCH_PARENT, 150);
        titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setId(12);
        // setTextAlignment exists only from API 17, the one after JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
        }else {
            titleView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // The title fills the rest of the row, 20 px to the right of the 150 px back image.
        rvTitleParam.addRule(RelativeLayout.RIGHT_OF, backImage.getId());
        rvTitleParam.leftMargin=20;
        rvHeader.addView(titleView, rvTitleParam);


        FrameLayout viewLayout = new FrameLayout(getActivity());
        // addView throws IllegalStateException if webView already has a parent, so the same
        // WebView cannot be placed in two fragments at once.
        viewLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        LayoutParams rvMainParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout rvMain = new RelativeLayout(getActivity());
        rvMain.setLayoutParams(rvMainParam);
        rvMain.addView(rvHeader);

        LayoutParams rvWebViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The web content always starts under the header, so a height change made by headerSetup
        // shifts it too.
        rvWebViewParam.addRule(RelativeLayout.BELOW, rvHeader.getId());
        rvMain.addView(viewLayout, rvWebViewParam);
        return rvMain;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "CUnityFragment # onActivityResult # requestCode=" + requestCode + " # resultCode=" + resultCode);

        CWebViewPlugin vp = CWebViewPlugin.getInstance();
        if (requestCode == 1) {
            if (null == vp.mUploadMessage)
                return;
            // A cancelled pick, or one with no returned intent, passes null to the callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            vp.mUploadMessage.onReceiveValue(result);
            vp.mUploadMessage = null;
        } else if (requestCode == 2) {
            if (null == vp.mUploadMessageForAndroid5)
                return;

            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback gets an empty array rather than null when nothing was picked, for
            // example new Uri[]{} after the user backs out.
            if (result != null) {
                Log.v(TAG, "CUnityFragment # result.getPath()=" + result.getPath());
                vp.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                vp.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            vp.mUploadMessageForAndroid5 = null;
        } else if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into the file named by mCurrentPhotoPath, set in
                // createImageFile, so the path is read from the singleton instead of from the
                // intent.
                File file = new File(vp.mCurrentPhotoPath);

                Uri photoUri = Uri.fromFile(file);
                // Asks the media scanner to index the new photo so it shows up in other apps'
                // galleries.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

                vp.mUploadMessage.onReceiveValue(photoUri);
                vp.mUploadMessage = null;
            } else {
                // createTempFile already created an empty file before the camera started. On
                // cancel, that file is removed here so no empty JPEG is left behind.
                File file = new File(vp.mCurrentPhotoPath);
                Log.v(TAG, "CUnityFragment # file=" + file.exists());
                if (file.exists()) {
                    file.delete();
                }
                vp.mUploadMessage.onReceiveValue(null);
                vp.mUploadMessage = null;
            }
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        CWebViewPlugin vp = CWebViewPlugin.getInstance();
        // The callback is stored before the dialog opens. Every outcome (gallery, camera, cancel)
        // must end in onReceiveValue, which lets the page start another upload.
        vp.mUploadMessage = uploadMsg;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (items[which].equals(items[0])) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    // Request code 1 sends the result to the first branch of onActivityResult.
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

                } else if (items[which].equals(items[1])) {
                    dispatchTakePictureIntent();
                }

                dialogInterface.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.v(TAG, "CUnityFragment # onCancel");
                CWebViewPlugin vp = CWebViewPlugin.getInstance();
                // Cancelling the dialog with back or an outside tap resolves the upload with null,
                // so the page is not left waiting.
                vp.mUploadMessage.onReceiveValue(null);
                vp.mUploadMessage = null;
                dialogInterface.dismiss();
            }
        }).show();
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        CWebViewPlugin vp = CWebViewPlugin.getInstance();
        // Skips the dialog and goes straight to a system chooser for images. Request code 2
        // selects the array-callback branch of onActivityResult.
        vp.mUploadMessageForAndroid5 = uploadMsg;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, 2);
    }

    private void dispatchTakePictureIntent() {
        Uri imageUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent is fired only when some app can handle it. If the file cannot be
        // created, the camera is not started and the page gets no file.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                // The file must exist first because its path goes into EXTRA_OUTPUT. On
                // IOException, the upload resolves with null at once.
                imageUri = Uri.fromFile(createImageFile());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                CWebViewPlugin vp = CWebViewPlugin.getInstance();
                vp.mUploadMessage.onReceiveValue(null);
                vp.mUploadMessage = null;
                return;
            }
            // With EXTRA_OUTPUT set, the camera writes the full image into this file. That is why
            // the 4000 branch does not read intent data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            startActivityForResult(takePictureIntent, 4000);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Gives names of the form JPEG_yyyyMMdd_HHmmss_ followed by digits that createTempFile
        // adds, then ".jpg". Those digits keep two photos taken in the same second from colliding.
        // The date uses the default locale and time zone.
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/don_test/");
        if (!storageDir.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, createTempFile
            // throws IOException, which dispatchTakePictureIntent handles.
            storageDir.mkdirs();
        }

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the path of the image for the camera result later
        CWebViewPlugin vp = CWebViewPlugin.getInstance();
        // Stored on the singleton so it can be read by whichever onActivityResult receives code
        // 4000, the fragment's or the activity's.
        vp.mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    public void callUnityMethod(final String method, final String message) {
        // Posts to Unity's UI thread, and the message is sent only while webView is non-null. The
        // method and message strings pass unchanged to the game object in mGameObject.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null)
                    UnityPlayer.UnitySendMessage(mGameObject, method, message);
            }
        });
    }

    public void titleSetup(final String colorHex, final float fontSize){
        // If the view is not built yet, the change is retried once after 500 ms. If the view still
        // does not exist by then, the change is dropped. A font size of 0 means the size is left
        // unchanged.
        if(titleView==null){
            // new Handler() binds to the calling thread's Looper, so these setup methods must be
            // called from a thread that has one. colorHex goes through Color.parseColor, for
            // example "#FF0000", and an invalid string throws IllegalArgumentException.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(titleView==null)
                        return;
                    if(colorHex!=null)
                        titleView.setTextColor(Color.parseColor(colorHex));
                    if(fontSize!=0)
                        titleView.setTextSize(fontSize);
                }
            },500);
        }else {
            if(colorHex!=null)
                titleView.setTextColor(Color.parseColor(colorHex));
            if(fontSize!=0)
                titleView.setTextSize(fontSize);
        }
    }

    public void headerSetup(final String colorHex, final int height){
        Log.e(TAG, "headerSetup Heasder="+rvHeader);
        // Same retry rule as titleSetup: one attempt after 500 ms, then the change is dropped. A
        // null color leaves the background as it is, and a height of 0 keeps the current height.
        if(rvHeader==null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(rvHeader==null)
                        return;
                    if(colorHex!=null)
                        rvHeader.setBackgroundColor(Color.parseColor(colorHex));
                    if(height!=0){
                        // Reusing the existing params keeps the MATCH_PARENT width and changes
                        // only the height in pixels. For example, 200 makes the header 200 px tall
                        // and moves the web content down.
                        ViewGroup.LayoutParams param = rvHeader.getLayoutParams();
                        param.height = height;
                        rvHeader.setLayoutParams(param);
                    }
                }
            },500);
        }else {
            if(colorHex!=null)
                rvHeader.setBackgroundColor(Color.parseColor(colorHex));
            if(height!=0){
                ViewGroup.LayoutParams param = rvHeader.getLayoutParams();
                param.height = height;
                rvHeader.setLayoutParams(param);
            }
        }
    }

    public void backButtonSetup(final String colorHex){
        // A null color does nothing. Otherwise the icon is tinted through a color filter, retried
        // once after 500 ms if the view is not built yet.
        if(colorHex!=null){
            if(backImage==null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(backImage!=null)
                            backImage.setColorFilter(Color.parseColor(colorHex));
                    }
                },500);
            }else {
                backImage.setColorFilter(Color.parseColor(colorHex));
            }
        }
    }



}
