/*
 * Shows a remote KVM screen on a SurfaceView. addBitmapPool queues update blocks, and while the
 * surface exists a render thread drains them through drawView into an off-screen bitmap, then
 * copies that bitmap to the surface, scaled by mRatio and shifted by the scroll offsets, no more
 * often than about every 16 ms. A block at (-1, -1) carries a whole frame and sets the remote
 * screen size, while other blocks are tiles painted into that frame. Touch and zoom calls change
 * the scroll offsets, mRatio and mbScroll; zoom and layout changes also post runReDraw to a
 * HandlerThread for a single repaint. surfaceCreated must run before anything draws, since it
 * creates mCanvas and both threads, and surfaceDestroyed stops them and frees the bitmap.
 */
package com.jalnefen.smcipmitool.kvm;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class IPMIKvmView extends SurfaceView implements SurfaceHolder.Callback, Executor{
	private final static String PREFIX = "[IPMIKvmView]";

	/**
	 * Shared singleton; refresh and resume set both of its flags.
	 */
	private static IPMIKvmUpdateReq mUpdateReq = IPMIKvmUpdateReq.getInstance();
	/**
	 * Filled by addBitmapPool on the caller's thread and emptied from the head by the render
	 * thread, so it is a synchronized list.
	 */
	private List<IPMITypeUpdateBlock> mIpmiTypeUpdateBlocks;
	private Context mContext;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private SurfaceHolder mHolder;
	private boolean mRunning;
	private int mOldScrWidth, mOldScrHeight;
	private int mScrWidth, mScrHeight;
	private int mScrWidthMax, mScrHeightMax;
	/**
	 * Surface height divided by remote screen height, set on each full frame; e.g. a 1080-pixel
	 * surface over a 768-line screen gives 1.40625.
	 */
	private float mFitHeightRatio = 1f;
	private float mScrollX, mPreX;
	private float mScrollY, mPreY;
	private float mRatio = 1f;
	private boolean mbScroll;
	private IPMICursorView mIpmiCursorView;
	private boolean mbRefreshDone;
	private ProgressDialog mPrgDialog;
	private boolean bFirstLaunch;
	private HandlerThread mThread;
	private Thread mRenderThread;
    private Handler mThreadHandler;
    /**
     * Repaints the current bitmap once without consuming queued blocks; it takes the mHolder lock
     * so it never draws while the render loop holds the canvas.
     */
    private Runnable runReDraw = new Runnable() {
        @Override
        public void run() {
            Canvas c = null;
            try {
                synchronized (mHolder) {
                    c = mHolder.lockCanvas();
                    if (c != null) {
                        if (mBitmap != null) {
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (mRatio == 1.0f)
                                c.drawBitmap(mBitmap, 0 - mScrollX, 0 - mScrollY, null);
                            else
                                c.drawBitmap(getResizedBitmap(mBitmap, mRatio), 0 - mScrollX, 0 - mScrollY, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    mHolder.unlockCanvasAndPost(c);
            }
        }
    };


	public IPMIKvmView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public IPMIKvmView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public IPMIKvmView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		mIpmiTypeUpdateBlocks = Collections.synchronizedList(new ArrayList<IPMITypeUpdateBlock>());
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.RGBA_8888);
		mHolder.addCallback(this);
		mScrollX = 0f; 
		mPreX = 0;
		mScrollY = 0f; 
		mPreY = 0;
		mbScroll = false;
		// True means no refresh dialog is waiting to be dismissed by the render loop.
		mbRefreshDone = true;
		bFirstLaunch = true;
	}

	/**
	 * Blocks are appended in order and drawView takes them from the head, so tiles are painted in
	 * arrival order.
	 */
	public void addBitmapPool(List<IPMITypeUpdateBlock> ipmiTypeUpdateBlocks)
	{
		for (IPMITypeUpdateBlock ipmiTypeUpdateBlock : ipmiTypeUpdateBlocks)
			mIpmiTypeUpdateBlocks.add(ipmiTypeUpdateBlock);
	}

	/**
	 * Consumes queued blocks until the queue is empty or a full frame has been drawn, skipping
	 * null entries.
	 */
	private void drawView() throws Exception
	{
		IPMILog.LogD(PREFIX, "[drawView]");

		int x, y, width, height;
		int[] pixels = null;
		while(!mIpmiTypeUpdateBlocks.isEmpty())
		{
			if(mIpmiTypeUpdateBlocks.get(0) == null)
			{
				IPMILog.LogD(PREFIX, "remove null item");
				mIpmiTypeUpdateBlocks.remove(0);
				continue;
			}
			else
			{
				pixels = mIpmiTypeUpdateBlocks.get(0).rgb;
			}
			x = (int)mIpmiTypeUpdateBlocks.get(0).x;
			y = (int)mIpmiTypeUpdateBlocks.get(0).y;
			width = mIpmiTypeUpdateBlocks.get(0).w;
			height = mIpmiTypeUpdateBlocks.get(0).h;

			mIpmiTypeUpdateBlocks.remove(0);
			// A full-frame block: width and height are the new remote screen size and pixels cover
			// the whole frame.
			if (x == -1 && y == -1)
			{
				mScrWidth = width;
				mScrHeight = height;
				
				// Set fit height ratio to change % automatically
				mFitHeightRatio = (float)(mScrHeightMax * 1.0 / mScrHeight);
				// Only the first frame multiplies the zoom by the fit ratio, so the initial view
				// fills the surface height.
				if (bFirstLaunch) {
					mRatio *= mFitHeightRatio;
					bFirstLaunch = false;
				}
				
				// On a size change the scroll offsets are reset to the top-left corner and the
				// cursor view is refreshed.
				if (width != mOldScrWidth || height != mOldScrHeight) {
					if(mCanvas != null)
						mCanvas = null;
					mCanvas = new Canvas();
					mOldScrWidth = mScrWidth;
					mOldScrHeight = mScrHeight;
					mIpmiCursorView.refresh();
					
					mScrollX = 0;
					mScrollY = 0;
				}
				
				if(mBitmap != null && !mBitmap.isRecycled()) 
				{
					mBitmap.recycle();
					System.gc();
				}
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
				mCanvas.setBitmap(mBitmap);
				// Pixels are row-major with a stride of width, copied into the new bitmap at its
				// origin.
				mCanvas.drawBitmap(pixels, 0, width, 0, 0, width, height, true, null);
				
				// Check "refresh progress dialog" can be dismissed or not
				if (mPrgDialog != null && mPrgDialog.isShowing())
					mbRefreshDone = false;
			}
			else
			{
				// x and y are grid indices, not pixels: a 16-pixel-wide tile at x = 3 lands at
				// pixel 48. A full frame must have arrived first so mCanvas has a bitmap.
				mCanvas.drawBitmap(pixels, 0, width, x * width, y * height, width, height, true, null);
				continue;
			}
			// Returning after a full frame lets it be posted; any tiles still queued are drawn on
			// the next loop pass.
			return;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		IPMILog.LogD(PREFIX, "[surfaceChanged]");

		// The surface size becomes the viewport limit used by scrolling and zoom clamping.
		mHolder.setFixedSize(width, height);
		mScrHeightMax = height;
		mScrWidthMax = width;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		IPMILog.LogD(PREFIX, "[surfaceCreated]");

		mCanvas = new Canvas();
		setRunning(true);
		mHolder.setKeepScreenOn(true);
		mThread = new HandlerThread("Kvm view");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
		mRenderThread = new Thread(runUpdateView);
		mRenderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The render thread is stopped and joined before the bitmap is recycled, so it cannot draw
		// a freed bitmap.
		setRunning(false);
		if (mRenderThread != null) {
			try {
				mRenderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mRenderThread = null;
		}
		mHolder.setKeepScreenOn(false);
    	if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runReDraw);
    		mThreadHandler.removeCallbacks(runUpdateView);
    		mThreadHandler = null;
       	}
		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}
		if (mIpmiTypeUpdateBlocks != null) {
			mIpmiTypeUpdateBlocks.clear();
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mCanvas != null) {
			mCanvas = null;
		}
		dismissProgressDialog();
        System.gc();
	}

	/******** Scrolling ********/
	public void touch_start()
	{
		mbScroll = false;
	}
	
	/**
	 * Moves the offsets by the drag scaled by mRatio, only along an axis where the zoomed image
	 * exceeds the viewport, clamped to 0 to image minus viewport; e.g. 1024 wide at 1.5 on a 1080
	 * viewport allows 0 to 456.
	 */
	public void touch_move(float dx, float dy, boolean horizontal, boolean vertical)
	{
		if (horizontal && mScrWidthMax < mScrWidth * mRatio) {
			if (mScrollX + dx * mRatio >= 0 && 
					mScrollX + dx * mRatio + mScrWidthMax <= mScrWidth * mRatio) {
				mScrollX += dx * mRatio;
			} else {
				if (dx > 0.f)
					mScrollX = mScrWidth * mRatio - mScrWidthMax;
				else mScrollX = 0.f;
			}
		}
		if (vertical && mScrHeightMax < mScrHeight * mRatio) {
			if (mScrollY + dy * mRatio >= 0 && 
					mScrollY + dy * mRatio + mScrHeightMax <= mScrHeight * mRatio) {
				mScrollY += dy * mRatio;
			} else {
				if (dy > 0.f)
					mScrollY = mScrHeight * mRatio - mScrHeightMax;
				else mScrollY = 0.f;
			}
		}
		// mbScroll tells the render loop to repaint even with no queued blocks.
		if (mPreX != mScrollX) {
			mPreX = mScrollX;
			mbScroll = true;
		}
		if (mPreY != mScrollY) {
			mPreY = mScrollY;
			mbScroll = true;
		}
	}
	
	public void touch_up()
	{
		mbScroll = false;
	}

	/******** Zoom ********/
    public void setRatio(float ratio, float touch_x, float touch_y) {
    	// The request is clamped to 1 to 2, and mRatio is the fit ratio times that value only when
    	// it exceeds the fit ratio; with fit 1.40625, 1.5 gives 2.109375 and 1.2 gives 1.40625.
    	float tmpRatio = ratio;
    	if (ratio <= 1) tmpRatio = 1.f;
		else if (ratio >= 2) tmpRatio = 2.f;
    	
    	mRatio = mFitHeightRatio;
		if (tmpRatio > mFitHeightRatio) mRatio *= tmpRatio;

		// Adjust scroll position after zoom
		if (mScrWidthMax >= mScrWidth * mRatio)
			mScrollX = 0;
		else if (touch_x * mRatio > mScrWidthMax / 2) {
			// Centres the touch point in the viewport; mScrWidthMax / 2 is integer division.
			mScrollX = touch_x * mRatio - mScrWidthMax / 2;
			if (mScrollX + touch_x * mRatio > mScrWidthMax)
				mScrollX = mScrWidth * mRatio - mScrWidthMax;
		}
		
		if (mScrHeightMax >= mScrHeight *mRatio)
			mScrollY = 0;
		else if (touch_y * mRatio > mScrHeightMax / 2) {
			mScrollY = touch_y * mRatio - mScrHeightMax / 2;
			if (mScrollY + touch_y * mRatio > mScrHeightMax)
				mScrollY = mScrHeight * mRatio - mScrHeightMax;
		}
		
		// Removing before posting keeps at most one pending repaint.
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runReDraw);
			mThreadHandler.post(runReDraw);
		}
    }

    public float getRatio() { return mRatio; }

    /******** Get scroll/view information ********/
	public float getViewScrollX()
	{
		return mScrollX;
	}

	public float getViewScrollY()
	{
		return mScrollY;
	}

	public int getViewWidth()
	{
		return mScrWidth;
	}
	
	public int getViewHeight()
	{
		return mScrHeight;
	}
	
	public int getViewMaxWidth()
	{
		return mScrWidthMax;
	}
	
	public int getViewMaxHeight()
	{
		return mScrHeightMax;
	}

	public void refresh() {
		// The dialog stays up until the render loop posts the next full frame.
		showProgressDialog(mContext.getString(R.string.common_refresh));
		mUpdateReq.setFlag(true);
		mUpdateReq.setX10Flag(true);
	}
	
	/**
	 * Shrinks the surface to the display height minus targetHeight and scrolls back to the top.
	 */
	public void refresh(int targetHeight) {
		WindowManager winMgr = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int displayWidth = size.x;
		int displayHeight = size.y - targetHeight;

		mHolder.setFixedSize(displayWidth, displayHeight);
		requestLayout();
		mScrollY = 0;

		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runReDraw);
			mThreadHandler.post(runReDraw);
		}
		mIpmiCursorView.refresh(targetHeight);
	}

	public void resume()
	{
		// Queued tiles refer to an earlier frame, so they are dropped before the flags are set
		// again.
		if(mIpmiTypeUpdateBlocks != null && mIpmiTypeUpdateBlocks.size() > 0)
			mIpmiTypeUpdateBlocks.clear();	// Clear cached data
		mUpdateReq.setFlag(true);
		mUpdateReq.setX10Flag(true);
	}

	private void setRunning(boolean running)
	{
		mRunning = running;
	}

	public void setCursorView(IPMICursorView icv)
	{
		mIpmiCursorView = icv;
	}
	
	/**
	 * Render loop: locks the canvas only when blocks are queued or a scroll is active, draws
	 * queued blocks, then posts the scaled bitmap; any exception calls resume, which clears the
	 * queue.
	 */
	private Runnable runUpdateView = new Runnable() {
		public void run() {
			Canvas c = null;
			while (mRunning) {
				long sts = System.currentTimeMillis();
				try {
					synchronized (mHolder) {
						if (mIpmiTypeUpdateBlocks != null && mIpmiTypeUpdateBlocks.size() > 0) {
							c = mHolder.lockCanvas();
							drawView();
						} else if (mbScroll) c = mHolder.lockCanvas();
					}
				} catch (Exception e) {
					e.printStackTrace();
					resume();
				} finally {
					if (c != null) {
						if (mBitmap != null) {
							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							if (mRatio == 1.0f)
								c.drawBitmap(mBitmap, 0 - mScrollX, 0 - mScrollY, null);
							else
								c.drawBitmap(getResizedBitmap(mBitmap, mRatio), 0 - mScrollX, 0 - mScrollY, null);
						}
						mHolder.unlockCanvasAndPost(c);

						// Dismiss refresh progress dialog
						if (!mbRefreshDone) {
							mbRefreshDone = true;
							dismissProgressDialog();
						}
						c = null;
					}
				}
				long elapsedTime = System.currentTimeMillis() - sts;
				// Paces frames: 5 ms of work sleeps 11 ms; 0 ms or 16 ms and over skips the sleep.
				if (16L > elapsedTime && elapsedTime != 0L) {
					try {
						Thread.sleep(16L - elapsedTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Scales by mRatio but never below mFitHeightRatio, building a new bitmap on every call.
	 */
	private Bitmap getResizedBitmap(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale((ratio >= mFitHeightRatio ? ratio : mFitHeightRatio), 
				(ratio >= mFitHeightRatio ? ratio : mFitHeightRatio));
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Runs each command on a new thread.
	 */
	@Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
	
	private void showProgressDialog(String msg) {
		// Creates a dialog only when none is showing, so repeated refreshes do not stack dialogs.
		if (mPrgDialog == null || !mPrgDialog.isShowing()) {
			mPrgDialog = new ProgressDialog(mContext);
			mPrgDialog.setTitle(R.string.kvm_console);
			mPrgDialog.setMessage(msg);
			mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPrgDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}
}
