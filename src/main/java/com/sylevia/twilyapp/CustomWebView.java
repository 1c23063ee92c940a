/*
 * A WebView that passes every touch event to an optional gesture detector before handling it
 * itself, so a detector set through setGestureDetector sees the same stream the page does.
 */
package com.sylevia.twilyapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of activity_main: touch events go to the gesture detector that MainActivity
 * sets (toolbar swipe) as well as to the page.
 */
public class CustomWebView extends WebView {
  private GestureDetector gestureDetector;

  public CustomWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setGestureDetector(GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(event);
    }
    // The detector's result is ignored and the WebView's own result is returned, so a detected
    // gesture never keeps the page from scrolling or getting the touch.
    return super.onTouchEvent(event);
  }
}
