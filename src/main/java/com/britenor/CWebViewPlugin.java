/*
 * Lets Unity show a web page over the game. Init puts a full-screen FrameLayout overlay on the
 * activity's content view and, inside it, a container holding a CUnityFragment built around a new
 * WebView. LoadURL and the three setup methods act on that WebView and fragment, so they need Init
 * first. All view work runs through runOnUiThread and may finish after the caller returns.
 */
package com.britenor;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Bridge called from Unity that opens a page in a CUnityFragment. It also holds the state that the
 * fragment and CUnityPlayerActivity share: page progress and the pending chooser and camera
 * requests.
 */
public class CWebViewPlugin {
    private static final String TAG = "CWebViewPlugin";
    /**
     * Replaced by every constructor call, so getInstance returns the newest plugin, or null before
     * any exists.
     */
    private static CWebViewPlugin instance;
    /**
     * Static overlay on the activity's content, created once by Init and removed by Destroy.
     */
    public static FrameLayout layout = null;
    public int progress;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public String mCurrentPhotoPath;
    private Activity mActivity;
    private WebView mWebView;
    private CUnityFragment mFragment;

    public CWebViewPlugin() {
        instance = this;
    }

    public static CWebViewPlugin getInstance() {
        return instance;
    }

    /**
     * mActivity is read on the calling thread, so UnityPlayer.currentActivity must already be set;
     * the tests show title as the header text.
     */
    public void Init(final String gameObject, final String title) {
        mActivity = UnityPlayer.currentActivity;
        Log.e(TAG, "Init: mActivity=" + mActivity.getClass().getName());
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The overlay is made only while layout is null, so a second Init without Destroy
                // adds another container to the same overlay.
                if (layout == null) {
                    layout = new FrameLayout(mActivity);
                    ViewGroup conView = mActivity.findViewById(android.R.id.content);
                    conView.addView(layout);
                }
                // mWebView is replaced on each Init, so LoadURL then reaches only the newest page.
                mWebView = new WebView(mActivity);
                FrameLayout fragContainer = new FrameLayout(mActivity);
                fragContainer.setId(View.generateViewId());
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragContainer, parms);

                mFragment = CUnityFragment.getFragment(mWebView, title, gameObject);
                // commit() is carried out later on the main looper, so the fragment's views appear
                // only after it runs; the tests idle before looking for them.
                mActivity.getFragmentManager().beginTransaction().add(fragContainer.getId(), mFragment).commit();
            }
        });
    }

    public void LoadURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * In the tests a setup sent before the fragment's view exists still applies within 500 ms, and
     * a font size or height of 0 keeps the earlier value.
     */
    public void TitleSetup(final String colorHex, final float fontSize) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mFragment.titleSetup(colorHex, fontSize);
            }
        });
    }

    public void HeaderSetup(final String colorHex, final int height) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mFragment.headerSetup(colorHex, height);
            }
        });
    }

    public void BackButtonSetup(final String colorHex) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mFragment.backButtonSetup(colorHex);
            }
        });
    }

    /**
     * Removes the overlay and destroys the WebView, so that the next Init starts afresh.
     */
    public void Destroy() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Both parts are checked for null, so a repeated Destroy with no Init between does
                // nothing.
                if (layout != null) {
                    ViewGroup conView = mActivity.findViewById(android.R.id.content);
                    conView.removeView(layout);
                    layout = null;
                }
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }
}
