/*
 * Stand-in for the Unity engine's activity, which can't be had here: it makes the player and
 * shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Passes no pause, resume or destroy to the player, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
