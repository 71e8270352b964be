/*
 * A vertical LinearLayout whose background is a black-to-transparent gradient drawn by an inline
 * Drawable. The Type passed in sets the direction: TOP starts at #44000000 and fades to clear,
 * BOTTOM does the opposite.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.dornelix.app.EvnetApplication;

public class ShadowFrame extends LinearLayout {

	public enum Type{TOP,BOTTOM};
	
	/**
	 * Read inside draw, so the direction comes from whatever value the field holds at draw time.
	 */
	Type type = Type.TOP;
	
	public ShadowFrame(Context context,Type _type) {
		super(context);
		type = _type;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(new Drawable(){

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint();  
				// The ramp spans y from 0 to Dip2Px(5), and drawPaint fills the whole canvas with
				// MIRROR tiling, so the ramp repeats back and forth down the full height; for TOP
				// it is dark at 0, clear at 5 and dark again at 10 (in Dip2Px units).
				Shader mShader = new LinearGradient(0, 0, 0,EvnetApplication.Dip2Px(5),
						type.ordinal()==Type.TOP.ordinal()?Color.parseColor("#44000000"):Color.parseColor("#00000000"),
						type.ordinal()==Type.TOP.ordinal()?Color.parseColor("#00000000"):Color.parseColor("#44000000"), 
								Shader.TileMode.MIRROR);
				paint.setShader(mShader);
			    canvas.drawPaint(paint);
				
			}

			@Override
			public int getOpacity() {
				// UNKNOWN makes no opacity claim about the drawn gradient.
				return PixelFormat.UNKNOWN;
			}

			// Alpha and colour filter requests are ignored, so the shadow always draws with its
			// fixed colours.
			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}}
		);
	}
}
