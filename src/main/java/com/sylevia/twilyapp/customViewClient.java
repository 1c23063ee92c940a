/*
 * Steers a WebView's navigation. Links whose host is not the app domain open in an external
 * ACTION_VIEW activity, while in-app links load in the same view, with /s/ paths rewritten to a
 * raw-file script. Each in-app load sets MainActivity.injectOnce to 10, and in desktop mode the
 * next ten resource loads each rewrite the page's viewport meta tag. Finished page URLs go to
 * MainActivity.setDefaultPage.
 */
package com.sylevia.twilyapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class customViewClient extends WebViewClient {
	@Override
	public void onPageStarted(WebView view, String url, Bitmap icon) {
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		MainActivity.setDefaultPage(url);
	}
    @Override
    public void onLoadResource(WebView view, String url) {

        super.onLoadResource(view, url);

        if (MainActivity.desktopMode == 1 && MainActivity.injectOnce > 0) {

            // Viewport width is 810 px, or 1260 in landscape; initial scale is client width over
            // this, so a 405 px client at 810 gives 0.5.
            MainActivity.pxw = 810;
            if (MainActivity.currentOrient == "landscape") {
                MainActivity.pxw = 1260;
            }

            view.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]')" +
                    ".setAttribute('content', 'width=" + MainActivity.pxw + "px, initial-scale=' + (document.documentElement.clientWidth / " + MainActivity.pxw + "));", null);
            // Counting down stops injection after ten resources following the latest in-app
            // navigation.
            MainActivity.injectOnce--;
        }

    }
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) { 

        Uri uri = Uri.parse(url);
        String targetPath = uri.getPath();


        // Links without a host (mailto:, tel:, ...) or to other sites open externally
        if (!isAppHost(uri.getHost())) {
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // With no handler for the link, it is dropped but still reported as handled.
                MainActivity.getContext().startActivity(it);
            } catch (ActivityNotFoundException e) {
            }
            return (true);
        }

        // substring(2) keeps the slash after "s", so "/s/abc" becomes rawfile.php?p=/abc.
        if (targetPath.startsWith("/s/")) {
            targetPath = "rawfile.php?p=" + targetPath.substring(2);
            String rawUrl = "https://appsite.example/" + targetPath;
            MainActivity.injectOnce = 10;
            view.loadUrl(rawUrl);
        } else {
            MainActivity.injectOnce = 10;
            view.loadUrl(url);

        }
        // Returning true stops the WebView loading the original URL itself; the loads above
        // replace it.
        return (true);
	}

    /**
     * Matches the bare domain or any subdomain, ignoring case; "xappsite.example" fails because
     * the suffix check needs a leading dot.
     */
    private static boolean isAppHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("appsite.example") || h.endsWith(".appsite.example");
    }

}
