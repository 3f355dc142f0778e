/*
 * Checks under Robolectric that the app launches MainActivity in a Capacitor bridge, and that the
 * AppDisguise plugin changes which launcher entry is shown. Each test sends plugin calls through
 * the bridge's JavaScript interface, as the page would, then compares the reply's mode with the
 * components' enabled states and the launcher labels.
 */
package com.galnetra.mace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * JUnit makes a new instance for each test, so ids restart at 1 in each test.
     */
    private int callbackId;

    @Before
    public void launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "140";
        // A WebView package is registered before the activity is built, so setup sees one
        // installed.
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galnetra.mace");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void start() {
        assertNotNull(activity.getBridge().getPlugin("AppDisguise"));
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        // substring(3) skips the three state digits, which may still read 0 (default) here, and
        // checks only that "Mace" is the sole launcher label.
        assertEquals(" Mace", entries().substring(3));
    }

    @Test
    public void setDisguiseLeavesOneEntry() throws Exception {
        assertEquals("calculator", call("setDisguise", "calculator"));
        // The digits are the states of MainActivity, Calculator and Notepad; 1 is enabled and 2
        // disabled, so 212 leaves only Calculator.
        assertEquals("212 Calculator", entries());
        assertEquals("notepad", call("setDisguise", "notepad"));
        assertEquals("221 Notepad", entries());
        assertEquals("none", call("setDisguise", "none"));
        assertEquals("122 Mace", entries());
    }

    @Test
    public void getDisguiseTellsModeInForce() throws Exception {
        assertEquals("none", call("getDisguise", ""));
        call("setDisguise", "notepad");
        assertEquals("notepad", call("getDisguise", ""));
        call("setDisguise", "calculator");
        assertEquals("calculator", call("getDisguise", ""));
    }

    @Test
    public void unknownModeKeepsOwnEntry() throws Exception {
        call("setDisguise", "calculator");
        // Mode names are matched case-sensitively, so "Calculator" answers none and restores the
        // app's own entry.
        assertEquals("none", call("setDisguise", "Calculator"));
        assertEquals("122 Mace", entries());
    }

    // Posts a call as the page does; reads the mode the bridge answers in the WebView.
    private String call(String method, String mode) throws Exception {
        ShadowWebView web = shadowOf(activity.getBridge().getWebView());
        // The id keeps its closing quote, so the wait below cannot take the reply to call 1 for
        // the reply to call 10.
        String id = "\"callbackId\":\"" + ++callbackId + "\"", js = "";
        ((MessageHandler) web.getJavascriptInterface("androidBridge")).postMessage("{" + id + ",\"pluginId\":\"AppDisguise\","
            + "\"methodName\":\"" + method + "\",\"options\":{\"mode\":\"" + mode + "\"}}");
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so that the
        // bridge's queued reply runs.
        for (int i = 0; i < 500 && !js.contains(id); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Concatenation turns a null result into "null", so contains needs no null check.
            js = "" + web.getLastEvaluatedJavascript();
        }
        // A reply holding "mode":"notepad" yields notepad.
        return js.replaceAll(".*\"mode\":\"(\\w*)\".*", "$1");
    }

    // The entries' states, then the launcher's labels.
    private String entries() {
        var pm = activity.getPackageManager();
        String entries = "";
        for (String name : new String[] {"MainActivity", "Calculator", "Notepad"}) {
            entries += pm.getComponentEnabledSetting(new ComponentName(activity, "com.galnetra.mace." + name));
        }
        for (var info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            entries += " " + info.loadLabel(pm);
        }
        return entries;
    }
}
