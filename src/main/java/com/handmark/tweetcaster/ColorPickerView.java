/*
 * A 200×200 color picker: a gradient image fills the view and a center disk shows the current
 * color. Dragging outside the disk maps the touch angle around the center to a hue interpolated
 * from mColors. Pressing inside the disk draws a ring around it, fully opaque while the finger is
 * over the disk and half opaque once it leaves. onTouchEvent updates mCenterPaint and the tracking
 * flags, onDraw renders from them, and getColor reads the chosen color back from the paint.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
        private Context context;
        private Paint                   mCenterPaint;
        private int[]                   mColors;
        private Bitmap gradient;
        
        public ColorPickerView(Context context, AttributeSet attributeSet) {
                super(context, attributeSet);
                this.context = context;
                init(0);
        }

        ColorPickerView(Context c, int color) {
                super(c);
                context = c;
                init(color);
        }

        /**
         * The first and last entries of mColors are equal, so unit 0 and unit 1 give the same
         * color and the wheel joins up.
         */
        private void init(int color) {
                mColors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                    0xFFFFFF00, 0xFFFF0000
                };

                mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mCenterPaint.setColor(color);
                mCenterPaint.setStrokeWidth(5);
        }

        
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;

        @Override 
        protected void onDraw(Canvas canvas) {
        	// The gradient is decoded and scaled once, on the first draw when getWidth and
        	// getHeight are known, and kept for later draws; the unscaled bitmap is recycled at
        	// once.
        	if(gradient == null) {
        		Bitmap buf = BitmapFactory.decodeResource(context.getResources(), R.drawable.gradient);
        		gradient = Bitmap.createScaledBitmap(buf, getWidth(), getHeight(), true);
        		buf.recycle();
        	}
        	canvas.drawBitmap(gradient, 0, 0, null);

            canvas.translate(CENTER_X, CENTER_X);

            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

            if (mTrackingCenter) {
                // The color is saved because setAlpha changes the paint's color; it is restored
                // after the ring so the fill keeps its full color.
                int c = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);

                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0,
                                  CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                                  mCenterPaint);

                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(c);
            }
        }

        @Override 
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size is fixed at 200 by 200 whatever the parent offers, matching the 100,100
            // center used by drawing and touch.
            setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
        }
        
        private static final int CENTER_X = 100;
        private static final int CENTER_Y = 100;
        private static final int CENTER_RADIUS = 32;

        private int ave(int s, int d, float p) {
            // Linear blend of one channel: s=0, d=255, p=0.5 gives 0 + round(127.5) = 128.
            return s + java.lang.Math.round(p * (d - s));
        }
        
        private int interpColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            
            // Scales unit onto the segments between neighbouring colors: with 7 colors, unit 0.25
            // gives p=1.5, so i=1 and the result is halfway between colors[1] and colors[2].
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
            
            return Color.argb(a, r, g, b);
        }
        
        private static final float PI = 3.1415926f;
        
        @Override 
        public boolean onTouchEvent(MotionEvent event) {
        	float x = event.getX() - CENTER_X;
            float y = event.getY() - CENTER_Y;
            boolean inCenter = Math.sqrt(x*x + y*y) <= CENTER_RADIUS;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTrackingCenter = inCenter;
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        // The break happens only inside the disk; a press outside falls through to
                        // ACTION_MOVE and sets a color straight away.
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else {
                        // atan2 gives -π..π; dividing by 2π and adding 1 to negatives maps it to
                        // 0..1, so -π/2 gives -0.25 and then 0.75.
                        float angle = (float)java.lang.Math.atan2(y, x);
                        float unit = angle/(2*PI);
                        if (unit < 0) {
                            unit += 1;
                        }
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTrackingCenter) {
                        mTrackingCenter = false;
                        invalidate();
                    }
                    break;
            }
            return true;
        }       
        
        public void setColor(int lastColor) {
		    mCenterPaint.setColor(lastColor);
		    invalidate();
		}
        
        public int getColor() {
        	return mCenterPaint.getColor();
        }
        
}
