package com.om.googlesigninunityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.om.googlesigninunityplugin.fragment.GoogleSignInFragment;

/**
 * Standalone host for trying the fragment outside Unity.
 */
public class MainActivity extends Activity {
    private FrameLayout fragLayout;
    GoogleSignInFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragLayout = findViewById(R.id.fragment);
        // Built with isForLogin true, so adding the fragment launches sign-in from onCreateView.
        fragment = GoogleSignInFragment.getFragment(new GooglePlugIn(), true);
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    public void sign(View view) {
        // Adding the fragment starts sign-in; signIn itself has an empty body. A fragment can be
        // added once only, so each tap hosts a fresh one.
        fragment = GoogleSignInFragment.getFragment(new GooglePlugIn(), true);
        getFragmentManager().beginTransaction().add(fragLayout.getId(), fragment).commit();
        fragment.signIn();
    }
}
