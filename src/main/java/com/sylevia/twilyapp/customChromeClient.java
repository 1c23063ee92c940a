/*
 * Supplies a blank 10×10 ARGB bitmap as the WebView's default video poster image.
 */
package com.sylevia.twilyapp;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

public class customChromeClient extends WebChromeClient {
    public Bitmap getDefaultVideoPoster()
    {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // can be anything.
    }
}
