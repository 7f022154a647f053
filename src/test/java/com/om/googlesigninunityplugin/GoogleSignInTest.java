/*
 * Robolectric tests of GooglePlugIn's Login, Logout and Destroy as Unity drives them through
 * UnityHost, and of MainActivity's sign-in button. Each is checked by the last message logged to
 * Unity in gameObject.method(message) form. An answer step puts its key=value pairs into the
 * sign-in result intent, and a cancel returns no data.
 */
package com.om.googlesigninunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.britenor.CUnityPlayerActivity;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * Account fields given to an answer step as key=value pairs.
     */
    private static final String ANN = "id=7 email=ann@example.com displayName=Ann givenName=Ann familyName=Lee photoUrl=https://example.com/ann.png";

    @Test
    public void loginSendsEachAnsweredAccountAndACancelToLoginCallback() throws Exception {
        UnityHost unity = new UnityHost(CUnityPlayerActivity.class);
        unity.step("GooglePlugIn.Login Player");
        unity.step("answer " + ANN);
        assertEquals("Player.LoginCallback({\"id\":\"7\",\"status\":true,\"event_name\":\"g_signup\",\"email\":\"ann@example.com\","
                + "\"displayName\":\"Ann\",\"givenName\":\"Ann\",\"familyName\":\"Lee\",\"photoUrl\":\"https://example.com/ann.png\","
                + "\"error\":\"null\",\"obfuscatedIdentifier\":\"\",\"expirationTime\":0,\"grantedScopes\":[\"profile\",\"email\"]})",
                UnityHost.lastUnityMessage());

        unity.step("GooglePlugIn.Login Player");
        unity.step("answer id=8 email=bo@example.com");
        assertEquals(true, UnityHost.lastUnityMessage().startsWith("Player.LoginCallback({\"id\":\"8\",\"status\":true,\"event_name\":\"g_signup\",\"email\":\"bo@example.com\""));

        unity.step("GooglePlugIn.Login Player");
        unity.step("cancel");
        // With no data the sign-in counts as cancelled, giving status false and the cancelled
        // status code.
        assertEquals("Player.LoginCallback({\"status\":false,\"error\":12501})", UnityHost.lastUnityMessage());
    }

    @Test
    public void logoutSendsLogoutCallback() throws Exception {
        UnityHost unity = new UnityHost(CUnityPlayerActivity.class);
        unity.step("GooglePlugIn.Logout Player");
        unity.idle();
        // Here error is a JSON null, unlike the quoted "null" of a successful Login.
        assertEquals("Player.LogoutCallback({\"status\":true,\"error\":null})", UnityHost.lastUnityMessage());
    }

    @Test
    public void destroyTakesTheOverlayOffAndTheNextLoginMakesANewOne() throws Exception {
        UnityHost unity = new UnityHost(CUnityPlayerActivity.class);
        View content = unity.activity.findViewById(android.R.id.content);
        unity.step("GooglePlugIn.Login Player");
        unity.idle();
        View overlay = GooglePlugIn.layout;
        assertSame(content, overlay.getParent());

        unity.step("GooglePlugIn.Destroy");
        unity.idle();
        assertNull(overlay.getParent());
        // Destroy detaches the overlay and clears the static field, so the next Login builds
        // another.
        assertNull(GooglePlugIn.layout);

        unity.step("GooglePlugIn.Login Player");
        assertNotSame(overlay, GooglePlugIn.layout);
        assertSame(content, GooglePlugIn.layout.getParent());
    }

    @Test
    public void mainActivitySignInButtonRunsTheSignInOnEachTap() throws Exception {
        UnityHost unity = new UnityHost(MainActivity.class);
        unity.step("click Sign in");
        unity.step("answer " + ANN);
        // With no gameObject given, the target prints as null; each tap starts a new sign-in.
        assertEquals(true, UnityHost.lastUnityMessage().startsWith("null.LoginCallback({\"id\":\"7\",\"status\":true"));
        unity.step("click Sign in");
        unity.step("answer id=9");
        assertEquals(true, UnityHost.lastUnityMessage().startsWith("null.LoginCallback({\"id\":\"9\",\"status\":true"));
    }
}
