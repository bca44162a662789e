package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part that a phone would play: the WebView's page callbacks and its JavaScript bridge,
 * the activities the app starts, and time for the app's background tasks.
 */
public class Host {
    static final Pattern BRIDGE = Pattern.compile("window\\.(\\w+)\\.processHTML");

    /** Runs the main looper until the condition holds (background tasks post to it), at most ms. */
    public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
    }

    /**
     * Loads the page the WebView was last told to load: its load callbacks, then, when the app
     * answers with a javascript: URL, the page's HTML handed to the interface that URL calls.
     */
    public static void playPage(final WebView webView, long ms) throws Exception {
        final ShadowWebView web = shadowOf(webView);
        String page = web.getLastLoadedUrl();
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return web.getLastLoadedUrl().startsWith("javascript:");
            }
        }, ms);
        Matcher m = BRIDGE.matcher(web.getLastLoadedUrl());
        if (!m.find()) return;
        Object bridge = web.getJavascriptInterface(m.group(1));
        Method method = bridge.getClass().getMethod("processHTML", String.class);
        method.setAccessible(true);
        method.invoke(bridge, fetch(page));
    }

    public static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
