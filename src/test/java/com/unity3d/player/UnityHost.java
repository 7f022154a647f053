/*
 * Plays Unity's side against the plugins under Robolectric. It starts an activity, calls plugin
 * methods by reflection, answers or cancels requests started for a result, clicks texts, dialog
 * items or ids, and calls the WebView's chrome client as a page would. Tests use an instance
 * directly, while main hands its arguments to the Run test through a system property so they run
 * inside Robolectric's JUnit runner. Every step except a plugin call idles the main looper before
 * and after acting, so posted UI work and newly shown dialogs are settled.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenor.CWebViewPlugin;
import com.om.googlesigninunityplugin.GooglePlugIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Does Unity's part, under Robolectric as Android: starts the activity given first, then carries
 * out each further argument as one step, and shows the log, where each UnitySendMessage reads
 * "Unity: gameObject.method(message)". Steps:
 * "Class.Method arg..." (GooglePlugIn or CWebViewPlugin, one instance a class), "answer [uri=U] key=value...",
 * "cancel" (the open dialog, else the newest request), "click TEXT" (text, dialog item or view id),
 * "page METHOD [N]" (onProgressChanged, onShowCustomView, onHideCustomView, onShowFileChooser, openFileChooser).
 */
public class UnityHost {
    /**
     * Exits with 1 if any step failed, after printing each failure's trace to standard error.
     */
    public static void main(String[] args) {
        // Steps are joined with newlines, so a step containing a newline would be split into two.
        System.setProperty("unity.host.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            String[] args = System.getProperty("unity.host.args").split("\n");
            // The first argument names the Activity class; asSubclass throws ClassCastException
            // for any other class.
            UnityHost host = new UnityHost(Class.forName(args[0]).asSubclass(Activity.class));
            for (String step : Arrays.copyOfRange(args, 1, args.length))
                host.step(step);
            host.idle();
            host.show(host.activity.findViewById(android.R.id.content), "");
            if (CWebViewPlugin.getInstance() != null)
                System.out.println("CWebViewPlugin progress=" + CWebViewPlugin.getInstance().progress);
        }
    }

    public final Activity activity;
    /**
     * One plugin per class name, made on its first call and reused, so later calls see the same
     * plugin state.
     */
    private final Map<String, Object> plugins = new HashMap<>();
    /** What the page receives from a file chooser. */
    public ValueCallback<Object> pageReceiver = value -> System.out.println("page received: "
            + (value instanceof Uri[] ? Arrays.toString((Uri[]) value) : value));

    /**
     * Starts the activity, with a camera app that resolves the capture intent, as a device has.
     * Each start is a new process, so no overlay is left from an earlier one.
     */
    public UnityHost(Class<? extends Activity> activityClass) {
        // Resetting both static overlays makes the plugins build new ones for this activity.
        GooglePlugIn.layout = null;
        CWebViewPlugin.layout = null;
        // A resolvable activity for ACTION_IMAGE_CAPTURE lets a camera intent resolve; its package
        // and class need not exist.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity = Robolectric.buildActivity(activityClass).setup().get();
    }

    /** The newest message that reached Unity. */
    public static String lastUnityMessage() {
        // Throws IndexOutOfBoundsException when nothing is logged under the Unity tag yet.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    public void idle() {
        // Runs main-looper tasks due within the next 500 ms of clock time; later ones stay queued.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    public void step(String step) throws Exception {
        System.out.println("> " + step);
        // Splitting on single spaces means arguments cannot contain spaces; only click uses the
        // raw text after its word.
        String[] words = step.split(" ");
        String[] rest = Arrays.copyOfRange(words, 1, words.length);
        if (words[0].contains(".")) {
            call(words[0], rest);
            return;
        }
        idle();
        // Read after idling, so a dialog the previous step opened counts as open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogOpen = dialog != null && dialog.isShowing();
        switch (words[0]) {
            case "answer":
                answer(Activity.RESULT_OK, rest);
                break;
            case "cancel":
                // cancel prefers a showing dialog; only when none is showing does it reject a
                // pending request, with null data.
                if (dialogOpen)
                    dialog.cancel();
                else
                    answer(Activity.RESULT_CANCELED, null);
                break;
            case "click":
                // substring(6) drops "click " and keeps inner spaces, so "click Pick Image" gives
                // "Pick Image".
                click(step.substring(6), dialogOpen);
                break;
            case "page":
                // For "page onProgressChanged 40", rest is [onProgressChanged, 40] and n is 40;
                // without a number n is 0.
                page(words[1], rest.length > 1 ? Integer.parseInt(rest[1]) : 0);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        idle();
    }

    /** Calls a public method of GooglePlugIn or CWebViewPlugin, as Unity's AndroidJavaObject does. */
    public void call(String classAndMethod, String[] args) throws Exception {
        String[] names = classAndMethod.split("\\.");
        // Any name other than GooglePlugIn is taken as a class in com.britenor.
        String className = names[0].equals("GooglePlugIn") ? "com.om.googlesigninunityplugin.GooglePlugIn" : "com.britenor." + names[0];
        Object plugin = plugins.get(className);
        if (plugin == null)
            plugins.put(className, plugin = Class.forName(className).getConstructor().newInstance());
        // The first public method with this name and argument count is invoked; among overloads of
        // the same count, getMethods order decides.
        for (Method method : plugin.getClass().getMethods()) {
            if (!method.getName().equals(names[1]) || method.getParameterCount() != args.length)
                continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Only int and float are converted; any other parameter gets the raw string, so a
                // non-String type makes invoke throw IllegalArgumentException.
                values[i] = type == int.class ? Integer.valueOf(args[i]) : type == float.class ? Float.valueOf(args[i]) : args[i];
            }
            method.invoke(plugin, values);
            return;
        }
        throw new NoSuchMethodException(classAndMethod);
    }

    /**
     * Returns a result to the newest startActivityForResult; with given pairs (or none), the data
     * holds the started intent's extras plus those pairs, "uri" being the data Uri.
     */
    public void answer(int resultCode, String[] given) {
        // The returned request is removed, so each answer or cancel uses up one request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("answering request " + started.requestCode + ": " + started.intent);
        // Null given, from cancel, sends no data; otherwise the data copies the started intent's
        // extras, which is how EXTRA_OUTPUT or requested scopes come back.
        Intent data = given == null ? null : new Intent().putExtras(started.intent);
        for (int i = 0; given != null && i < given.length; i++) {
            // Split at the first '=' only, so a value such as a URL keeps any later '='.
            String[] pair = given[i].split("=", 2);
            if (pair[0].equals("uri"))
                data.setData(Uri.parse(pair[1]));
            else
                data.putExtra(pair[0], pair[1]);
        }
        // receiveResult finds the request code of that intent and calls the activity's
        // onActivityResult with it.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    public void click(String text, boolean dialogOpen) {
        // A dialog item with exactly this text wins; otherwise a view is clicked, and a
        // NullPointerException follows if none matches.
        if (dialogOpen) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            int item = Arrays.asList(shadowOf(dialog).getItems()).indexOf(text);
            if (item >= 0) {
                shadowOf(dialog).clickOnItem(item);
                return;
            }
        }
        find(text).performClick();
    }

    /** The view that shows text, or else whose id is text; the newest where several do. */
    public View find(String text) {
        // Only the activity window's views are searched; dialogs have their own windows.
        View decor = activity.getWindow().getDecorView();
        View shown = find(decor, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
        // Text is tried first, so a view showing "12" is found before the view whose id is 12.
        return shown != null ? shown : find(decor, view -> String.valueOf(view.getId()).equals(text));
    }

    /** The newest view in the tree under root that matches. */
    private static View find(View root, Predicate<View> matches) {
        // The root counts first and each later match among the children replaces it, so the last
        // match in child order wins.
        View found = matches.test(root) ? root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = find(((ViewGroup) root).getChildAt(i), matches);
            if (child != null)
                found = child;
        }
        return found;
    }

    /** As the WebView does when its page asks: calls the installed WebChromeClient. */
    public void page(String method, int n) throws Exception {
        // Needs the overlay from CWebViewPlugin.Init; the last WebView in it is the newest page.
        WebView webView = webView(CWebViewPlugin.layout);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        switch (method) {
            case "onProgressChanged": client.onProgressChanged(webView, n); break;
            case "onShowCustomView": client.onShowCustomView(new View(activity), () -> { }); break;
            case "onHideCustomView": client.onHideCustomView(); break;
            // The raw cast passes the Object receiver where a ValueCallback<Uri[]> is expected;
            // the chooser params are null.
            case "onShowFileChooser": client.onShowFileChooser(webView, (ValueCallback) pageReceiver, null); break;
            default:
                // Any other name, such as openFileChooser, is found by reflection as a public
                // method of the client's class taking one ValueCallback.
                Method legacy = client.getClass().getMethod(method, ValueCallback.class);
                // setAccessible lets the call go through when the client's class is not public, as
                // with an anonymous class.
                legacy.setAccessible(true);
                legacy.invoke(client, pageReceiver);
        }
    }

    public static WebView webView(View root) {
        return (WebView) find(root, view -> view instanceof WebView);
    }

    /** Prints the view tree: ids, texts, colours, tints and the WebView's URL. */
    private void show(View view, String indent) {
        String line = indent + view.getClass().getSimpleName() + " id=" + view.getId()
                + " " + view.getWidth() + "x" + view.getHeight();
        if (view.getBackground() instanceof ColorDrawable)
            line += String.format(" background=#%08X", ((ColorDrawable) view.getBackground()).getColor());
        if (view instanceof TextView)
            line += String.format(" text=\"%s\" color=#%08X size=%.0fpx", ((TextView) view).getText(),
                    ((TextView) view).getCurrentTextColor(), ((TextView) view).getTextSize());
        if (view instanceof ImageView && ((ImageView) view).getColorFilter() != null)
            line += String.format(" tint=#%08X", ((PorterDuffColorFilter) ((ImageView) view).getColorFilter()).getColor());
        if (view instanceof WebView)
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        System.out.println(line);
        // A WebView's children are not printed, since its line already carries the URL.
        if (view instanceof ViewGroup && !(view instanceof WebView))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
