/*
 * Runs AdVision against a stub ad server on port 443, with real ticks and fetch threads, while
 * Robolectric's main looper is advanced by hand. Each test passes a site id that selects a canned
 * server answer, then checks the view's package-private state fields and the server's request
 * count. waitUntil polls in real time; passFakeTime moves the looper clock so that CountDownTimers
 * fire, then gives background threads time to post back. After each test the server is stopped and
 * the view's timers are cancelled, so no tick thread carries over.
 */
package com.ixritia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;
import jp.ne.dorratix.freewing.AdVisionBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdVisionTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private AdServerStub server;
  private AdVision view;

  @Before
  public void startServer() throws Exception {
    // A fresh stub for each test, so the request counter starts at zero for the exact counts
    // asserted below.
    server = new AdServerStub("stubs/adserver");
    server.start(443);
  }

  @After
  public void stopAll() {
    server.stop();
    if (view != null) {
      view.stopAd();
    }
  }

  /** Lets the real ticks and fetches run, handling what they post on the main looper. */
  private void waitUntil(BooleanSupplier condition) throws InterruptedException {
    // Up to 400 polls 25 ms apart, about 10 s of real time. Each idle runs what the background
    // threads posted; the final assert fails the test if the condition never held.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  private void passFakeTime(long seconds) throws InterruptedException {
    // Moving the fake clock fires the timers that are due. The 20 rounds of 25 ms that follow let
    // the fetch threads those timers started finish and post back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    for (int i = 0; i < 20; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private AdVision start(String siteId) {
    view = new AdVision(app, null);
    view.setMediaId(siteId);
    return view;
  }

  private String typeShown() {
    // Null both when nothing is shown and when a gif ad is shown. The type is read from fetchTask,
    // the task last fetched.
    return view.itemView == null ? null : view.fetchTask.getType();
  }

  @Test
  public void bannerShowsATextAdThenRotatesToTheImageAd() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    LinearLayout base = new LinearLayout(activity);
    AdVisionBanner.showAdVision(activity, app, base);
    view = (AdVision) base.getChildAt(0);

    waitUntil(() -> "0".equals(typeShown()) && view.refreshTimer != null);
    assertEquals("#2E7D32", view.fetchTask.getBackColor());
    // An ACTION_UP at (1, 1) opens the ad's Url, which the Application's shadow records as the
    // next started activity.
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    assertEquals("http://shop.example/text-ad", shadowOf(app).getNextStartedActivity().getDataString());

    // shown 27 s: the next ad is fetched then, and shown once the 30 s refresh ends
    passFakeTime(27);
    AdItemView textAd = view.itemView;
    // At 27 s the second request has finished, yet the same item view stays on screen until the 30
    // s refresh runs out.
    waitUntil(() -> server.requests.get() == 2 && view.fetchState == 3);
    assertSame(textAd, view.itemView);
    passFakeTime(3);
    waitUntil(() -> view.itemView != textAd && "1".equals(typeShown()));
    assertNotNull(view.fetchTask.getImageBitmap());

    // the third ad is a gif: AdImageLoader loads it apart from the item views
    passFakeTime(30);
    waitUntil(() -> view.itemView == null && !view.loadingImage && view.imageWidth == 320);
    assertEquals("2", view.fetchTask.getType());
  }

  @Test
  public void networkErrorWaits180SecondsBeforeFetchingAgain() throws Exception {
    // With the server down, the first fetch fails with a network error and ends in state 101.
    server.stop();
    start("YOUR_ADVISION_MEDIA_ID");
    waitUntil(() -> view.fetchState == 101 && view.retryTimer != null && view.errorTimer != null);

    server = new AdServerStub("stubs/adserver");
    server.start(443);
    // Fake time adds up: 179 s bring no request, and 2 more pass the 180 s wait.
    passFakeTime(179);
    assertEquals(0, server.requests.get());
    passFakeTime(2);
    waitUntil(() -> "0".equals(typeShown()));
  }

  @Test
  public void badAnswerMissingImageOrServerErrorFetchesAgainAfter30Seconds() throws Exception {
    // Each site id gives a different kind of failure, and all of them end in state 102 with the
    // backoff timer. One server serves every round, so counts are measured from before.
    for (String site : new String[] {"bad-answer-site", "missing-image-site", "server-error-site"}) {
      int before = server.requests.get();
      start(site);
      waitUntil(() -> view.fetchState == 102 && view.backoffTimer != null);
      passFakeTime(29);
      assertEquals(before + 1, server.requests.get());
      passFakeTime(2);
      waitUntil(() -> server.requests.get() == before + 2);
      // Stopping this view keeps its ticks from adding requests during the next round.
      view.stopAd();
    }
  }

  @Test
  public void noAdTellsTheListenerOnceAndWaits180Seconds() throws Exception {
    final int[] failures = {0};
    view = new AdVision(app, null);
    // The listener is set before setMediaId so that the first no-ad answer reaches it.
    view.listener = new AdListener() {
      public void onReceiveAd() {
      }

      public void onFailedToReceiveAd(String reason) {
        failures[0]++;
      }
    };
    view.setMediaId("unknown-site");
    waitUntil(() -> view.noAdTimer != null);
    assertEquals(1, failures[0]);

    passFakeTime(179);
    assertEquals(1, server.requests.get());
    passFakeTime(2);
    waitUntil(() -> server.requests.get() == 2 && view.noAdTimer != null);
    // The second no-ad answer does not call the listener again.
    assertEquals(1, failures[0]);
  }

  @Test
  public void typeMinusOneStopsTheTicks() throws Exception {
    start("stopped-site");
    waitUntil(() -> view.fetchState == -1);
    passFakeTime(1);
    // 600 ms of real time covers more than two 250 ms ticks, and no message 0 is queued after
    // state -1.
    Thread.sleep(600);
    assertFalse(view.handler.hasMessages(0));
    assertEquals(1, server.requests.get());
  }
}
