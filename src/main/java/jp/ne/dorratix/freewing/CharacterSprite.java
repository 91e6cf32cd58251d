/*
 * Animates one character cut from a sprite sheet with four direction rows, walking, dashing,
 * wandering or turning according to a mode number fixed at construction. The owning GifView is
 * expected to call update once per tick and then draw; it also supplies randomInt and its width,
 * height, screenWidth and screenHeight for placement and wrapping. update advances the animation
 * frame and counts ticksLeft down to pick a new row. On the tick a row changes it only sets a
 * velocity, and on other ticks it moves the position by that velocity. Negative row values mark a
 * rest, a dash or a dash end, and update always replaces them with a real direction before draw
 * reads the row.
 */
package jp.ne.dorratix.freewing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/*
 * draws a single sprite
 * a gifview can have many of these
 */
class CharacterSprite {
	/**
	 * Top-left corner of the drawn sprite in the view's pixels; the scaled size extends right and
	 * down from here.
	 */
	public int posX, posY; // position on screen
	/**
	 * Pixels moved per update on each axis, already multiplied by scale, and by two for tall
	 * frames; only one axis is non-zero for the four walking rows.
	 */
	public int velocityX, velocityY;
	/**
	 * Size of one unscaled cell of the sheet, worked out from the bitmap size in the constructor.
	 */
	public int frameWidth, frameHeight;
	private Bitmap sheet; // all the images
	/**
	 * Rows 0 to 3 mean down, left, right and up.
	 */
	private int row; // which row in the sprite sheet it is at
	private int frame; // which frame is drawn
	/**
	 * Starts at -1, so the first update always sees a row change and sets the initial velocity
	 * before any movement.
	 */
	private int lastRow; // what row it had last frame
	/**
	 * Countdown of updates until the next direction, dash or turn decision; starts at 30.
	 */
	private int ticksLeft;
    /**
     * Draw-size multiplier, 1 unless the mode picks 2, 3 or 4.
     */
    private int scale;
    /**
     * Mode numbers: 0 to 2 walk along a strip, 3 moves anywhere, 4, 5, 6 and 16 wander at growing
     * scale, and -1 turns in place.
     */
    private int mode;
    final GifView gifView;
    /**
     * True when the sheet width divides by 3, which means three animation columns instead of four.
     */
    public boolean threeColumns;
    /**
     * Set during a dash so that the next expiry of ticksLeft ends it.
     */
    public boolean dashing;

	/**
	 * Create a new CharacterSprite
	 * @param context Context for accessing resources
	 * @param resId corresponds to which sprite it will display
	 */
	public CharacterSprite(GifView view, Context context, int resId, int mode) {
        gifView = view;
        // initial values
        posX = 0;
        posY = 0;
        velocityX = 0;
        velocityY = 0;
        frameWidth = 0;
        frameHeight = 0;
        threeColumns = true;
        sheet = null;
        this.mode = mode;
		// decode the sprite resource into a bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false; // no density scaling
		// Because density scaling is off, w and h are the raw pixel size, so the column and row
		// split matches the sheet as drawn.
		sheet = BitmapFactory.decodeResource(context.getResources(), resId, options);
		int w = sheet.getWidth();
		int h = sheet.getHeight();
        // For example, a 96-pixel-wide sheet gives three 32-pixel columns, while 128 is not a
        // multiple of 3 and gives four 32-pixel columns; the height is always split into four
        // rows.
        if(w % 3 != 0)
            threeColumns = false;
		frameWidth = w / (threeColumns ? 3 : 4);
		frameHeight = h / 4;

        scale = 1;
        
        // Strip modes place the sprite so its bottom edge sits at y 38, the strip height the
        // service uses for modes 0 to 2; a 32-pixel frame starts at y 6, and x starts at least 10
        // pixels in from the left.
        if(mode == 0) {
            posX = view.randomInt(view.screenWidth - 20) + 10;
            posY = 38 - frameHeight;
            row = 2; // right
        } else if(mode == 1) {
            posX = view.randomInt(view.screenWidth - 20) + 10;
            posY = 38 - frameHeight;
            row = 1; // left
        } else if(mode == 2) { // bounce between the edges
            posX = view.randomInt(view.screenWidth - 20) + 10;
            posY = 38 - frameHeight;
            row = 2; // right
        } else if(mode == 3) { // draw anywhere
            // Random placement subtracts the frame size, scaled in modes 4 and up, so the whole
            // sprite starts inside the screen.
            posX = view.randomInt(view.screenWidth - frameWidth);
            posY = view.randomInt(view.screenHeight - frameHeight);  
            row = 0;
        } else if(mode == 4) {
            posX = view.randomInt(view.screenWidth - frameWidth * scale);
            posY = view.randomInt(view.screenHeight - frameHeight * scale);
            row = 0;
        } else if(mode == 5) {
            scale = 2;
            posX = view.randomInt(view.screenWidth - frameWidth * scale);
            posY = view.randomInt(view.screenHeight - frameHeight * scale);
            row = 0;
        } else if(mode == 6) {
            scale = 3;
            posX = view.randomInt(view.screenWidth - frameWidth * scale);
            posY = view.randomInt(view.screenHeight - frameHeight * scale);
            row = 0;
        } else if(mode == 16) {
            scale = 4;
            posX = view.randomInt(view.screenWidth - frameWidth * scale);
            posY = view.randomInt(view.screenHeight - frameHeight * scale);
            row = 0;
        } else if(mode == -1) { // turn in place
            row = 0;
            scale = 2;
        }
        lastRow = -1;
		ticksLeft = 30;
        dashing = false;
		// start on the first frame
		frame = 0;
	}

    /**
     * The scaled sizes are the area draw actually covers on the canvas.
     */
    public int getScaledHeight() {
        return frameHeight * scale;
    }
    
    public int getScaledWidth() {
        return frameWidth * scale;
    }
	public void update() {
		// change frame
		++frame;
		// Keeps frame in 0..3; with a three-column sheet, draw shows this as columns 0, 1, 2, 1.
		frame %= 4;
		
		// change direction of the sprite?
		// subtract from how many ticks left the sprite has
		--ticksLeft;

        // Turning in place: every 12 updates the row steps down, left, up, right and back to down,
        // with no movement, since this mode skips the velocity code below.
        if(mode == -1) {
            if (ticksLeft <= 0) {
                switch(row) {
                    case 0: row = 1; break; // down->left
                    case 1: row = 3; break; // left->up
                    case 2: row = 0; break; // right->down
                    case 3: row = 2; break; // up->right
                }
                ticksLeft = 12;
            }
        } else {
            // Wandering modes: when the countdown runs out, about half the time the sprite turns;
            // otherwise it checks again after 6 updates.
            if(mode >= 4) {
                if (ticksLeft <= 0) {
                    // choose random direction
                    if(gifView.randomInt(10) < 5) {
                        int dir = gifView.randomInt(3); // 0,1,2
                        // The offsets never reverse direction: from down (0) the result is 0, 1 or
                        // 2; from right (2) it is 2, 3 or 0; from left (1) it is 3, 0 or 1; from
                        // up (3) it is 1, 2 or 3.
                        switch(row) {
                            case 0: row += dir; break; // down: 0,1,2
                            case 2: row += dir; break; // right: 2,3,0
                            case 1: row += dir + 2; break; // left: 3,0,1
                            case 3: row += dir + 2; break; // up: 1,2,3
                        }

                        row %= 4;
                        ticksLeft = gifView.randomInt(10) + 20;
                        // Runs upward are cut 10 updates shorter than runs in the other
                        // directions.
                        if(row == 3)
                            ticksLeft -= 10;
                    } else {
                        ticksLeft = 6;
                    }
                }
            } else {
                // Walking modes and mode 3: an expiring dash first becomes row -3 so it is undone
                // below, and that negative row also blocks a new dash starting straight away; a
                // fresh dash starts from a real row with a 5 in 100 chance.
                if (ticksLeft <= 0) {
                    if(dashing) {
                        row = -3; // end of dash
                        dashing = false;
                    }
                    
                    if(row >= 0 && gifView.randomInt(100) < 5) {
                        row = -2; // start a dash
                        dashing = true;
                        ticksLeft = gifView.randomInt(20) + 15;
                    } else {
                        ticksLeft = gifView.randomInt(30) + 30;                    
                    }
                }   
            }

			// direction of travel depending on which row was chosen
			if (this.row != this.lastRow) {
                // Row -3 restores the direction held before the dash, and the switch then resets
                // that direction's base velocity, which undoes the doubling.
                if(this.row == -3)
                    this.row = lastRow;
                boolean dash = (row == -2); // doubles a velocity that is already scaled
                switch(row) {
                    case -1: row = lastRow; velocityX = 0; velocityY = 0; break; // rest
                    // Example: walking right at scale 1 with a 32-pixel frame, velocityX is 1; a
                    // dash doubles it to 2, and the dash end sets it back to 1.
                    case -2: row = lastRow; velocityX *= 2; velocityY *= 2; break; // dash
                    case 0: velocityX = 0; velocityY = 1; break; // down
                    case 1: velocityX = -1; velocityY = 0; break; // left
                    case 2: velocityX = 1; velocityY = 0; break; // right
                    case 3: velocityX = 0; velocityY = -1; break; // up
                }

                // Scale and tall frames speed the sprite up; a 64-pixel-high frame at scale 2
                // going right moves 4 pixels per update.
                if(!dash) {
                    velocityX *= scale;
                    velocityY *= scale;
                }
                
                if(frameHeight >= 64 && !dash) {
                    velocityX *= 2;
                    velocityY *= 2;
                }
                // A tick that changes row only sets velocity; the position moves from the next
                // update on.
                this.lastRow = this.row;
			} else {
				this.posX += this.velocityX;
                // Mode 2 turns at the edges instead of wrapping; setting row here makes the next
                // update take the row-change path and reverse the velocity.
                if(mode == 2) { // stay on screen forever
                    if(posX > gifView.width - frameWidth) { // right anchor
                        row = 1;
                    } else if(posX < 0) {
                        row = 2;
                    }
                } else {
                    // Other modes wrap horizontally: leaving past the right edge restarts just off
                    // the left edge, and leaving past the left edge restarts at the right.
                    if (posX > gifView.width) { // put character to left side
                        posX = -frameWidth * scale;
                    }
                    else if(posX < - (frameWidth * scale)) {
                        posX = gifView.width; // for left direction
                    }
                }
                posY += velocityY;
                // Vertical wrapping serves mode 3 and the wandering modes; mode 3 also picks a new
                // x when it re-enters at the top, and in strip modes velocityY stays 0.
                if(posY > gifView.height) {
                    if(mode == 3) {
                        posY = - (frameHeight * scale);
                        posX = gifView.randomInt(gifView.screenWidth - frameWidth * scale); // change x position
                    } else if(mode >= 4) {
                        posY = - (frameHeight * scale);
                    }
                } else if(posY < - (frameHeight * scale)) {
                    posY = gifView.height;
                }
			}

		}
	}

	public void draw(Canvas canvas) {
		// which column of the sheet to draw
		int srcX = frame;
        // three frame exception
        if(frame == 3 && threeColumns)
            srcX = 1;
		
		// The source is cell (srcX, row) of the sheet, which is why row must be in 0..3 whenever
		// draw runs.
		Rect src = new Rect(srcX * frameWidth, row * frameHeight,
			srcX * frameWidth + frameWidth, row * frameHeight
			+ frameHeight);
		// The destination is that cell scaled by scale at posX, posY; the null Paint draws it with
		// default settings.
		RectF dst = new RectF(posX, posY, posX + frameWidth * scale,
			posY + frameHeight * scale);

		canvas.drawBitmap(sheet, src, dst, null);
	}
}
