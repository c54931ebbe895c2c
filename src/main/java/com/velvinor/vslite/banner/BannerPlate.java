/*
 * Shows one banner image with a close button and, except for the 300x50 size, an upper-right
 * corner image stacked over it. loadBannerAd stores the image URL and then starts a background
 * thread that downloads the ad image and two fixed overlay images. It also rebuilds the view stack
 * right away. The thread posts the bitmaps back through the Handler made at construction, sets
 * them, and then calls the listener. The stored Action decides what a touch does.
 */
package com.velvinor.vslite.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.model.Action;
import com.velvinor.vslite.utils.BitmapUtils;
import com.velvinor.vslite.utils.Utils;

/**
 * 
 * Base Layout for all supported banners
 * 
 */
class BannerPlate extends RelativeLayout implements Banner {
	private static final String TAG = "BannerPlate";
	private Handler taskManager;

	/**
	 * Screen size in pixels, read by the loader thread to choose between the original and the
	 * scaled ad bitmap.
	 */
	private int width, height;
	private final int DEFUALT_WIDTH = 320;
	private final int DEFUALT_HEIGHT = 320;

	private ImageView adView;
	private ImageView closeView;
	private ImageView mbView;

	private RelativeLayout closeViewLayout;
	private RelativeLayout mbViewLayout;
	private FrameLayout adViewLayout;

	private BannerListener listener;

	/**
	 * Stays -1 when built from XML attributes, and since -1 is not BANNER_300x50 such a plate
	 * still gets the corner overlay.
	 */
	private int dimensions = -1;
	public static final int BANNER_300x50 = 0;
	public static final int BANNER_300x250 = 1;
	public static final int BANNER_728x90 = 2;
	public static final int BANNER_160x600 = 3;

	private String imageUrl;
	private Action bannerAction;

	public BannerPlate(Context context, int bannerDim) {
		super(context);
		setBannerDimensions(bannerDim);
		initComponent();
	}

	public BannerPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	public ImageView getCloseView() {
		return closeView;
	}

	public void setBannerDimensions(int dim) {
		this.dimensions = dim;
	}

	public int getBannerDimensions() {
		return this.dimensions;
	}

	/**
	 * A null action leaves any earlier action in place, so a reloaded plate keeps reacting to
	 * touches as before.
	 */
	public void loadBannerAd(String adUrl, Action bannerAction) {
		initBannerImage(adUrl);
		if (bannerAction != null) {
			handleBannerAction(bannerAction);
		}

	}

	/**
	 * Screen size in pixels is read once here, for both constructors; it later picks the full or
	 * the scaled bitmap.
	 */
	private void initComponent() {
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// Made without an explicit Looper, so it binds to the constructing thread's Looper and the
		// loader's results run there; constructing on a thread with no Looper throws.
		taskManager = new Handler();
		adView = new ImageView(getContext());
		mbView = new ImageView(getContext());
		closeView = new ImageView(getContext());
		closeViewLayout = new RelativeLayout(getContext());
		mbViewLayout = new RelativeLayout(getContext());
		adViewLayout = new FrameLayout(getContext());
		this.setGravity(Gravity.CENTER);
		addView(adViewLayout);
	}

	private void initBannerImage(String bannerImageUrl) {
		this.imageUrl = bannerImageUrl;
		VSLogger.writeLog(TAG, "init companion Ad : " + bannerImageUrl);
		new BitmapLoaderThread().start();
		// Runs right after the thread starts, so the image views are laid out empty and fill in
		// once the posted Runnable sets their bitmaps.
		drawLayouts();
	}

	/*
	 * Draws the layout elements on top of each other
	 */
	private void drawLayouts() {
		// Each layout is emptied before children are re-added, since adding a view that still has
		// a parent throws; this lets a plate load more than once. adView goes in first so the
		// other layouts draw over it.
		adViewLayout.removeAllViews();
		adViewLayout.addView(adView);
		mbViewLayout.removeAllViews();
		closeViewLayout.removeAllViews();
		closeViewLayout.addView(closeView);
		adViewLayout.addView(closeViewLayout);
		if (getBannerDimensions() != BANNER_300x50) {
			mbViewLayout.setGravity(Gravity.RIGHT);
			mbViewLayout.addView(mbView);
			adViewLayout.addView(mbViewLayout);
		}

	}

	private void handleBannerAction(Action bannerAction) {
		this.bannerAction = bannerAction;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Types 1 and 4 open the feedback URL; 2 and 3 hit it as a click track before calling or
		// texting the content. Other types, and a plate with no action yet, do nothing.
		if (bannerAction == null)
			return super.onTouchEvent(event);
		if ((bannerAction.getType() == 1)|| 
				(bannerAction.getType() == 4)) {

			VSLogger.writeLog(TAG, "Click command action");
			Utils.openPage(this.getContext(), bannerAction.getFeedBackUrl());

		} else if (bannerAction.getType() == 2) {

			VSLogger.writeLog(TAG, "call command action");
			ClickTracker.doClickTrackRequest(bannerAction.getFeedBackUrl());
			Utils.makeCall(getContext(), bannerAction.getContent());

		} else if (bannerAction.getType() == 3) {

			VSLogger.writeLog(TAG, "SMS command action");
			ClickTracker.doClickTrackRequest(bannerAction.getFeedBackUrl());
			Utils.sendSms(getContext(), bannerAction.getContent());

		}
		
		// The event's action is not checked, so each touch event that reaches this method runs the
		// banner action again.
		return super.onTouchEvent(event);

	}

	/*
	 * Set banner listener
	 */
	public void setBannerListener(BannerListener handler) {
		this.listener = handler;
	}

	

	private class BitmapLoaderThread extends Thread {
		@Override
		public void run() {
			try {
				final Bitmap bitmapImage = BitmapUtils.loadBitmap(imageUrl);
				// Scales to width - 20, keeping the aspect ratio: a 300-pixel screen and a 320x50
				// image give 280 by 50*280/320 = 43.75, truncated to 43.
				final Bitmap resizedBitmapImage = Bitmap
						.createScaledBitmap(
								bitmapImage,
								(int) (bitmapImage.getWidth() * ((double) (width - 20) / (double) bitmapImage
										.getWidth())),
								(int) (bitmapImage.getHeight() * ((double) (width - 20) / (double) bitmapImage
										.getWidth())), true);
				final Bitmap mbImage = BitmapUtils
						.loadBitmap("http://ms.adbanners.example/lib_resources/img/upperRight.png");
				final Bitmap closeImage = BitmapUtils
						.loadBitmap("http://ms.adbanners.example/lib_resources/img/close_button_android.png");
				taskManager.post(new Runnable() {

					@Override
					public void run() {

						// A 480x800 screen keeps the original image; a 240x320 screen fails the
						// width test and gets the scaled copy.
						if (width >= DEFUALT_WIDTH && height >= DEFUALT_HEIGHT) {
							adView.setImageBitmap(bitmapImage);
						} else {
							adView.setImageBitmap(resizedBitmapImage);
						}
						adView.setScaleType(ImageView.ScaleType.CENTER);
						if (getBannerDimensions() != BANNER_300x50) {
							mbView.setImageBitmap(mbImage);
							mbView.setBackgroundColor(Color.TRANSPARENT);
						}
						closeView.setImageBitmap(closeImage);
						closeView.setBackgroundColor(Color.TRANSPARENT);
						
						if (listener != null) {
							listener.onBannerLoad();
						}

					}
				});
			} catch (NullPointerException npe) {
				// A null bitmap from loading makes getWidth throw before anything is posted, so no
				// image is set and the listener is never called.
				VSLogger.writeLog(TAG, "Banner will not be shown");
			} catch (Exception e) {
				VSLogger.writeLog(TAG, e.toString());
			}

		}
	}

	

}
