/*
 * A Unity player activity that uses CUnityPlayer as its content view. It handles the same three
 * request codes as CUnityFragment for results delivered to the activity, completing and clearing
 * the upload callbacks and photo path shared on the CWebViewPlugin singleton.
 */
package com.britenor;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class CUnityPlayerActivity extends UnityPlayerActivity {
    private static final String TAG = "CUnityPlayerActivity";

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content view is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // Stores a CUnityPlayer in the inherited mUnityPlayer field and makes it the content view.
        // requestFocus lets it receive key input.
        mUnityPlayer = new CUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "CUnityPlayerActivity # onActivityResult # requestCode=" + requestCode + " # resultCode=" + resultCode);
        CWebViewPlugin vp = CWebViewPlugin.getInstance();
        if (requestCode == 1) {
            if (null == vp.mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            vp.mUploadMessage.onReceiveValue(result);
            vp.mUploadMessage = null;
        } else if (requestCode == 2) {
            if (null == vp.mUploadMessageForAndroid5)
                return;

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                Log.v(TAG, "CUnityPlayerActivity # result.getPath()=" + result.getPath());
                vp.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                vp.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            vp.mUploadMessageForAndroid5 = null;
        } else if (requestCode == 4000) {
            if (resultCode == RESULT_OK) {
                File file = new File(vp.mCurrentPhotoPath);

                Uri photoUri = Uri.fromFile(file);
                // Asks the media scanner to index the captured photo, then passes its file Uri to
                // the waiting callback.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

                vp.mUploadMessage.onReceiveValue(photoUri);
                vp.mUploadMessage = null;
            } else {
                File file = new File(vp.mCurrentPhotoPath);
                Log.v(TAG, "CUnityPlayerActivity # file=" + file.exists());
                if (file.exists()) {
                    // Removes the empty file created before the camera started, then resolves the
                    // upload with null.
                    file.delete();
                }
                vp.mUploadMessage.onReceiveValue(null);
                vp.mUploadMessage = null;
            }
        }
    }
}
