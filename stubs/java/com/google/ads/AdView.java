/*
 * Stand-in for the AdMob SDK's banner view, which no registry serves. It fetches no ad: it
 * measures itself to its AdSize in dp and shows a plain placeholder.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
  private final AdSize size;
  private boolean loaded = false;

  public AdView(Activity activity, AdSize size, String publisherId) {
    super(activity);
    this.size = size;
  }

  public void loadAd(AdRequest request) {
    loaded = true;
    invalidate();
  }

  public void stopLoading() {
    loaded = false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(loaded ? 0xFF2E7D32 : Color.GRAY);
    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setTextSize(getHeight() / 3f);
    canvas.drawText("AdMob placeholder", getHeight() / 4f, getHeight() * 0.6f, paint);
  }
}
