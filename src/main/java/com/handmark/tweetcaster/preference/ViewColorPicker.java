/*
 * A touch-driven color wheel: it draws a scaled gradient bitmap, then a filled circle at the
 * center in the current color. A press outside the center maps the touch angle around the center
 * to a position along the colors array and interpolates an ARGB value, which becomes the center
 * paint's color. A press inside the center tracks the finger instead and draws a ring that is
 * bright while the finger stays inside. centerPaint holds the picked color and is shared by
 * onDraw, onTouchEvent, setColor and getColor.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.tweetcaster.R;

public class ViewColorPicker extends View {

	private static final float PI = 3.1415926f;
	
    /**
     * Stops around the wheel, in order of increasing angle; first and last are the same red, so
     * unit 0 and unit 1 give the same color and the wheel has no seam.
     */
    private int[] colors;
    private int CENTER_X = 100;
    private int CENTER_Y = 100;
    private int CENTER_RADIUS = 32;
    private Paint centerPaint;
    /**
     * True from a press that began inside the center circle until the finger lifts; while set,
     * moves only toggle the highlight and never change the color.
     */
    private boolean trackingCenter;
    private boolean highlightCenter;
    private Bitmap gradient;
	
    
	public ViewColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
        colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 
        		0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
        
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0);
        centerPaint.setStrokeWidth(5);       
	}
    
	
    @Override
    protected void onDraw(Canvas canvas) {
    	// Built once, at the view's size on the first draw, and reused after that; the unscaled
    	// decoded bitmap is recycled once the scaled copy exists.
    	if(gradient == null) {
    		Bitmap gradient1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gradient);
    		gradient = Bitmap.createScaledBitmap(gradient1, getWidth(), getHeight(), true);
    		gradient1.recycle();
    	}
    	
		canvas.drawBitmap(gradient, 0f, 0f, null);

        canvas.translate(CENTER_X, CENTER_Y);

        canvas.drawCircle(0, 0, CENTER_RADIUS, centerPaint);

        // setAlpha changes the paint's color, so the color is saved first and restored after the
        // ring, and getColor still returns the picked value. The ring radius is 32 + 5 = 37.
        if (trackingCenter) {
            int color = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);

            if (highlightCenter) {
                centerPaint.setAlpha(0xFF);
            } else {
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                              CENTER_RADIUS + centerPaint.getStrokeWidth(),
                              centerPaint);

            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(color);
        }
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed at 200x200, and the measure specs from the parent are not consulted.
        setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
    }

    
    /**
     * Linear blend of one channel with rounding: p = 0 gives s and p = 1 gives d.
     */
    private int ave(int s, int d, float p) {
        return s + java.lang.Math.round(p * (d - s));
    }

    
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Example with 7 stops: unit 0.25 gives p = 1.5, so i = 1 and the fraction is 0.5;
        // blending 0xFFFF00FF with 0xFF0000FF gives red 255 + round(-127.5) = 128, so the result
        // is 0xFF8000FF.
        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }
    

    private boolean inCenter(float x, float y) {
        return java.lang.Math.sqrt(x*x + y*y) <= CENTER_RADIUS;
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are made relative to the circle center, which is the origin used by inCenter
        // and atan2.
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        boolean inCenter = inCenter(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the center has no break and falls into the move case, so the
                // color is picked on the first touch.
                trackingCenter = inCenter;
                if (inCenter) {
                    highlightCenter = true;
                    invalidate();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                if (trackingCenter) {
                    // Redraws only when the finger crosses the circle's edge.
                    if (highlightCenter != inCenter) {
                        highlightCenter = inCenter;
                        invalidate();
                    }
                } else {
                    // atan2 gives an angle in [-PI, PI] with y pointing down the screen; a touch
                    // directly below the center gives PI/2, so unit is 0.25, and a touch directly
                    // above gives -0.25, which becomes 0.75.
                    float angle = (float)java.lang.Math.atan2(y, x);

                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = angle/(2*PI);
                    if (unit < 0) {
                        unit += 1;
                    }
                    
                    // Exactly 0 happens for touches straight to the right of the center and takes
                    // the first stop.
                    int color = (unit > 0.0f && unit < 1.0f) ? 
                    		interpColor(colors, unit) : colors[(unit <= 0.0f) ? 0 : colors.length - 1];
                    		
                    centerPaint.setColor(color);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (trackingCenter) {
                    trackingCenter = false;
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    
    public void setColor(int color) {
    	centerPaint.setColor(color);
    	invalidate();
    }
    
    
    public int getColor() {
    	return centerPaint.getColor();
    }
}
