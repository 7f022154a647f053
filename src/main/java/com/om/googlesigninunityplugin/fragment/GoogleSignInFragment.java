/*
 * Runs one Google sign-in or sign-out and reports the outcome to Unity as JSON. getFragment builds
 * the fragment with its plugin and mode. When the host adds it, onCreateView builds a client that
 * also asks for the email, then either launches the sign-in activity or signs out. The sign-in
 * result returns through onActivityResult, which passes the completed task to handleSignInResult
 * to send a LoginCallback message. Sign-out sends LogoutCallback from its completion listener.
 * Both messages go to whatever game object name the plugin holds when the callback fires.
 */
package com.om.googlesigninunityplugin.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.om.googlesigninunityplugin.GooglePlugIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

public class GoogleSignInFragment extends Fragment {
    private static final String TAG = "GoogleSignInFragment";
    /**
     * Created in onCreateView, so signOut, which uses it, is only reached after that point.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code matched in onActivityResult to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 100;
    private GooglePlugIn mGooglePlugIn;
    private boolean isForLogin;

    /**
     * The plugin and mode are stored in plain fields on the new instance rather than in an
     * arguments Bundle.
     */
    public static GoogleSignInFragment getFragment(GooglePlugIn mGooglePlugIn, boolean isForLogin) {
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        fragment.mGooglePlugIn = mGooglePlugIn;
        fragment.isForLogin = isForLogin;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // Chosen once per fragment: true starts sign-in and waits for onActivityResult, while
        // false signs out right away.
        if (isForLogin) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else
            signOut();

        // An empty view is returned; the fragment shows nothing and only needs to be attached to
        // launch sign-in and receive its result.
        return new FrameLayout(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Check for an existing Google Sign In account.
        GoogleSignIn.getLastSignedInAccount(getActivity());
    }

    public void signIn() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            // Results with any other request code are ignored.
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A failed sign-in makes getResult throw ApiException, which sends control to the
            // catch block and a false status.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.e(TAG, "Name:" + account.getDisplayName());
            Log.e(TAG, "Email:" + account.getEmail());
            Log.e(TAG, "Id:" + account.getId());
            Log.e(TAG, "Photo Uri:" + account.getPhotoUrl());

            // Hand-built JSON; the account's text fields are quoted and escaped, a missing one
            // giving "", while a missing photo URL is written as the text "null" inside quotes.
            String jsonData = "{\"id\":" + JSONObject.quote(account.getId()) + ",\"status\":true,\"event_name\":\"g_signup\",\"email\":" + JSONObject.quote(account.getEmail()) +
                    ",\"displayName\":" + JSONObject.quote(account.getDisplayName()) +
                    ",\"givenName\":" + JSONObject.quote(account.getGivenName()) +
                    ",\"familyName\":" + JSONObject.quote(account.getFamilyName()) +
                    ",\"photoUrl\":\"" + account.getPhotoUrl() +
                     "\",\"error\":\"null\",\"obfuscatedIdentifier\":\"\",\"expirationTime\":0";

            // Each scope URI is quoted and followed by a comma, and the substring below drops the
            // last comma; for example, scopes a and b become "a","b", and the closing ] and }
            // finish the object.
            String grantScope = "";

            for (Scope scope : account.getGrantedScopes()) {
                grantScope += "\"" + scope.getScopeUri() + "\",";
            }
            jsonData += ",\"grantedScopes\":[" + grantScope.substring(0, grantScope.length() - 1) + "]}";

            Log.e("XXXXXXXXXXX= ", jsonData);
            // Calls the Unity method LoginCallback on the object named by the plugin at this
            // moment, passing the JSON text.
            UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LoginCallback", jsonData);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed message=" + e.getLocalizedMessage());
            // The failure reply holds only a false status and the numeric status code as the
            // error, written as a number rather than a string.
            UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LoginCallback",
                    "{\"status\":false,\"error\":" + e.getStatusCode() + "}");
        }
    }

    public static void printMap(Map<String, String> map) {
        String jsonStr = "";
        for (String key : map.keySet()) {
            jsonStr += "\"" + key + "\" = \"" + map.get(key) + "\"";
        }
    }

    private void signOut() {
        // The listener is tied to the activity, so the Task API removes it when that activity
        // stops.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    // Runs for both success and failure; status is the task's isSuccessful value,
                    // written as a bare true or false.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The error value is null on success and the exception's text, quoted,
                        // otherwise.
                        UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LogoutCallback",
                                "{\"status\":" + task.isSuccessful() + ",\"error\":" + (task.getException() == null ? null : JSONObject.quote(task.getException().toString())) + "}");
                    }
                });
    }

}
