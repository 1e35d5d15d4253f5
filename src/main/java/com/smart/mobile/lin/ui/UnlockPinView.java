/*
 * Collects a numeric PIN on the lock screen and unlocks once the entry matches the stored PIN.
 * Input comes either from ten ShapeView buttons or, in photo mode, from a keypad this view paints
 * itself. onFinishInflate reads preferences and either wires the buttons or prepares paints,
 * cached digit photos and grid sizes; createPinBitmap paints a black overlay with ring holes,
 * dispatchDraw draws it with labels and photos, and onTouchEvent hit-tests the grid. onClick and
 * onTouchEvent both append to inputBuffer, light one indicator per digit and compare when the
 * indicators are full. A match posts hideRunnable to reach the RootView callback; a mismatch
 * shakes the indicators, and the end of the shake clears the entry.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PinImageKeys;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * PIN unlock view. In photo mode the keypad is drawn on a masked bitmap
 * instead of using the ShapeView buttons.
 */
public class UnlockPinView extends LinearLayout 
	implements View.OnClickListener, Animation.AnimationListener 
{
	/**
	 * Stored PIN read in onFinishInflate; an entry is compared against it only once enteredCount
	 * reaches the indicator count.
	 */
	private String correctPin;
	private boolean animateIndicators;
	private boolean useImages;
	private boolean usePhotoKeypad;
	/**
	 * Receives unlock and launch calls; hideRunnable clears it after use, so setCallback must be
	 * called again before another correct PIN acts.
	 */
	RootView callback;
	private boolean standardLayout = true;
	private TextView cancelButton;
	private Context context;
	
	private int borderColor;
	/**
	 * Preference keys for the view size that createPinBitmap saves and onSizeChanged reads back on
	 * the next layout.
	 */
	private String screenWidthKey = "key_screen_width";
	private String screenHeightKey = "key_screen_height";
	
	public UnlockPinView(Context context) {
		super(context);
		this.context = context;
	}

	public UnlockPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	

	// Indicator layout
	private final int[] indicatorIds = {
			R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4 };
	private LinearLayout indicatorLayout;
	/**
	 * Four indicators from the layout, plus two more when the stored PIN has six characters; its
	 * size is the entry length.
	 */
	private ArrayList<ImageView> indicators = new ArrayList<ImageView>();
	
	/**
	 * Set from outside and read only by hideRunnable to pick what a correct PIN launches.
	 */
	private boolean pendingCamera;
	private boolean pendingCalculator;
	private boolean pendingAlarm;
	private boolean pendingNotification;
	/**
	 * Kept equal to inputBuffer's length: both grow together, shrink together on delete and reset
	 * together when the shake ends.
	 */
	private int enteredCount;
	private StringBuffer inputBuffer = new StringBuffer();
	/**
	 * Loaded on the first failed entry and reused afterwards; this view is its listener.
	 */
	private Animation shakeAnimation;
	
	/**
	 * Runs 200 ms after a correct PIN. Only the first set pending flag acts, checked in the order
	 * camera, calculator, alarm, notification; with none set it just unlocks. Clearing callback
	 * makes a second posted run do nothing.
	 */
	private Runnable hideRunnable = new Runnable(){
		@Override
		public void run() {
			if (callback != null) {
				if (pendingCamera)
				{
					callback.launchCamera(null);
					callback.unlock();
				} else if (pendingCalculator) {
					callback.launchCalculator();
				} else if (pendingAlarm){
					callback.launchAlarm();
				} else if (pendingNotification) {
					callback.sendNotificationIntent();
				} else 
					callback.unlock();
				callback = null;
			}
		}};
		
	/**
	 * Builds the view only when the lock type is 1; for any other type the keypad stays unwired
	 * and correctPin stays null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		animateIndicators = AppUtils.isExtrasEnabled(context);

		if (AppUtils.getLockType(context) == 1) {
			randomPin = PrefUtils.PreferenceUtils.getBoolean(context,"key_ramdom_psw", false);
			// With random order each key position shows digitLabels[i] instead of i, and both
			// input paths enter that label.
			if (randomPin) {
				digitLabels = AppUtils.randomDigits(10);
			} else {
				digitLabels = new String[] {"0","1","2","3","4","5","6","7","8","9"};
			}
			
			useImages = AppUtils.useCustomImages(context);
			AppUtils.checkCustomImages(context);
			
			standardLayout = false;
		
			if (!standardLayout){
				//set up fonts
				Typeface typeface = AppUtils.getTitleTypeface(context);
				((TextView)findViewById(R.id.pin_title)).setTypeface(typeface);
				
				cancelButton = (TextView)findViewById(R.id.cancel);
				cancelButton.setTypeface(typeface);
				cancelButton.setOnClickListener(this);
				
				int textColor = AppUtils.getTextColor(context);
				((TextView)findViewById(R.id.pin_title)).setTextColor(textColor);
				cancelButton.setTextColor(textColor);
				
				// The emergency button appears only when both this preference and the extras check
				// are true, and it opens settings through callback.
				boolean showEmergency = PrefUtils.PreferenceUtils.getBoolean(context, "key_etf", false);
				if (showEmergency && AppUtils.isExtrasEnabled(context)) {
					TextView emergencyButton = (TextView)findViewById(R.id.fac);
					emergencyButton.setVisibility(VISIBLE);
					emergencyButton.setTypeface(typeface);
					emergencyButton.setText("Emergency");
					emergencyButton.setTextColor(AppUtils.getTextColor(context));
					emergencyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (callback != null) {
								callback.launchSettings(true);
							}
						}
					});
				}
				
				//emoji/custom image support
				boolean useEmojiPref = PrefUtils.PreferenceUtils.getBoolean(context, "key_use_emj", true);
				// Photo mode needs extras and the photo keypad preference, and it is off whenever
				// the emoji preference is set, which defaults to true.
				usePhotoKeypad = AppUtils.isExtrasEnabled(context) && AppUtils.isPhotoKeypadEnabled(context) && !useEmojiPref;
			
				if (usePhotoKeypad) {
					showPhotoBorder = PrefUtils.PreferenceUtils.getBoolean(getContext(), "show_photo_border", true);
					borderColor = PrefUtils.PreferenceUtils.getInt(getContext(), "key_photo_border_color", Color.WHITE);
					
					// The ShapeView buttons are hidden, not removed, so the layout keeps their
					// space while this view paints the keys.
					findViewById(R.id.pin_group).setVisibility(View.INVISIBLE);
					
					int imgSize = (int)PrefUtils.PreferenceUtils.dpToPx(context, 70);
					
					int spacing = (int)PrefUtils.PreferenceUtils.dpToPx(context, 18);
					// Keys and photos share one size: the radius is half the photo side.
					radius = imgSize/2;
					
					if (useImages) {
						// Photos are cached under the digit value i, not the position, so with
						// random order a photo follows its digit to wherever that label is drawn.
						for( int i = 0; i < 10; i++) {
							Bitmap img;
							try {
								String key = PinImageKeys.KEYS[i];
								String imgPath = PrefUtils.PreferenceUtils.getString(context, key, "");
								// An empty path, a failed decode or an exception leaves that digit
								// without a photo, and it is then drawn as a plain ring.
								if (imgPath.equals("")) {
									continue;
								}
								BitmapFactory.Options opts = new BitmapFactory.Options();
								FileInputStream fis = new FileInputStream(imgPath);
								img = BitmapFactory.decodeStream(fis, null, opts);
								fis.close();
								if (img == null) {
									continue;
								}
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							
							// resize
							if (img.getWidth() != imgSize || img.getHeight() != imgSize) {
								// Non-square or differently sized images are scaled to an imgSize
								// square before the circular crop.
								img = Bitmap.createScaledBitmap(
										img, imgSize, imgSize, true);
							}
							// crop
							img = AppUtils.cropToCircle(img, img.getWidth());

							// A key present in imageCache makes createPinBitmap skip that key's
							// ring and drawDigit draw the photo instead.
							imageCache.put(""+i,img);
						}
					}
					
					// Distance between key centres. If imgSize is 210 and spacing is 54 px, radius
					// is 105 and step is 2*105+54 = 264.
					step = radius*2+spacing;
					// Extra margin around a key when onTouchEvent repaints it, so the antialiased
					// edge of the ring is covered too.
					insetWidth = (int) PrefUtils.PreferenceUtils.dpToPx(context, 2);
					strokeWidth = 2;	
								
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowmanager.getDefaultDisplay().getMetrics(metrics);
					// Ring width follows the density bucket; any density not listed keeps the
					// width of 2 set above.
					switch (metrics.densityDpi) {			
						case DisplayMetrics.DENSITY_HIGH:
							strokeWidth = 3;
							break;
						case DisplayMetrics.DENSITY_XHIGH:
							strokeWidth = 4;
							break;
						case DisplayMetrics.DENSITY_XXHIGH:
							strokeWidth = 5;
							break;
						case DisplayMetrics.DENSITY_XXXHIGH:
							strokeWidth = 7;
							break;
					}			

					borderPaint.setStyle(Style.STROKE);
					borderPaint.setStrokeWidth(strokeWidth);
					borderPaint.setColor(borderColor);
					borderPaint.setAntiAlias(true);
								
					// A fresh Paint, so the clear paint has default colour and no xfermode before
					// createPinBitmap sets DST_OUT on it.
					clearPaint = new Paint();
					clearPaint.setStyle(Style.STROKE);
					clearPaint.setStrokeWidth(strokeWidth);
					clearPaint.setAntiAlias(true);
			
					// Idle rings are outlines in baseColor; onTouchEvent switches this paint to a
					// filled highlight and back.
					fillPaint.setColor(baseColor);
					fillPaint.setStyle(Style.STROKE);
					fillPaint.setStrokeWidth(strokeWidth);
					fillPaint.setAntiAlias(true);
					
					// One colour preference, defaulting to white, is used for the digit labels
					// with or without a photo and for the letters.
					int color = PrefUtils.PreferenceUtils.getInt(getContext(), "key_password_color", Color.WHITE);
					numberPaint.setAntiAlias(true);
					numberPaint.setSubpixelText(true);
					numberPaint.setStyle(Style.FILL_AND_STROKE);
					numberPaint.setTextAlign(Align.CENTER);
					numberPaint.setColor(color);
					numberPaint.setTextSize(PrefUtils.PreferenceUtils.spToPx(context, 30));
					
					numberOnImagePaint.setAntiAlias(true);
					numberOnImagePaint.setSubpixelText(true);
					numberOnImagePaint.setStyle(Style.FILL_AND_STROKE);
					numberOnImagePaint.setTextAlign(Align.CENTER);
					numberOnImagePaint.setColor(color);
					numberOnImagePaint.setTextSize(PrefUtils.PreferenceUtils.spToPx(context, 30));
					
					Typeface numberTypeface = AppUtils.getNumberTypeface(context);
					Typeface letterTypeface = AppUtils.getLetterTypeface(context);

					numberPaint.setTypeface(numberTypeface);
					numberOnImagePaint.setTypeface(letterTypeface);
					letterPaint.setTypeface(letterTypeface);
					
					Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
					// Math.ceil is cast to int before the integer division by 4. A font height of
					// 41.3 gives ceil 42, then 42/4 = 10.
					numberOffset = (int) Math.ceil(numberMetrics.bottom - numberMetrics.top)/4;
					
					showLetters = true;
					
					letterPaint.setAntiAlias(true);
					letterPaint.setSubpixelText(true);
					letterPaint.setStyle(Style.FILL_AND_STROKE);
					letterPaint.setTextAlign(Align.CENTER);
					letterPaint.setColor(color);
					
					letterPaint.setTextSize(PrefUtils.PreferenceUtils.spToPx(context, 9));
					
					Paint.FontMetrics letterMetrics = letterPaint.getFontMetrics();
					letterTopGap = (PrefUtils.PreferenceUtils.dpToPx(context, 10));
					// Same quarter-of-font-height rule as numberOffset; letterY below puts the
					// letters two such heights plus letterTopGap under the digit baseline.
					letterHeight = (int) Math.ceil(letterMetrics.bottom - letterMetrics.top)/4;
					
					textBottomGap = PrefUtils.PreferenceUtils.dpToPx(context, 5);
					letterY = letterHeight*2 + letterTopGap;
					
				}
			}
					
			// Button mode: each ShapeView sends its clicks to onClick.
			if (!usePhotoKeypad) {
				//attach button callbacks
				for (int i = 0; i < 10; i++) {
					ShapeView btn = (ShapeView)findViewById(pinButtonIds[i]);
					if (useImages) {	
						ShapeView.getUserImage();
						ShapeView.getDrawImage();
					}
					if (randomPin) {
						// With random order button i shows digitLabels[i], which matches the digit
						// onClick enters for that button.
						btn.setKeypadNumber(Integer.parseInt(digitLabels[i]));
					}				
					
					btn.setOnClickListener(this);
				}
			}
			
			//get references to the indicator images
			indicatorLayout = (LinearLayout)findViewById(R.id.pin_indicate);
			// indicatorIds gives the left-to-right order, and indicator n is lit after the n-th
			// digit.
			for (int i= 0; i < indicatorIds.length; i++) {
				ImageView img = (ImageView)findViewById(indicatorIds[i]);
				img.setImageResource(R.drawable.pin_normal);
				indicators.add(img);
			}
			
			//get the pin from preferences
			correctPin = PrefUtils.PreferenceUtils.getString(context, "key_pin", "");
			
			// A six-character PIN adds two indicators, so six digits are collected before the
			// compare; other lengths keep four.
			if (correctPin.length() == 6) {
				ImageView img5 = new ImageView(context);
				ImageView img6 = new ImageView(context);
				img5.setImageResource(R.drawable.pin_normal);
				img6.setImageResource(R.drawable.pin_normal);
				
				int dim = getResources().getDimensionPixelSize(R.dimen.pin_indicate_size);
				
				LinearLayout.LayoutParams layoutParam =  new LinearLayout.LayoutParams(dim, dim);
				layoutParam.gravity = Gravity.CENTER_VERTICAL;
				
				LinearLayout.LayoutParams marginParam = new LinearLayout.LayoutParams( dim, dim);
				// Margins on both sides of the last indicator set its spacing from img5.
				marginParam.leftMargin = dim;
				marginParam.rightMargin = dim;
				marginParam.gravity = Gravity.CENTER_VERTICAL;
				
				indicatorLayout.addView(img5, layoutParam);
				indicatorLayout.addView(img6, marginParam);
				indicators.add(img5);
				indicators.add(img6);
			}
		}
	}
	
	/**
	 * Builds the overlay at once only if an earlier createPinBitmap saved a size; on the first run
	 * setFadeAlpha has to build it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (usePhotoKeypad && w > 0 && h > 0){
			//create emoji bitmap
			int width = PrefUtils.PreferenceUtils.getInt(context, screenWidthKey, 0);
			int height = PrefUtils.PreferenceUtils.getInt(context, screenHeightKey,0);
					
			// Zero, the default for both keys, means no size was saved yet.
			if (width > 0 && height > 0) {
				createPinBitmap(width, height);
			}
		}
	}

	/**
	 * Set the alpha component from (0-1)
	 */
	public final void setFadeAlpha(float alpha) {
		// createPinBitmap does nothing once a bitmap exists, so repeated fade calls only change
		// the alpha.
		createPinBitmap(getWidth(), getHeight());
		bitmapPaint.setAlpha((int) (255 * alpha));

		invalidate(); // request draw
	}

	/**
	 * Builds the overlay once and keeps it until detach. The grid centre comes from the view's
	 * current size, not from width and height, which only size the bitmap.
	 */
	private void createPinBitmap(int width, int height) {
		if (pinBitmap == null) {
			pinBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			pinBitmap.eraseColor(Color.TRANSPARENT);
			pinCanvas = new Canvas(pinBitmap);
			
			centerX = getWidth()/2;
			centerY = getHeight()/2;

			// Under DST_OUT each opaque stroke erases the black beneath it, so the mask pass cuts
			// ring-shaped holes.
			clearPaint.setXfermode(clearMode);
			pinCanvas.drawPaint(clearPaint);
			
			// Opaque black fills the bitmap before the holes are cut, so only the ring outlines
			// let the content behind it show.
			pinCanvas.drawColor(Color.BLACK);
			
			//mask
			drawCircleIfMissing(centerX, centerY+step*2, radius, clearPaint, digitLabels[0]);
			
			drawCircleIfMissing(centerX-step, centerY-step, radius, clearPaint, digitLabels[1]);
			drawCircleIfMissing(centerX, centerY-step, radius, clearPaint, digitLabels[2]);
			drawCircleIfMissing(centerX+step, centerY-step, radius, clearPaint, digitLabels[3]);
			
			drawCircleIfMissing(centerX-step, centerY, radius, clearPaint, digitLabels[4]);
			drawCircleIfMissing(centerX, centerY, radius, clearPaint, digitLabels[5]);
			drawCircleIfMissing(centerX+step, centerY, radius, clearPaint, digitLabels[6]);
			
			drawCircleIfMissing(centerX-step, centerY+step, radius, clearPaint, digitLabels[7]);
			drawCircleIfMissing(centerX, centerY+step, radius, clearPaint, digitLabels[8]);
			drawCircleIfMissing(centerX+step, centerY+step, radius, clearPaint, digitLabels[9]);
			
			// The xfermode is cleared before the ring pass; fillPaint then draws baseColor rings
			// in the holes, again skipping keys that have photos.
			clearPaint.setXfermode(null);
			
			//rings
			drawCircleIfMissing(centerX, centerY+step*2, radius, fillPaint, digitLabels[0]);
			
			drawCircleIfMissing(centerX-step, centerY-step, radius, fillPaint, digitLabels[1]);
			drawCircleIfMissing(centerX, centerY-step, radius, fillPaint, digitLabels[2]);
			drawCircleIfMissing(centerX+step, centerY-step, radius, fillPaint, digitLabels[3]);
			
			drawCircleIfMissing(centerX-step, centerY, radius, fillPaint, digitLabels[4]);
			drawCircleIfMissing(centerX, centerY, radius, fillPaint, digitLabels[5]);
			drawCircleIfMissing(centerX+step, centerY, radius, fillPaint, digitLabels[6]);
			
			drawCircleIfMissing(centerX-step, centerY+step, radius, fillPaint, digitLabels[7]);
			drawCircleIfMissing(centerX, centerY+step, radius, fillPaint, digitLabels[8]);
			drawCircleIfMissing(centerX+step, centerY+step, radius, fillPaint, digitLabels[9]);
			
			// Saved so that onSizeChanged on a later inflate can build the overlay without waiting
			// for setFadeAlpha.
			PrefUtils.PreferenceUtils.putInt(context, screenWidthKey, getWidth());
			PrefUtils.PreferenceUtils.putInt(context, screenHeightKey, getHeight());
		}
	}
	
	/**
	 * The label is a digit string such as "7", the same form as the imageCache keys.
	 */
	private void drawCircleIfMissing(float x, float y, float radius, Paint paint, String label){
		if (!imageCache.containsKey(label)) {
			pinCanvas.drawCircle(x, y, radius, paint);
		}
	}
	
	/**
	 * Draws the overlay, then the ten labels in the same grid as the rings, then the children
	 * last, so they stay above the keypad.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas){
		
		if (usePhotoKeypad) {
			if (pinBitmap != null && !pinBitmap.isRecycled()) {
				canvas.drawBitmap(pinBitmap, 0, 0, bitmapPaint);
			}
			
			// A label sits numberOffset below a key centre, raised by textBottomGap; drawDigit
			// undoes both offsets to find the centre again.
			drawDigit(canvas, digitLabels[0], centerX, centerY+numberOffset+step*2-textBottomGap, letterPaint);

			drawDigit(canvas, digitLabels[1], centerX-step, centerY+numberOffset-step-textBottomGap, letterPaint); 
			drawDigit(canvas, digitLabels[2], centerX, centerY+numberOffset-step-textBottomGap, letterPaint); 
			drawDigit(canvas, digitLabels[3], centerX+step, centerY+numberOffset-step-textBottomGap, letterPaint);
  
			drawDigit(canvas, digitLabels[4], centerX-step, centerY+numberOffset-textBottomGap, letterPaint);
			drawDigit(canvas, digitLabels[5], centerX, centerY+numberOffset-textBottomGap, letterPaint);
			drawDigit(canvas, digitLabels[6], centerX+step, centerY+numberOffset-textBottomGap, letterPaint);
			
			drawDigit(canvas, digitLabels[7], centerX-step, centerY+numberOffset+step-textBottomGap, letterPaint);
			drawDigit(canvas, digitLabels[8], centerX, centerY+numberOffset+step-textBottomGap, letterPaint);
			drawDigit(canvas, digitLabels[9], centerX+step, centerY+numberOffset+step-textBottomGap, letterPaint);
		}
	
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The canvas reference is dropped before the bitmap is recycled, then each cached photo is
		// recycled and the cache emptied, so a view the pager attaches again draws plain keys.
		if (pinCanvas != null) {
			pinCanvas.setBitmap(pinBitmap);
			pinCanvas = null;
		}

		if (pinBitmap != null)
		{
			pinBitmap.recycle();
			pinBitmap = null;
		}
		
		// Only the keys "0" to "9" are stored in imageCache, so this loop reaches every cached
		// photo.
		try{
	        for (int i = 0; i < 10; i++) {
	        	String key = "" + i;
	        	if (imageCache.containsKey(key)) {
	        		imageCache.get(key).recycle();
	        		imageCache.remove(key);
	        	}
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		if (imageCache != null){
			imageCache.clear();
		}
	}
	
	/**
	 * Parsing the label also filters non-digit labels, since the exception is caught and nothing
	 * is drawn for that label.
	 */
	private void drawDigit(Canvas canvas, String label, float x, float y, Paint lettersPaint){
		try{
		    int digit = Integer.parseInt(label);
			
			boolean bmpFound = false;
			Bitmap bmp = imageCache.get(label);
				if (bmp != null) {
					// y + textBottomGap - numberOffset brings the baseline back to the key centre;
					// the photo is square, so its width serves for both axes.
					float startX =  x - bmp.getWidth()/2;
					float startY = y - bmp.getWidth()/2 + textBottomGap - numberOffset;
					bmpFound = true;
					// The pressed key's photo is drawn at half alpha (128 of 255) until the touch
					// ends.
					digitBitmapPaint.setAlpha(pressedDigit != null && label.equals(pressedDigit) ? 128 :255);
					canvas.drawBitmap(bmp, startX, startY, digitBitmapPaint);
					if (showPhotoBorder) {
						canvas.drawCircle(x, y+textBottomGap - numberOffset, bmp.getWidth()/2, borderPaint);
					}
				}
			
			// The labels 0 and 1 have no letters, so they are dropped by textBottomGap to sit
			// centred. Labels 2 to 9 map to letters[digit-2], giving ABC through WXYZ.
			canvas.drawText(label, x, y + (digit>1 ? 0 : textBottomGap), bmpFound? numberOnImagePaint : numberPaint);
		    
		    if (showLetters  && digit > 1) {
		    	canvas.drawText(letters[digit-2], x, letterY + y, lettersPaint);
		    }
		    
		} catch (Exception e){
			e.printStackTrace();
		}			
	}

	/**
	 * True from an ACTION_DOWN that hit a key until the matching up or cancel event.
	 */
	private boolean touching = false;
	/**
	 * Label of the key under the current touch, or null between touches.
	 */
	private String pressedDigit = null;
	private boolean randomPin;
	/**
	 * Label shown at each key position: index 0 is the bottom key, 1 to 9 run row by row from the
	 * top left.
	 */
	private String[] digitLabels;

	/**
	 * Hit-tests the photo keypad, highlights the pressed key on DOWN and restores it and enters
	 * its label on UP.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touched;
		
		try{
			float xPos = event.getX();
			float yPos = event.getY();
			
			// Bounding box of the grid. With centre (540, 960), step 264 and radius 105: left 171,
			// right 909, top 591, bottom 1593.
			int left = centerX-step-radius;
			int right = centerX+step+radius;
			int top = centerY-step-radius;
			int bottom = centerY+step*2 +radius;
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if ( xPos > left && 
						 xPos < right &&
						 yPos > top &&
						 yPos < bottom ) {
							
							// Middle column, x in 435..645 in the example above. Only this column
							// has a fourth row, so the bottom key is found here.
							if (xPos >= centerX-radius && xPos <= centerX+radius) {
								if (yPos <= centerY-step+radius) 
									pressedDigit = digitLabels[2];
								else if (yPos >= centerY+step*2-radius) 
									pressedDigit = digitLabels[0];
								else if (yPos >= centerY-radius && yPos <= centerY+radius) 
									pressedDigit = digitLabels[5];
								else if (yPos >= centerY+step-radius && yPos <= centerY+step+radius) 
									pressedDigit = digitLabels[8];								
							} else if (xPos <= left+radius*2 ||
									 xPos >= right-radius*2) {
								// Side columns, x up to 381 or from 699 in the example; a touch in
								// a gap between keys leaves pressedDigit null.
								boolean onLeftColumn = xPos <= left+radius*2;
								if (yPos <= top+radius*2) 
									pressedDigit = onLeftColumn? digitLabels[1] : digitLabels[3];
								else if (yPos >= centerY+step-radius  && yPos <= centerY+step+radius) 
									pressedDigit = onLeftColumn? digitLabels[7] : digitLabels[9];
								else if (yPos >= centerY-radius && yPos <= centerY+radius) 
									pressedDigit = onLeftColumn? digitLabels[4] : digitLabels[6];
							}
							
							// Returning true on a hit keeps the following up or cancel events
							// coming to this view.
							if (pressedDigit != null){	
								touching = true;
								
								// A key whose photo has no border is not highlighted here; it is
								// only dimmed by drawDigit.
								if (showPhotoBorder || !imageCache.containsKey(pressedDigit)) { 
									int keyNumber = Integer.parseInt(pressedDigit);
									// With random order the label is mapped back to its position
									// index. If "3" is digitLabels[7], keyNumber becomes 7, the
									// left key of the third row.
									if (randomPin) {
										for (int i = 0; i < digitLabels.length; i++) { 
											if (pressedDigit.equals(digitLabels[i])) {
												keyNumber = i;
												break;
											}
										}
									}
									
									// Converts the position index to the key centre used by
									// createPinBitmap and keeps it in lastCenter until the touch
									// ends.
									switch (keyNumber)
									{							
									case 0:
										lastCenter[0] = centerX;
										lastCenter[1] = centerY + step*2;
										break;
										
									case 7:
										lastCenter[0] = centerX-step;
										lastCenter[1] = centerY+step;
										break;
									case 8:
										lastCenter[0] = centerX;
										lastCenter[1] = centerY+step;						
										break;
									case 9:
										lastCenter[0] = centerX+step;
										lastCenter[1] = centerY+step;
										break;
									case 4:
										lastCenter[0] = centerX-step;
										lastCenter[1] = centerY;
										break;
									case 5:
										lastCenter[0] = centerX;
										lastCenter[1] = centerY;
										break;	
									case 6:
										lastCenter[0] = centerX+step;
										lastCenter[1] = centerY;
										break;
									case 1:
										lastCenter[0] = centerX-step;
										lastCenter[1] = centerY-step;
										break;
									case 2:
										lastCenter[0] = centerX;
										lastCenter[1] = centerY-step;
										break;
									case 3:
										lastCenter[0] = centerX+step;
										lastCenter[1] = centerY-step;
										break;
									default:
										break;
									}
			
									// A filled DST_OUT circle clears the whole key area, then the
									// translucent fill below draws the highlight.
									clearPaint.setXfermode(clearMode);
									clearPaint.setStyle(Style.FILL_AND_STROKE);
									pinCanvas.drawCircle(lastCenter[0], lastCenter[1], radius, clearPaint);
			
									clearPaint.setXfermode(null);
									
									fillPaint.setStyle(Style.FILL_AND_STROKE);
									fillPaint.setColor(highlightColor);
									pinCanvas.drawCircle(lastCenter[0], lastCenter[1], radius, fillPaint);
								}
								
								// Redraws so dispatchDraw shows the changed overlay and the
								// half-alpha photo.
								invalidate();
								
								return true;
							}
					}
					break;
					
				case MotionEvent.ACTION_UP: //no break
				case MotionEvent.ACTION_CANCEL:
					// Events that did not start on a key fall through to super.onTouchEvent.
					if (touching) {
						touching = false;
						
						if (pressedDigit != null && (showPhotoBorder || !imageCache.containsKey(pressedDigit))) {
							clearPaint.setStyle(Style.FILL_AND_STROKE);
							// With no xfermode the paint is opaque black, restoring the overlay's
							// backing under and around the key.
							clearPaint.setColor(Color.BLACK);
							
							//clean inner
							int radiusTmp = radius+insetWidth;
							pinCanvas.drawCircle(lastCenter[0], lastCenter[1], radius, clearPaint);
							
							// A square of radius plus insetWidth around the centre covers the
							// highlight and the edge of the old ring.
							clipRect.left=lastCenter[0]-radiusTmp;
							clipRect.top=lastCenter[1]-radiusTmp;
							clipRect.right=lastCenter[0]+radiusTmp;
							clipRect.bottom=lastCenter[1]+radiusTmp;
							pinCanvas.drawRect(clipRect, clearPaint);
							
							
							//clean border
							clearPaint.setStyle(Style.STROKE);
							// The key is then made idle again: DST_OUT cuts the ring hole and
							// fillPaint redraws the baseColor outline.
							clearPaint.setXfermode(clearMode);
							pinCanvas.drawCircle(lastCenter[0], lastCenter[1], radius, clearPaint);
							clearPaint.setXfermode(null);
							
							// reset the fill paint
							fillPaint.setStyle(Style.STROKE);
							fillPaint.setColor(baseColor);
							pinCanvas.drawCircle(lastCenter[0], lastCenter[1], radius, fillPaint);
						}
						
						// A cancel, e.g. the pager taking the gesture, enters nothing.
						if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							pressedDigit = null;
							invalidate();
							return true;
						}
						
						// Reached only after a DOWN that set touching, so pressedDigit holds the
						// key label.
						String enteredDigit = String.valueOf(pressedDigit);
						
						
						//process pin
						int maxSize = indicators.size();
						// Digits beyond the indicator count are dropped, for example taps made
						// while the shake animation runs.
						if (enteredCount < maxSize) {
							cancelButton.setText("Delete");
							
							inputBuffer.append(enteredDigit);
							enteredCount++;
						}

						// Example: stored "1234", entry "1235". The fourth digit fills four
						// indicators, the compare fails and the shake starts; its end clears the
						// entry.
						if (enteredCount >= maxSize) {
							if (inputBuffer.toString().equals(correctPin)) {
								// Removing first means a second match within 200 ms still leaves
								// only one pending run.
								removeCallbacks(hideRunnable);
								postDelayed(hideRunnable, 200);
							}
							else  {
								//failed, so clear
								shakeIndicators();
							}	
						}
						
						// The last indicator is lit even on a failed entry, and the shake's end
						// clears it.
						if (enteredCount > 0) {
							//set indicator success
							indicators.get(enteredCount-1).setImageResource(R.drawable.pin_press);
							if (animateIndicators) {
								playCycleAnimation(context, indicators.get(enteredCount-1));
							}
						}
						
						invalidate();

						pressedDigit = null;
						return true;
					}
					break;
			}
			// Reached for ACTION_MOVE, for misses and after an exception, and the result is
			// whatever the LinearLayout handler returns.
			touched = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			touched = super.onTouchEvent(event);
		}
		return touched;
	}
	
	/**
	 * Button-mode counterpart of the entry logic in onTouchEvent; the cancel button doubles as
	 * delete.
	 */
	@Override
	public void onClick (View view) {
		// Kept for any clicked id not matched below.
		String enteredDigit = "0";
		
		//process pin
		boolean skip = false;
		
		switch (view.getId()) {
		case R.id.pin_btn0:
			// Each button enters the label it shows, so with random order the digit depends on the
			// layout chosen at inflate.
			enteredDigit = randomPin ?
					digitLabels[0] : "0";
			break;
		case R.id.pin_btn1:
			enteredDigit = randomPin ? 
					digitLabels[1] : "1";
			break;
		case R.id.pin_btn2:
			enteredDigit =randomPin ?
					digitLabels[2] : "2";
			break;
		case R.id.pin_btn3:
			enteredDigit = randomPin ? 
					digitLabels[3] : "3";
			break;
		case R.id.pin_btn4:
			enteredDigit = randomPin ?
					digitLabels[4] : "4";
			break;
		case R.id.pin_btn5:
			enteredDigit = randomPin ? 
					digitLabels[5] : "5";
			break;
		case R.id.pin_btn6:
			enteredDigit =randomPin ?
					digitLabels[6] : "6";
			break;
		case R.id.pin_btn7:
			enteredDigit = randomPin ? 
					digitLabels[7] : "7";
			break;
		case R.id.pin_btn8:
			enteredDigit = randomPin ?
					digitLabels[8] : "8";
			break;
		case R.id.pin_btn9:
			enteredDigit = randomPin ? 
					digitLabels[9] : "9";
			break;
		// Cancel never adds a digit: with nothing entered it turns the ViewPager to page 1,
		// otherwise it removes the last digit.
		case R.id.cancel:
			skip = true;
			if (enteredCount == 0) {
				ViewParent parent = getParent();
				if( parent instanceof ViewPager) {
					((ViewPager) parent).setCurrentItem(1);
				}
			} else {
				//back pin
				inputBuffer.deleteCharAt(inputBuffer.length()-1);
				// The buffer and its indicator are reduced together, keeping enteredCount equal to
				// the buffer length.
				indicators.get(enteredCount-1).setImageResource(R.drawable.pin_normal);
				enteredCount--;
				
				if (enteredCount == 0 && cancelButton != null) {
					cancelButton.setText(R.string.cancel);
				}
			 }
			break;		
		}
		
		 // Same append, compare and indicator steps as on a touch up, plus the "Delete" label once
		 // anything is entered.
		 if (!skip){
			int maxSize = indicators.size();
			if (enteredCount < maxSize) {
				inputBuffer.append(enteredDigit);
				enteredCount++;
			}

			if (enteredCount >= maxSize) {
				if (inputBuffer.toString().equals(correctPin)) {
					removeCallbacks(hideRunnable);
					postDelayed(hideRunnable, 200);
				}
				else  {
					//failed, so clear
					shakeIndicators();
				}	
			}
			
			if (enteredCount > 0) {
				//set indicator success
				indicators.get(enteredCount-1).setImageResource(R.drawable.pin_press);
				if (animateIndicators) {
					playCycleAnimation(context, indicators.get(enteredCount-1));
				}
				if (cancelButton != null) {
					cancelButton.setText("Delete");
				}
			}
		 }
	}
	
	/**
	 * These flags are read only when hideRunnable runs, so they must be set before a correct PIN
	 * is completed.
	 */
	public final void setPendingCamera(final boolean shouldLaunch) {
		pendingCamera = shouldLaunch;	
	}
	
	public final void setPendingCalculator(final boolean shouldLaunch) {
		pendingCalculator = shouldLaunch;
	}
	
	public final void setPendingAlarm(final boolean shouldLaunch) {
		pendingAlarm = shouldLaunch;
	}
	
	/**
	 * Resets all four flags, so the next correct PIN just unlocks.
	 */
	public final void clearPending() {
		pendingCamera = false;
		pendingCalculator = false;
		pendingAlarm = false;
		pendingNotification = false;
	}
	
	public final void setPendingNotification(final boolean shouldLaunch) {
		pendingNotification = shouldLaunch;	
	}
	
	/**
	 * A new shake starts only after the last one has ended, so failures during a shake neither
	 * restart it nor reset the entry early.
	 */
	private void shakeIndicators() {
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
			shakeAnimation.setAnimationListener(this);
			indicatorLayout.startAnimation(shakeAnimation);
		} else if (shakeAnimation.hasEnded()) {
			indicatorLayout.startAnimation(shakeAnimation);
		}	
	}
	
	/**
	 * Both animations are loaded on each call; any failure is printed and the digit stays
	 * recorded.
	 */
	private static void playCycleAnimation(Context context, View v){
		try{
			Animation animOut = AnimationUtils.loadAnimation(context, R.anim.cycle_out);		
			Animation animIn = AnimationUtils.loadAnimation(context, R.anim.cycle_in);	
			v.startAnimation(animOut);
			v.startAnimation(animIn);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * The shake's end is what resets a failed entry: count, buffer, indicators and the cancel
	 * label.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		enteredCount = 0;
		inputBuffer.delete(0, inputBuffer.length());
		for (ImageView img : indicators) {
			img.setImageResource(R.drawable.pin_normal);
		}
		
		if (cancelButton != null) {
			cancelButton.setText(R.string.cancel);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
			
	/**
	 * Also needed by the emergency button, which does nothing while callback is null.
	 */
	public final void setCallback(RootView container){
		callback = container;
	}
	
	/**
	 * Index i is the button that enters digit i, or digitLabels[i] with random order.
	 */
	private static int[] pinButtonIds = {
		R.id.pin_btn0,
		R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, 
		R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, 
		R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 
	};
	
	/**
	 * Indexed by digit minus 2, because 0 and 1 carry no letters.
	 */
	private static String[] letters =  { "ABC", "DEF", "GHI", "JKL", "MNO","PQRS","TUV","WXYZ" };
	/**
	 * Overlay built by createPinBitmap and recycled on detach; dispatchDraw skips it while it is
	 * null or recycled.
	 */
	private Bitmap pinBitmap;
	/**
	 * Draws into pinBitmap; onTouchEvent uses it to change single keys without rebuilding the
	 * overlay.
	 */
	private Canvas pinCanvas;
	private Paint clearPaint = new Paint();
	/**
	 * Its alpha, set by setFadeAlpha, fades only the overlay, not the labels or photos.
	 */
	private Paint bitmapPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint numberPaint = new Paint();
	private Paint letterPaint = new Paint();
	/**
	 * Separate paint for photos, so their pressed-state alpha does not change the overlay fade.
	 */
	private Paint digitBitmapPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint numberOnImagePaint = new Paint();
	/**
	 * Digit photos keyed "0" to "9", filled in photo mode and emptied on detach.
	 */
	private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Translucent white with alpha 0x55 of 0xff; the highlight uses the same colour, but filled
	 * instead of outlined.
	 */
	private int baseColor = 0x55ffffff;
	private int highlightColor = baseColor;
	private int strokeWidth = 3;
	/**
	 * Centre of the key pressed on DOWN, reused on UP to restore the same key.
	 */
	private int[] lastCenter = new int[2];
	/**
	 * DST_OUT erases the destination wherever the source is opaque, which turns strokes into holes
	 * in the black overlay.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	
	/**
	 * Grid centre in view pixels; the key for position 5 sits exactly here.
	 */
	private int centerX;
	private int centerY;
	
	/**
	 * Defaults give step 115*2+60 = 290; photo setup replaces radius and step with values from
	 * imgSize.
	 */
	private int radius = 115;				
	private int spacing = 60;
	private int step = radius*2 + spacing;
	
	/**
	 * Vertical gap from a key centre to its digit baseline, set from the font in onFinishInflate.
	 */
	private int numberOffset;
	private int letterHeight;
	private float letterTopGap;
	private float textBottomGap;
	private float letterY;

	/**
	 * Reused on each touch up, so no Rect is created per event.
	 */
	private Rect clipRect = new Rect();
	
	private int insetWidth;
	
	private boolean showLetters;
	/**
	 * Static, so it holds the last value written by any instance that set up photo mode.
	 */
	private static boolean showPhotoBorder;
}
