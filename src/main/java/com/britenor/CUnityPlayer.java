package com.britenor;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The player that CUnityPlayerActivity shows in place of the base class's one.
 */
public class CUnityPlayer extends UnityPlayer {
    /**
     * Only the type differs from UnityPlayer; the content-view test checks for it.
     */
    public CUnityPlayer(Context context) {
        super(context);
    }
}
