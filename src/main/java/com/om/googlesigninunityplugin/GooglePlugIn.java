/*
 * Opens Google sign-in or sign-out from Unity by hosting a GoogleSignInFragment inside the current
 * Unity activity. Login and Logout both record the Unity game object name that later receives the
 * callbacks. On the UI thread they attach one shared full-screen FrameLayout to the activity's
 * content view if it is not yet there, add a fresh child container to it, and commit a fragment
 * into that container, flagged true for sign-in or false for sign-out. The fragment reads the
 * object name back through getUnityGameObject. Destroy detaches the shared layout so the next call
 * builds it again.
 */
package com.om.googlesigninunityplugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.om.googlesigninunityplugin.fragment.GoogleSignInFragment;
import com.unity3d.player.UnityPlayer;

public class GooglePlugIn {
    private static final String TAG = "GooglePlugIn";
    /**
     * Name of the Unity object that gets LoginCallback or LogoutCallback; each Login or Logout
     * overwrites it, so the latest caller receives the reply.
     */
    private String gameObject;
    private Activity mActivity;
    /**
     * Set by the constructor, so getInstance returns the most recently built plugin, or null
     * before any is built.
     */
    private static GooglePlugIn instance;
    /**
     * Static, so one layout is shared by every plugin instance; it is created by the first Login
     * or Logout and reset to null by Destroy.
     */
    public static FrameLayout layout=null;

    public GooglePlugIn() {
        instance = this;
    }

    public static GooglePlugIn getInstance() {
        return instance;
    }

    public String getUnityGameObject() {
        return gameObject;
    }

    public void Logout(String gameObject) {
        // The activity is read at call time, and Destroy later uses this stored reference to find
        // the content view.
        mActivity = UnityPlayer.currentActivity;
        this.gameObject = gameObject;
        Log.e(TAG, "Init: mActivity=" + mActivity.getClass().getName());
        // View changes and fragment transactions are posted to the UI thread rather than run on
        // the calling thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                /* Create a new FrameLayout: */

                if (layout == null) {
                    // Only the first call attaches the outer layout; later calls reuse it and
                    // stack another container inside it.
                    layout = new FrameLayout(mActivity);
                    // Add the container to the view hierarchy of the main activity:
                    ViewGroup conView = mActivity.findViewById(android.R.id.content);
                    conView.addView(layout);
                }
                // Each call gets its own container so the new fragment has a distinct view id to
                // be added into; containers are not removed here, so repeated calls keep adding
                // them to the shared layout.
                FrameLayout fragContainer = new FrameLayout(mActivity);
                // View.generateViewId exists only from API 17, the first level above JELLY_BEAN
                // (16).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    fragContainer.setId(View.generateViewId());
                } else {
                    fragContainer.setId(0);
                }
                fragContainer.setFocusable(true);
                fragContainer.setFocusableInTouchMode(true);
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragContainer, parms);

                // False makes the fragment sign out as soon as its view is created.
                GoogleSignInFragment fragment = GoogleSignInFragment.getFragment(GooglePlugIn.this, false);
                FragmentManager manager = mActivity.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The commit runs later, and the fragment's onCreateView, where the sign-out
                // starts, runs once the transaction executes.
                transaction.add(fragContainer.getId(), fragment).commit();
                Log.e(TAG, "New INit*********************");
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same steps as Logout, except the fragment is built with true so it launches the sign-in
     * screen.
     */
    public void Login(String gameObject) {
        mActivity = UnityPlayer.currentActivity;
        this.gameObject = gameObject;
        Log.e(TAG, "Init: mActivity=" + mActivity.getClass().getName());
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                /* Create a new FrameLayout: */

                if (layout == null) {
                    layout = new FrameLayout(mActivity);
                    // Add the container to the view hierarchy of the main activity:
                    ViewGroup conView = mActivity.findViewById(android.R.id.content);
                    conView.addView(layout);
                }
                FrameLayout fragContainer = new FrameLayout(mActivity);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    fragContainer.setId(View.generateViewId());
                } else {
                    fragContainer.setId(0);
                }
                fragContainer.setFocusable(true);
                fragContainer.setFocusableInTouchMode(true);
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragContainer, parms);

                GoogleSignInFragment fragment = GoogleSignInFragment.getFragment(GooglePlugIn.this, true);
                FragmentManager manager = mActivity.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(fragContainer.getId(), fragment).commit();
                Log.e(TAG, "New INit*********************");
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void Destroy() {
        // Posts through UnityPlayer.currentActivity, but removes the layout from the content view
        // of the activity stored by the last Login or Logout.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (layout != null) {
                    ViewGroup conView = mActivity.findViewById(android.R.id.content);
                    conView.removeView(layout);
                    // Detached container must be recreated on the next Login/Logout
                    layout = null;
                }
            }
        });
    }
}
