/*
 * Robolectric tests that drive CUnityPlayerActivity and CWebViewPlugin through UnityHost steps as
 * Unity would, then check the view tree, the plugin's shared fields and what the page's chooser
 * callbacks receive. Header parts are found with UnityHost.find by numeric id: 11 is the header
 * bar, 12 the title text and 13 the back button, as the assertions use them. JUnit makes a new
 * instance per test, so each test gets its own UnityHost and a fresh activity with the static
 * overlays cleared.
 */
package com.britenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CUnityTest {
    /**
     * A content Uri fed back as the chosen file; it is only compared, never opened.
     */
    private static final Uri PICKED = Uri.parse("content://media/1");
    private final UnityHost unity = new UnityHost(CUnityPlayerActivity.class);
    /**
     * Chooser results in arrival order, so get(0) is the first answer and get(1) the next.
     */
    private final List<Object> received = new ArrayList<>();

    /** Opens a page, as Unity does, with what the page receives from choosers kept in received. */
    private void open() throws Exception {
        // Routes chooser results into received instead of printing them.
        unity.pageReceiver = received::add;
        unity.step("CWebViewPlugin.Init Player News");
        unity.step("CWebViewPlugin.LoadURL https://example.com/");
        // Idling runs the posted Init and LoadURL work and the fragment commit, so the views exist
        // afterwards.
        unity.idle();
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void activityStartsWithNoTitleAndCUnityPlayerAsContent() {
        ViewGroup content = unity.activity.findViewById(android.R.id.content);
        // Init reads UnityPlayer.currentActivity, so it must be this activity.
        assertTrue(content.getChildAt(0) instanceof CUnityPlayer);
        assertSame(unity.activity, UnityPlayer.currentActivity);
        assertTrue(unity.activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void initOpensThePageUnderTheHeaderWithProgressAndFullscreenVideo() throws Exception {
        open();
        ViewGroup content = unity.activity.findViewById(android.R.id.content);
        assertSame(content, CWebViewPlugin.layout.getParent());
        assertEquals("News", ((TextView) unity.find("12")).getText().toString());
        // No HeaderSetup has run, so this is the header's default background.
        assertEquals(0xFF636161, color(unity.find("11")));
        assertEquals("https://example.com/", shadowOf(UnityHost.webView(CWebViewPlugin.layout)).getLastLoadedUrl());

        unity.step("page onProgressChanged 40");
        assertEquals(40, CWebViewPlugin.getInstance().progress);
        int children = CWebViewPlugin.layout.getChildCount();
        // Showing a custom view adds one child and turns the overlay opaque black; hiding removes
        // it and sets colour 0, which is transparent.
        unity.step("page onShowCustomView");
        assertEquals(children + 1, CWebViewPlugin.layout.getChildCount());
        assertEquals(0xFF000000, color(CWebViewPlugin.layout));
        unity.step("page onHideCustomView");
        assertEquals(children, CWebViewPlugin.layout.getChildCount());
        assertEquals(0, color(CWebViewPlugin.layout));
    }

    @Test
    public void backButtonSendsBackToUnity() throws Exception {
        open();
        unity.step("click 13");
        // The back button sends method back with an empty message to the gameObject given to Init.
        assertEquals("Player.back()", UnityHost.lastUnityMessage());
    }

    @Test
    public void headerStylingAppliesAfter500msBeforeTheViewExistsAndAtOnceAfter() throws Exception {
        unity.step("CWebViewPlugin.Init Player News");
        // These setups are queued right after Init, before the fragment's views exist; one 500 ms
        // idle lets them all take effect.
        unity.step("CWebViewPlugin.TitleSetup #FF0000 20");
        unity.step("CWebViewPlugin.HeaderSetup #00FF00 200");
        unity.step("CWebViewPlugin.BackButtonSetup #0000FF");
        unity.idle();
        TextView title = (TextView) unity.find("12");
        View header = unity.find("11");
        ImageView back = (ImageView) unity.find("13");
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0.01f);
        assertEquals(0xFF00FF00, color(header));
        assertEquals(200, header.getLayoutParams().height);
        assertEquals(0xFF0000FF, ((PorterDuffColorFilter) back.getColorFilter()).getColor());

        // Now the views exist and there is no idle: colours change at once, while size 0 and
        // height 0 leave 20 and 200 unchanged.
        unity.step("CWebViewPlugin.TitleSetup #FFFFFF 0");
        unity.step("CWebViewPlugin.HeaderSetup #000000 0");
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0.01f);
        assertEquals(0xFF000000, color(header));
        assertEquals(200, header.getLayoutParams().height);
    }

    @Test
    public void android5ChooserHandsThePickedUriOrAnEmptyArray() throws Exception {
        open();
        unity.step("page onShowFileChooser");
        unity.step("answer uri=" + PICKED);
        unity.step("page onShowFileChooser");
        // No dialog is open, so cancel rejects the pending request, and this chooser gets an empty
        // array, not null.
        unity.step("cancel");
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) received.get(0));
        assertArrayEquals(new Uri[]{}, (Uri[]) received.get(1));
    }

    @Test
    public void legacyChooserHandsThePickOrNullAlsoWhenDismissed() throws Exception {
        open();
        unity.step("page openFileChooser");
        assertArrayEquals(new CharSequence[]{"Pick Image", "Open Camera"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        unity.step("click Pick Image");
        unity.step("answer uri=" + PICKED);
        unity.step("page openFileChooser");
        unity.step("click Pick Image");
        // The dialog closed after the click, so this cancel rejects the pick request itself,
        // giving null.
        unity.step("cancel");
        assertEquals(PICKED, received.get(0));
        assertNull(received.get(1));

        unity.step("page openFileChooser");
        // Cancelling the dialog itself also gives null and clears the pending single-Uri callback.
        unity.step("cancel");
        assertNull(CWebViewPlugin.getInstance().mUploadMessage);
        assertNull(received.get(2));
    }

    @Test
    public void cameraHandsTheTakenPhotoOrNullWhenCancelledOrNoFileCanBeMade() throws Exception {
        open();
        unity.step("page openFileChooser");
        unity.step("click Open Camera");
        Intent capture = shadowOf(unity.activity).peekNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output file has a JPEG_ name ending in .jpg inside a don_test folder, and it exists
        // before the camera answers.
        assertTrue(photo.getPath().matches(".*/don_test/JPEG_.*\\.jpg") && new File(photo.getPath()).exists());
        // An answer with no pairs still returns data, and the page receives the photo Uri, not any
        // data Uri.
        unity.step("answer");
        assertEquals(photo, received.get(0));

        unity.step("page openFileChooser");
        unity.step("click Open Camera");
        File second = new File(CWebViewPlugin.getInstance().mCurrentPhotoPath);
        assertTrue(second.exists());
        // A cancelled capture deletes the photo file made for it.
        unity.step("cancel");
        assertFalse(second.exists());
        assertNull(received.get(1));

        File dir = second.getParentFile();
        // Replacing the folder with a plain file of its name keeps the photo file from being
        // created; the click then gives the page null with no answer step.
        assertTrue(dir.renameTo(new File(dir + "_old")) && dir.createNewFile());
        unity.step("page openFileChooser");
        unity.step("click Open Camera");
        assertNull(received.get(2));
    }

    @Test
    public void resultsDeliveredToTheActivityReachThePendingCallbacks() throws Exception {
        open();
        CUnityPlayerActivity activity = (CUnityPlayerActivity) unity.activity;
        unity.step("page onShowFileChooser");
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(PICKED));
        unity.step("page openFileChooser");
        unity.step("click Pick Image");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(PICKED));
        unity.step("page openFileChooser");
        unity.step("click Open Camera");
        File photo = new File(CWebViewPlugin.getInstance().mCurrentPhotoPath);
        // A camera result needs no data intent: the page gets the Uri of the file at
        // mCurrentPhotoPath.
        activity.onActivityResult(4000, Activity.RESULT_OK, null);
        unity.step("page openFileChooser");
        unity.step("click Open Camera");
        File cancelled = new File(CWebViewPlugin.getInstance().mCurrentPhotoPath);
        activity.onActivityResult(4000, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) received.get(0));
        assertEquals(PICKED, received.get(1));
        assertEquals(Uri.fromFile(photo), received.get(2));
        assertFalse(cancelled.exists());
        assertNull(received.get(3));
    }

    @Test
    public void destroyTakesThePageAwayAndInitOpensANewOne() throws Exception {
        open();
        View overlay = CWebViewPlugin.layout;
        unity.step("CWebViewPlugin.Destroy");
        // Destroy detaches the overlay and clears the static field.
        assertNull(overlay.getParent());
        assertNull(CWebViewPlugin.layout);

        // A new Init then builds a different overlay on the content view, with the new title.
        unity.step("CWebViewPlugin.Init Player Again");
        unity.idle();
        assertNotSame(overlay, CWebViewPlugin.layout);
        assertSame(unity.activity.findViewById(android.R.id.content), CWebViewPlugin.layout.getParent());
        assertEquals("Again", ((TextView) unity.find("12")).getText().toString());
    }
}
