/*
 * Shows one ad banner at a time and opens its Url when tapped. After setMediaId starts the ticks,
 * AdStateHandler drives the fetching and calls showAd. showAd replaces whatever was shown with a
 * text or image item view, or with an animated image that a separate thread loads. onDraw checks
 * its three content fields in a fixed order (itemView, then imageInfo, then imageBitmap), and
 * showAd clears all three first. stopAd ends the Timer thread and the CountDownTimers. The fields
 * are package-private and shared with the handler, the timers, the loader and the tests.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;

/**
 * The banner view. Once setMediaId gives it its media id, a Timer sends AdStateHandler a tick every
 * 250 ms; the handler fetches ads through AdFetchTask and calls showAd when one is ready, and the
 * CountDownTimers pace the display, the refresh and the waits after failures.
 */
public class AdVision extends View {
  private static final long TICK_MS = 250L;

  String siteId = "";
  /**
   * Volatile, so a value written on one thread is seen at once when another thread reads it.
   */
  volatile int fetchState = 0;
  volatile int displayState = 0;

  AdRetryTimer retryTimer;
  AdBackoffTimer backoffTimer;
  AdNoAdTimer noAdTimer;
  AdDisplayTimer displayTimer;
  AdRefreshTimer refreshTimer;
  AdErrorTimer errorTimer;

  AdListener listener;
  boolean failureNotified = false;

  AdFetchTask fetchTask;
  final AdStateHandler handler;
  final Handler mainHandler;

  /**
   * Written from the loader thread that showAd starts and read by onDraw on the main thread, hence
   * volatile.
   */
  volatile int imageWidth;
  volatile int imageHeight;
  volatile ImageInfo imageInfo;
  volatile Bitmap imageBitmap;
  volatile boolean loadingImage = false;

  AdItemView itemView;
  /**
   * Starts empty, so a tap before any ad is shown opens nothing.
   */
  private String adUrl = "";
  private Timer tickTimer;

  public AdVision(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    DeviceInfo.init(context);
    handler = new AdStateHandler(this);
    mainHandler = new Handler();
  }

  /** Keeps the media id and starts the ticks. */
  public void setMediaId(final String mediaId) {
    siteId = mediaId;
    // A daemon Timer, with a first delay of 0: the first tick comes at once, then one every 250
    // ms.
    tickTimer = new Timer(true);
    tickTimer.schedule(new AdTickTask(this), 0L, TICK_MS);
  }

  /** Builds what fetchTask brought: a text ad, an image ad, or an animated image loaded apart. */
  void showAd() {
    // Copied into a local so the whole build reads one task, even if the field is replaced
    // meanwhile.
    final AdFetchTask ad = fetchTask;
    adUrl = ad.getUrl();
    // Cleared before the switch. For type 2 the view draws nothing until the loader fills
    // imageInfo or imageBitmap.
    itemView = null;
    imageInfo = null;
    imageBitmap = null;

    // The type comes as a string, and parseInt throws on a non-numeric value. Any number other
    // than 0, 1 or 2 leaves the banner blank but keeps adUrl, so a tap still opens it.
    switch (Integer.parseInt(ad.getType())) {
      case 0:
        itemView = new AdItemView(getContext(), ad.getBackColor(), ad.getIconBitmap(), ad.getText(),
            ad.getTextColor(), ad.getBgImage());
        break;

      case 1:
        itemView = new AdItemView(getContext(), ad.getBackColor(), null, "", ad.getTextColor(),
            ad.getImageBitmap());
        break;

      case 2:
        // Set before the thread starts. It is reset here only when opening or reading the stream
        // throws IOException.
        loadingImage = true;
        final String animatedUrl = ad.getAnimatedUrl();
        new Thread() {
          @Override
          public void run() {
            // try-with-resources closes the stream as soon as the loader's run returns, so the
            // loader has to read it within run.
            try (InputStream in = new BufferedInputStream(new URL(animatedUrl).openStream())) {
              new AdImageLoader(AdVision.this, in).run();
            } catch (IOException e) {
              loadingImage = false;
            }
          }
        }.start();
        break;

      default:
        break;
    }
    invalidate();
  }

  /** Stops the ticks and every running timer. */
  void stopAd() {
    if (tickTimer != null) {
      tickTimer.cancel();
      tickTimer = null;
    }
    // The array literal lets one loop cancel whichever timers exist. Calling stopAd again finds
    // everything null and does nothing more.
    for (CountDownTimer timer : new CountDownTimer[] {
        retryTimer, backoffTimer, noAdTimer, displayTimer, refreshTimer, errorTimer}) {
      if (timer != null) {
        timer.cancel();
      }
    }
    retryTimer = null;
    backoffTimer = null;
    noAdTimer = null;
    displayTimer = null;
    refreshTimer = null;
    errorTimer = null;
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Ignores the parent's specs. On a display whose shorter side is 1080 px the size is 1080 x
    // (50 * 1080) / 320 = 168 after integer division.
    setMeasuredDimension(DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    if (itemView != null) {
      itemView.drawContent(canvas, getWidth(), getHeight());
    } else if (imageInfo != null) {
      // The max with 1 avoids a modulo by zero when the movie reports a duration of 0. With a
      // duration of 1200 ms and an uptime of 5000 ms, the frame at 200 ms is drawn.
      final int duration = Math.max(imageInfo.movie.duration(), 1);
      imageInfo.movie.setTime((int) (SystemClock.uptimeMillis() % duration));
      canvas.save();
      // Stretches the image's own size to the view: a 320-wide image in a 640-wide view is scaled
      // by 2.
      canvas.scale((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
      imageInfo.movie.draw(canvas, 0, 0);
      canvas.restore();
      // Asking for another draw in 100 ms keeps the animation running while imageInfo is set.
      postInvalidateDelayed(100);
    } else if (imageBitmap != null) {
      canvas.drawBitmap(imageBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
  }

  /** A tap opens the shown ad's Url. */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Returns true for every event so that the view keeps getting the gesture up to ACTION_UP.
    if (event.getAction() == MotionEvent.ACTION_UP && adUrl != null && adUrl.length() > 0) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
      // NEW_TASK is needed when the context is not an activity, as with the Application used in
      // the tests.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
    }
    return true;
  }
}
