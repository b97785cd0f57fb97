/*
 * Robolectric tests for MainActivity: each test gets a freshly built activity, drives its floating
 * menu, back key, saved state or WebView client, and checks the outcome through shadows. The
 * WebView shadow reports loaded URLs, cache clears, history and HTML data, while the activity
 * shadow reports started intents. Helpers gather the six menu views, read the starting scale of a
 * view's animation and fake a WebResourceRequest. Since the setup method rebuilds everything,
 * tests share no state and can run in any order.
 */
package com.garlezo.appxestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page: loaded on launch and after reload, and the target of the offline page's retry
     * link.
     */
    static final String HOME = "https://portal.example/public/";
    static final String STORE = "https://play.google.com/store/apps/details?id=com.garlezo.appxestudiante";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowWebView web;

    @Before
    public void start() {
        // setup() runs the lifecycle through resume, so the WebView and buttons exist before any
        // test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
    }

    private View[] menu() {
        return new View[] {activity.reloadText, activity.reloadFloatingButton, activity.rateText,
                activity.rateFloatingButton, activity.shareText, activity.shareFloatingButton};
    }

    private void assertMenu(int visibility) {
        for (View v : menu()) assertEquals(visibility, v.getVisibility());
    }

    // Scale of the view's animation at its first frame: 0 for expand_in, 1 for expand_out.
    private static float startScale(View v) {
        Transformation t = new Transformation();
        // Giving the animation nonzero sizes lets it set up its scale pivots, and a transformation
        // read at time 0 is its first frame.
        v.getAnimation().initialize(1, 1, 1, 1);
        v.getAnimation().getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // MSCALE_X picks the horizontal scale out of the nine row-major matrix values.
        return values[Matrix.MSCALE_X];
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Every method called on the proxy returns mainFrame, so isForMainFrame() reports the flag
        // passed in.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void startShowsPortalWithMenuHidden() {
        assertEquals(HOME, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getWebViewClient() instanceof MyWebviewClient);
        assertMenu(View.INVISIBLE);
        assertEquals(View.VISIBLE, activity.toggleFloatingButton.getVisibility());
    }

    @Test
    public void toggleExpandsThenCollapsesMenu() {
        activity.toggleFloatingButton.performClick();
        assertMenu(View.VISIBLE);
        // A gray tint marks the open menu; closing it restores colorPrimary, checked below.
        assertEquals(Color.GRAY, activity.toggleFloatingButton.getBackgroundTintList().getDefaultColor());
        assertEquals(0f, startScale(activity.shareFloatingButton), 0f);

        activity.toggleFloatingButton.performClick();
        assertMenu(View.INVISIBLE);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                activity.toggleFloatingButton.getBackgroundTintList().getDefaultColor());
        assertEquals(1f, startScale(activity.shareFloatingButton), 0f);

        int sdk = Build.VERSION.SDK_INT;
        // Pretending to run on KitKat checks that the toggle still flips visibility on that level;
        // only visibility is asserted there.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            activity.toggleFloatingButton.performClick();
            assertMenu(View.VISIBLE);
            activity.toggleFloatingButton.performClick();
            assertMenu(View.INVISIBLE);
        } finally {
            // Restored in finally because SDK_INT is a static field, and a failed assertion would
            // otherwise leave KitKat set for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void reloadClearsCacheAndLoadsHome() {
        activity.webView.loadUrl(HOME + "other");
        activity.reloadFloatingButton.performClick();
        assertTrue(web.wasClearCacheCalled());
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void rateOpensStoreAppElseStorePage() {
        activity.rateFloatingButton.performClick();
        assertEquals("market://details?id=com.garlezo.appxestudiante",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // From here, starting an intent that no activity resolves fails. Only the https store page
        // is registered, so the test expects that page to be the next intent started.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        activity.rateFloatingButton.performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersStoreLink() {
        activity.shareFloatingButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Kine EPE - Por Estudiantes, Para Estudiantes", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backGoesBackInWebViewElseFinishes() {
        // Two entries make back possible once; the shadow's goBack pops one, so the second press
        // finds no history and finishes.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "page");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityRestoresPage() {
        web.pushEntryToHistory(HOME + "page");
        Bundle state = new Bundle();
        // The saved bundle feeds a second, separate activity, which should reload the last page
        // rather than HOME.
        controller.saveInstanceState(state);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(HOME + "page", shadowOf(again.webView).getLastLoadedUrl());
    }

    @Test
    public void navLinksOpenOutsideOthersStay() {
        WebViewClient client = web.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "nav://host/path"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://host/path", opened.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "navs://host:8443/page"));
        assertEquals("https://host:8443/page", shadowOf(activity).getNextStartedActivity().getDataString());

        // Plain web links, mailto and scheme-less URLs all return false, and none of them may
        // start an activity.
        for (String url : new String[] {"http://host/", "https://host/", "mailto:a@host", "host/page"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(activity.webView, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorsShowErrorPages() {
        WebViewClient client = web.getWebViewClient();
        // Uses the older callback with a numeric error code.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", HOME);
        assertEquals("Page not found", web.getLastLoadData().data);

        // An error from a subframe must leave the current error page untouched.
        client.onReceivedError(activity.webView, request(false), null);
        assertEquals("Page not found", web.getLastLoadData().data);
        // Only a main-frame error replaces the content with the offline page and its link back to
        // HOME.
        client.onReceivedError(activity.webView, request(true), null);
        assertTrue(web.getLastLoadData().data.contains("conexion a internet estable"));
        assertTrue(web.getLastLoadData().data.contains("<A HREF='" + HOME + "'>Intente nuevamente</A>"));
    }
}
