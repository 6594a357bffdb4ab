/*
 * A view that draws one or two soft-key buttons, each an icon over a label, along its bottom edge
 * and turns taps into MenuBarListener calls. The setters store bitmap and text and compute
 * barHeight. onDraw lays out the buttons, resizes the view to the bar height and records that
 * height in adManager once. onTouch hit-tests against the sizes saved by the last onDraw, so it
 * needs a draw first. A button highlights on touch down and fires on touch up.
 */
package mobi.cyleren.android.adengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MenuBar extends View implements View.OnTouchListener,CylerenConstants{

	private int padding = 2;
	private int barHeight;
	private int bitmapHeight;
	private static final int BASE_TEXT_SIZE = 10;
	private int textSize = BASE_TEXT_SIZE;
	private int viewWidth;
	private int viewHeight;
	private int buttonWidth;
	private Paint paint;
	private Bitmap leftButtonBitmap;
	private String leftButtonText;
	private Bitmap rightButtonBitmap;
	private String rightButtonText;
	private boolean leftPressed;
	private boolean rightPressed;
	private MenuBarListener menuBarListener;
	private CylerenAdManager adManager;

	public MenuBar(Context context,CylerenAdManager adManager) {
		super(context);
		this.adManager=adManager;
		paint = new Paint();
	}

	/**
	 * Text size only grows, and barHeight uses the last bitmap set. For example, at scaledDensity
	 * 1.5 the text is 15, so a 40-pixel icon gives a bar of 40 + 15 + 4 = 59.
	 */
	private void updateBarHeight(Bitmap bitmap) {
		bitmapHeight = bitmap.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();

		adManager.getWindowManager().getDefaultDisplay()
		.getMetrics(metrics);

		int scaledTextSize = (int) (metrics.scaledDensity * BASE_TEXT_SIZE);
		if (scaledTextSize > textSize) {
			textSize = scaledTextSize;
		}
		barHeight = bitmapHeight + textSize + (padding * 2);
	}

	public int getMenuBarHeight() {
		return barHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {		

		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		paint.setAntiAlias(true);			
		paint.setTextSize(textSize);			

		if (leftButtonBitmap != null || rightButtonBitmap != null) {
			// Two buttons each get half the width minus 1, and the right one starts at buttonWidth
			// + 2. For example, a width of 480 gives a left button at 0–239 and a right button at
			// 241–480.
			if(leftButtonBitmap != null && rightButtonBitmap != null) {
				barHeight = bitmapHeight + textSize + (padding * 2);
				buttonWidth = (viewWidth / 2) - 1;

				if (rightPressed) {
					paint.setColor(HIGHLIGHT_BACKGROUND_COLOR);
				} else{
					paint.setColor(Color.WHITE);
				}
				canvas.drawRect((1+buttonWidth+1), viewHeight - barHeight, viewWidth, viewHeight,paint);		
				paint.setColor(Color.BLACK);	
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawBitmap(rightButtonBitmap, ((1+buttonWidth+1)+ buttonWidth / 2)- rightButtonBitmap.getWidth() / 2, viewHeight - barHeight + padding, paint);
				canvas.drawText(rightButtonText, ((1+buttonWidth+1)+buttonWidth / 2), viewHeight - barHeight + bitmapHeight+ padding*2 + textSize /2, paint);
			}
			else {
				// With one button, the right data is copied into the left slots so the full-width
				// button is always drawn by the left-button code below.
				if(rightButtonBitmap!=null) {
					leftButtonBitmap=rightButtonBitmap;
					leftButtonText=rightButtonText;
				}
				barHeight = bitmapHeight + textSize + (padding * 2);
				buttonWidth = viewWidth;						
			}

			// getLayoutParams must be non-null here, so the view has to be attached to a parent
			// before it draws.
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();			
			layoutParams.height = barHeight;
			layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;	
			this.setLayoutParams(layoutParams);

			if (leftPressed) {
				paint.setColor(HIGHLIGHT_BACKGROUND_COLOR);
			} else{
				paint.setColor(Color.WHITE);
			}

			canvas.drawRect(0, viewHeight - barHeight, buttonWidth, viewHeight,	paint);	
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawBitmap(leftButtonBitmap, buttonWidth / 2- leftButtonBitmap.getWidth() / 2, viewHeight - barHeight + padding, paint);			
			canvas.drawText(leftButtonText, buttonWidth / 2, viewHeight - barHeight + bitmapHeight+ padding * 2 + textSize / 2, paint);
			// Only the first nonzero bar height is published to adManager.
			if(adManager.totalButtonHeight == 0) {
				adManager.totalButtonHeight = barHeight;
			}
		}

	}

	/**
	 * Only taps inside the bar band count. A full-width button fires SINGLE_CLICK, the left button
	 * LEFT_CLICK and the right button RIGHT_CLICK. Events are always consumed.
	 */
	public boolean onTouch(View view,MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN|| action == MotionEvent.ACTION_UP) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			if (touchY > (viewHeight - barHeight)) {
				if (buttonWidth == viewWidth && (touchX >= 0 && touchX <= buttonWidth)) {
					if (action == MotionEvent.ACTION_DOWN) {
						leftPressed = true;
						postInvalidate();
					} else if (action == MotionEvent.ACTION_UP) {
						leftPressed = false;
						postInvalidate();
						if(adManager != null && adManager.cylerenAdView != null) {
							adManager.cylerenAdView.clearMenuBarDetails();
						}
						menuBarListener.menuBarSelected(view,event,SINGLE_CLICK);							
					}
				} else if (touchX >= 0 && touchX <= buttonWidth) {
					if (action == MotionEvent.ACTION_DOWN) {
						leftPressed = true;
						postInvalidate();
					} else if (action == MotionEvent.ACTION_UP) {
						leftPressed = false;
						postInvalidate();
						if(adManager != null && adManager.cylerenAdView != null) {
							adManager.cylerenAdView.clearMenuBarDetails();
						}
						menuBarListener.menuBarSelected(view,event,LEFT_CLICK);						
					}
				} else if(touchX <=viewWidth && touchX >= viewWidth - buttonWidth) {					
					if (action == MotionEvent.ACTION_DOWN) {
						rightPressed = true;
						postInvalidate();
					} else if (action == MotionEvent.ACTION_UP) {
						rightPressed = false;
						postInvalidate();
						if(adManager != null && adManager.cylerenAdView != null) {
							adManager.cylerenAdView.clearMenuBarDetails();
						}
						menuBarListener.menuBarSelected(view,event,RIGHT_CLICK);						
					}
				}
			} 
		}
		return true;
	}


	public void setLeftButtonData(Bitmap bitmap,String text) {
		leftButtonBitmap = bitmap;
		leftButtonText = text;
		if(bitmap != null) {
			updateBarHeight(bitmap); 
		}
	}

	/**
	 * The touch listener is registered only together with a non-null menu listener, so onTouch can
	 * call it.
	 */
	public void setMenuBarListener(MenuBarListener menuListener) {
		if(menuListener !=null) {
			this.setOnTouchListener(this);
			this.menuBarListener = menuListener;
		}
	}

	public void setRightButtonData(Bitmap bitmap,String text) {
		rightButtonBitmap = bitmap;
		rightButtonText = text;	
		if(bitmap != null) {
			updateBarHeight(bitmap); 
		}
	}
}
