/*
 * Stand-in for the Adlantis SDK's banner view, which no registry serves. It fetches no ad: it
 * keeps the publisher id, measures itself to a 320 x 50 dp banner and shows a plain placeholder.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdlantisView extends View {
  private String publisherId = null;

  public AdlantisView(Context context) {
    super(context);
  }

  public void setPublisherId(String publisherId) {
    this.publisherId = publisherId;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension((int) (320 * density), (int) (50 * density));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(publisherId != null ? 0xFF1565C0 : Color.GRAY);
    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setTextSize(getHeight() / 3f);
    canvas.drawText("Adlantis placeholder", getHeight() / 4f, getHeight() * 0.6f, paint);
  }
}
