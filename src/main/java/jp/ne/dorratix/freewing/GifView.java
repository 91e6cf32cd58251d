package jp.ne.dorratix.freewing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Animated view that draws every CharacterSprite in list order, then redraws itself after frameDelay ms
 * until running is false or mode is -1.
 */
public class GifView extends View {
	private int defaultWidth = 200;
	private int frameDelay = 200;
	private boolean running = false;
	private int mode = 0;

	public int width = 0;
	public int height = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;

	private ArrayList<CharacterSprite> frames = null;
	private Handler frameHandler = new InvalidateHandler(this);


	/**
	 * Returns a value from 0 to n-1 for a positive n; for example, n = 10 gives 0 to 9.
	 */
	final int randomInt(int n) {
		return (int) (Math.random() * n);
	}

	public GifView(Context context, int res_id, int mode) {
		this(context, null, res_id, mode);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	/**
	 * A res_id and mode given in XML attributes replace the arguments. If either attribute is
	 * missing or malformed, the exception is swallowed. The arguments, or any value already
	 * parsed, stay in use.
	 */
	GifView(Context context, AttributeSet attrs, int res_id, int mode) {
		super(context, attrs);
		if (attrs != null) {
			try {
				String res = attrs.getAttributeValue(null, "res_id");
				// Expects the form "@type/name". "@drawable/cat" gives defType "drawable" and
				// res_name "cat".
				String[] parts = res.split("/");
				Resources resources = context.getResources();
				String defType = parts[0].substring(1);
				String res_name = parts[1];
				res_id = resources.getIdentifier(res_name, defType, context.getPackageName());
				// Parsed after res_id, so a bad mode attribute still keeps the resolved res_id.
				mode = Integer.parseInt(attrs.getAttributeValue(null, "mode"));
			} catch (Exception e) {
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		Context appContext = context.getApplicationContext();
		WindowManager winMan = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display dsp = winMan.getDefaultDisplay();

		// The full display size is recorded before any frame exists, so CharacterSprite can read
		// screenWidth and screenHeight while it is built.
		dsp.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// The view always holds at least one frame, which onMeasure relies on when mode is -1.
		frames = new ArrayList<CharacterSprite>();
		this.mode = mode;
		CharacterSprite frame = new CharacterSprite(this, context, res_id, mode);
		frames.add(frame);
		running = true;
	}

	/*
	 * Sets the redraw interval in milliseconds
	 */
	public void setFrameDelay(int ms) {
		this.frameDelay = ms;
	}

	public void addFrame(Context context, int res_id, int mode) {
		CharacterSprite frame = new CharacterSprite(this, context, res_id, mode);
		frames.add(frame);
	}

	public void setRunning(boolean running) {
		this.running = running;
		if (running) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharacterSprite gifFrame;

		// Mode -1 paints an opaque white background and is drawn only once. Other modes clear to
		// transparent and keep animating.
		if (mode == -1) {
			canvas.drawColor(0xFFFFFFFF);
		} else {
			canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
		}
		super.onDraw(canvas);
		for (int i = 0; i < frames.size(); i++) {
			gifFrame = frames.get(i);
			gifFrame.draw(canvas);
			// Each frame advances right after it is drawn, so the next redraw shows the following
			// image.
			gifFrame.update();
		}
		if (mode != -1 && running) {
			// Redraws are paced through the handler rather than by calling invalidate here, so one
			// redraw happens per frameDelay; a draw from elsewhere replaces the pending redraw.
			frameHandler.removeMessages(1);
			frameHandler.sendEmptyMessageDelayed(1, frameDelay);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		/* mode -1 sizes the view to the first frame */
		if (mode == -1) {
			// Mode -1 ignores the measure specs and uses the first frame's size.
			CharacterSprite gifFrame = frames.get(0);
			width = gifFrame.getScaledWidth();
			height = gifFrame.getScaledHeight();
		}
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;

		int sdkVer = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVer >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

}
