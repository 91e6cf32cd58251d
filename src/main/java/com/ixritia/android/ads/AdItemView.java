/*
 * Banner view that paints a text ad: a top-to-bottom gradient, a square icon at the left, up to
 * two lines of text and an optional centred image. The constructor prepares scaled bitmaps, split
 * text and paints, and drawContent paints them onto a canvas. All sizes scale from a 320-pixel
 * base by DeviceInfo.getAdWidth().
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

public class AdItemView extends LinearLayout {
	
    private GradientDrawable background;
    private Bitmap iconImage;
    private Bitmap rightImage;

    private Paint textPaint;
    private String firstLine;
    private String secondLine;
    private int lineCount;

	public AdItemView(Context context,
					  String backColor,
					  Bitmap bmpIcon,
					  String text,
					  String textColor,
					  Bitmap bmpRight
					 ) {
		super(context);
		// Must run first, because it creates textPaint, which setTextColor needs, and a default
		// background that setBackgroundColors then replaces.
		initDefaults();

		//set back color
		setBackgroundColors(backColor);
		
		//icon draw
		if(null != bmpIcon) {
			setIconImage(bmpIcon);
		}
		onPrepare();

		//Text Draw
		setText(text);
		setTextColor(textColor);

		//right image
		if(bmpRight != null) {
			setRightImage(bmpRight);
		}
	}

	private void initDefaults() {
		background = new GradientDrawable(
		  GradientDrawable.Orientation.TOP_BOTTOM,
		  new int[] {
		    0xff888888,
		    0xff000000,
		    0xff000000,
		    0xff000000
		  }
		);
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		lineCount = 1;
	}

	/**
	 * Empty hook the constructor calls after the icon is set and before the text.
	 */
	protected void onPrepare() {

	}

	protected void setIconImage(Bitmap icon) {
		// The icon side is 38/320 of the ad width, e.g. 76 px when the ad is 640 px wide.
		int destIconSize = (38 * DeviceInfo.getAdWidth()) / 320;
		iconImage = AdUtils.scaleBitmap(icon, icon.getWidth(), icon.getHeight(), destIconSize, destIconSize);
	}

	protected void drawContent(Canvas canvas, int width, int height) {

		final int textSize = (13 * DeviceInfo.getAdWidth()) / 320;
		final int destIconSize = (38 * DeviceInfo.getAdWidth()) / 320;


        Paint paint = new Paint();
        Rect r = new Rect();

        r.set(0, 0, width, height);
        background.setBounds(r);
        background.draw(canvas);

		if(iconImage != null) {
			// The icon is inset (height - size)/2 from both left and top; with height 100 and size
			// 76 it sits at (12, 12).
			canvas.drawBitmap(iconImage, (( height - destIconSize ) / 2), ( ( height - destIconSize ) / 2 ), paint);
		}

		if(rightImage != null) {
			canvas.drawBitmap(rightImage, (( width - rightImage.getWidth())/ 2), ((height - rightImage.getHeight())/ 2 ), paint);
		}

		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		switch(lineCount) {
			case 1:
				// Text starts at (height + size)/2 + 3, which is the icon's inset plus its width
				// plus 3 px, so 91 for height 100 and size 76; a single line has its baseline at
				// 7/12 of the height.
				canvas.drawText(firstLine, 
								(( height + destIconSize ) / 2 + 3),
								( height * 7 / 12 ),
								 textPaint
							   );
				break;

			// Two lines put their baselines at 11/24 and 19/24 of the height, e.g. 45 and 79 for
			// height 100.
			case 2:
				canvas.drawText(firstLine, 
								(( height + destIconSize ) / 2 + 3),
								( height * 11 / 24 ),
								 textPaint
							   );

				canvas.drawText(secondLine, 
								(( height + destIconSize ) / 2 + 3), 
								(height * 19 / 24 ),
								 textPaint
							   );
				break;

			// lineCount 3 (text wider than 72) draws like 2; the second line holds only width 36,
			// so the rest of the text is not shown.
			default:
				canvas.drawText(firstLine, 
								(( height + destIconSize ) / 2 + 3),
								( height * 11 / 24 ),
								 textPaint
							   );

				canvas.drawText(secondLine, 
								(( height + destIconSize ) / 2 + 3), 
								(height * 19 / 24 ),
								 textPaint
							   );
				break;
		}

		super.dispatchDraw(canvas);

	}

	protected void setBackgroundColors(String color){

		// color must be '#RRGGBB' because blendColors reads fixed offsets; '#000000' gives a top
		// colour of '#7f7f7f'.
		int start = Color.parseColor(AdUtils.blendColors(color, "#FFFFFF"));
		int end = Color.parseColor(color);

		background = new GradientDrawable(
		  GradientDrawable.Orientation.TOP_BOTTOM,
		  new int[] {
		    start,
		    end,
		    end,
		    end
		  }
		);
	}

	protected void setRightImage(Bitmap image) {
		rightImage = AdUtils.scaleBitmap(image, image.getWidth(), image.getHeight(), DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
	}

	protected void setTextColor(String textColor){
		textPaint.setColor(Color.parseColor(textColor));
	}

	protected void setText(String txt) {

		String fullText = "" + txt;
		firstLine = "";
		secondLine = "";

		// Text of width up to 36 fits one line; otherwise line one takes the widest prefix within
		// 36 and line two continues from its end. For 40 ASCII chars, line one holds 36 chars and
		// line two the remaining 4.
		if (AdUtils.displayWidth(fullText) > 36) {
			firstLine = AdUtils.truncateToWidth(fullText, 0, 36);
			if (AdUtils.displayWidth(fullText) > 72) {
				secondLine = AdUtils.truncateToWidth(fullText, firstLine.length(), 36);
				lineCount = 3;
			} else {
				secondLine = AdUtils.truncateToWidth(fullText, firstLine.length(), AdUtils.displayWidth(fullText));
				lineCount = 2;
			}
		} else {
			firstLine = fullText;
			lineCount = 1;
		}

	}

}
