/*
 * A TextView that paints its own text one character at a time, wrapping at a fixed width taken
 * from a dimension resource, and then resizes itself to the number of lines drawn. The constructor
 * reads the color and left padding from a custom attribute namespace and the text size from
 * resources. onDraw does all the painting and does not call the TextView drawing.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

public class LeTextView extends TextView {
	private float textSize;
	private int textColor;
	private Paint paint;
	private float paddingLeft;
	private final String namespace = "http://www.custom-attrs.example/";
	private String text;
	private float textShowWidth;
	private int lastHeight = -1;

	/**
	 * This is the only constructor, so the view is built from XML and attrs must be non-null.
	 */
	public LeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		textSize = context.getResources().getDimensionPixelSize(R.dimen.search_gridview_text_size);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.WHITE);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		this.textShowWidth = context.getResources().getDimensionPixelSize(R.dimen.free_app_button_width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = this.getText().toString();
		if (text != null) {
			char[] textArry = text.toCharArray();
			float temps = 0;
			int heights = 0;
			for (int i = 0; i < textArry.length; i++) {
				float measureText = paint.measureText(textArry, i, 1);
				if (textArry[i] == '\n') {
					heights++;
					temps = 0;
				} else {
					// A line breaks when the remaining width cannot fit the next character, and
					// also at a newline character.
					if (textShowWidth - temps < measureText) {
						heights++;
						temps = 0;
					}
					// The baseline sits half the text cell height plus half the character width
					// down, and one text size lower for each line.
					float verticalDis = getContext().getResources()
							.getDimensionPixelSize(R.dimen.search_gridview_text_height) / 2f + measureText / 2f
							+ heights * textSize;
					canvas.drawText(textArry, i, 1, temps + paddingLeft, verticalDis, paint);
					temps = temps + measureText;
				}
			}
			// For example, a text size of 20 with two lines drawn gives 2 * 20 + 5 = 45. setHeight
			// runs only when this value changes, so a redraw does not resize the view each time.
			int newHeight = (heights + 1) * (int) textSize+5;
			if (newHeight != lastHeight) {
				lastHeight = newHeight;
				this.setHeight(newHeight);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setGravity(Gravity.CENTER);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
