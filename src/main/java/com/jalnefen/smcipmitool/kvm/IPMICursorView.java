/*
 * Draws the remote host's mouse pointer on a transparent surface that sits in a layer over the KVM
 * screen view. Cursor updates arrive through addCursorPool into a list guarded by the holder lock.
 * A worker thread drains that list into an offscreen bitmap sized to the KVM view. For each update
 * it puts back the saved background under the previous pointer, saves the area at the new spot and
 * paints the cursor there. It then copies the bitmap to the surface, shifted by the KVM view's
 * scroll and scaled by its ratio. refresh(int) repaints the last bitmap on a handler thread
 * without new cursor data.
 */
package com.jalnefen.smcipmitool.kvm;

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

import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Also serves as its own Executor, which is how the cursor worker is launched.
 */
public class IPMICursorView extends SurfaceView implements SurfaceHolder.Callback, Executor {
    private static final String PREFIX = "[IPMICursorView]";

    /**
     * Cleared by surfaceDestroyed to end the worker loop; the worker also exits by itself once it
     * finds the pool empty.
     */
    private boolean mRunning;
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    /**
     * True while a cursor worker is live; it is read and set under the holder lock, so a second
     * worker is not started while one is still running.
     */
    private boolean mbMouseAction;
    /**
     * Set by resume; makes the next cursor save its own background before anything is restored,
     * except that a first cursor at exactly (0,0) only clears the flag.
     */
    private boolean mbFirstDraw;
    /**
     * Set by refresh(); the next drawCursor call builds a new canvas and bitmap at the KVM view's
     * current size, dropping the old overlay contents.
     */
    private boolean mbRefresh;

    /**
     * Runs runReDraw; started in init and rebuilt by surfaceCreated after surfaceDestroyed has
     * quit it.
     */
    private Handler mThreadHandler;
    private HandlerThread mThread;
    private IPMIKvmView mIpmiKvmView;

    /**
     * Pending cursor updates, consumed from index 0 by drawCursor.
     */
    private List<IPMITypeUpdateBlock> mIpmiTypeUpdateCursors;
    private Context mContext;

    /**
     * Offscreen overlay holding the pointer image over transparent pixels, sized to the KVM view
     * when created; recycled in surfaceDestroyed.
     */
    private Bitmap mBitmap;

    /**
     * Pixels that lay under the last drawn cursor, row by row with a stride of that cursor's
     * width.
     */
    private int[] mBackupRGB;
    /**
     * Position and size of the last drawn cursor, used by restoreColor to put the saved pixels
     * back in the same place.
     */
    private int mCursorX = 0;
    private int mCursorY = 0;
    private int mCursorW;
    private int mCursorH;

    public IPMICursorView(Context context) {
        super(context);
        init(context);
    }
    public IPMICursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public IPMICursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * RGBA_8888 gives the surface per-pixel alpha for the transparent overlay. The handler thread
     * starts here, before any surface exists.
     */
    private void init(Context context) {
        mContext = context;
        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.RGBA_8888);
        mHolder.addCallback(this);
        mbMouseAction = false;
        mIpmiTypeUpdateCursors = new ArrayList<>();

        mbRefresh = false;

        mThread = new HandlerThread("Cursor view");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        IPMILog.LogD(PREFIX, "[surfaceChanged]");
        // refresh(int) later overrides this size with the display size minus an offset.
        mHolder.setFixedSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh canvas with no bitmap; drawCursor attaches mBitmap to it on first use.
        mCanvas = new Canvas();
        mHolder.setKeepScreenOn (true);
        // surfaceDestroyed quits and nulls the thread, so a surface that comes back needs a new
        // one before runReDraw can be posted.
        if (mThread == null) {
            mThread = new HandlerThread("Cursor view");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        setRunning(true);
        // Restarts the worker for cursors queued while no surface existed, because a worker
        // started with mRunning false leaves its loop at once and leaves the items in the pool.
        synchronized (mHolder) {
            if (!mbMouseAction && !mIpmiTypeUpdateCursors.isEmpty()) {
                mbMouseAction = true;
                execute(runUpdateCursor);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the worker loop first; the pool is then emptied so a later surface starts with no
        // stale cursor updates.
        setRunning(false);
        mHolder.setKeepScreenOn (false);

        synchronized (mHolder) {
            if (mIpmiTypeUpdateCursors != null) {
                mIpmiTypeUpdateCursors.clear();
            }
        }

        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runReDraw);
            mThreadHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        // Recycled under the lock, so a worker or redraw that is inside a locked section finishes
        // with the pixels before they are released.
        synchronized (mHolder) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        if (mCanvas != null) {
            mCanvas = null;
        }

        if (mBackupRGB != null) {
            mBackupRGB = null;
        }
    }

    @Override
    public void execute(Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    /**
     * Appends every item and starts a worker if none is running; the check repeats per item, but
     * the flag stays true under the lock, so at most the first check starts one.
     */
    public void addCursorPool(List<IPMITypeUpdateBlock> poolItem){
        synchronized (mHolder) {
            for (IPMITypeUpdateBlock item: poolItem) {
                mIpmiTypeUpdateCursors.add(item);
                if (!mbMouseAction) {
                    mbMouseAction = true;
                    execute(runUpdateCursor);
                }
            }
        }
    }

    /**
     * Worker loop: each pass locks the surface canvas, lets drawCursor drain the whole pool into
     * mBitmap, then clears the surface and posts mBitmap. It ends when the pool is found empty or
     * mRunning is cleared, and mbMouseAction is reset either way.
     */
    private final Runnable runUpdateCursor = new Runnable() {
        @Override
        public void run() {
            while (mRunning) {
                Canvas canvas =  null;

                try {
                    synchronized (mHolder) {
                        if(mIpmiTypeUpdateCursors == null
                                || mIpmiTypeUpdateCursors.size() <= 0) {
                            // Pool drained: stop this worker until new cursors arrive
                            mbMouseAction = false;
                            return;
                        }

                        // Locking the surface inside the holder lock keeps addCursorPool and
                        // runReDraw from touching the pool, mBitmap or the surface mid-frame.
                        canvas = mHolder.lockCanvas();
                        if (canvas != null) {
                            drawCursor();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Posting sits in finally so a locked canvas is still unlocked when drawCursor
                    // throws.
                    if (canvas != null) {
                        synchronized (mHolder) {
                            if (mBitmap != null) {
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                // At ratio 1 the bitmap is drawn as it is; otherwise a scaled copy
                                // is made on every frame, and the scroll offset is subtracted
                                // after scaling.
                                if (mIpmiKvmView.getRatio() == 1.0F) {
                                    canvas.drawBitmap(mBitmap, 0.0F - mIpmiKvmView.getViewScrollX(), 0.0F - mIpmiKvmView.getViewScrollY(), null);
                                } else {
                                    canvas.drawBitmap(getResizedBitmap(mBitmap, mIpmiKvmView.getRatio()), 0.0F - mIpmiKvmView.getViewScrollX(), 0.0F - mIpmiKvmView.getViewScrollY(), null);
                                }
                            }
                        }
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            synchronized (mHolder) {
                mbMouseAction = false;
            }
        }
    };

    /**
     * Runs under the holder lock, called from runUpdateCursor. It empties the pool in order,
     * skipping null entries. Each entry's pixels go through getCursorColor and are painted at its
     * (x, y) on mBitmap, and the bitmap is created first if it is missing or a refresh was asked
     * for.
     */
    private void drawCursor() {
        while (mIpmiTypeUpdateCursors.isEmpty() == false) {
            if (mIpmiTypeUpdateCursors.get(0) == null) {
                mIpmiTypeUpdateCursors.remove(0);
                continue;
            }
            byte[] inputRGB = mIpmiTypeUpdateCursors.get(0).cursorRgb;
            int ColorMap = mIpmiTypeUpdateCursors.get(0).type;
            int picX = (int)mIpmiTypeUpdateCursors.get(0).x;
            int picY = (int)mIpmiTypeUpdateCursors.get(0).y;
            int picW = mIpmiTypeUpdateCursors.get(0).w;
            int picH = mIpmiTypeUpdateCursors.get(0).h;

            // Taken off the pool before drawing, so an exception later on this entry does not
            // leave it at the head to fail again.
            mIpmiTypeUpdateCursors.remove(0);

            // The bitmap takes the KVM view's size at this moment; later size changes reach it
            // only through refresh().
            if (mBitmap == null || mbRefresh) {
                if (mbRefresh) {
                    if (mCanvas != null) {
                        mCanvas = null;
                    }
                    mCanvas = new Canvas();

                    mbRefresh = false;
                }

                int w, h;
                w = mIpmiKvmView.getViewWidth();
                h = mIpmiKvmView.getViewHeight();

                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                mCanvas.setBitmap(mBitmap);
                mCanvas.drawColor(Color.TRANSPARENT);
            }

            // Background handling runs only when the position moved or after resume. Normally the
            // pixels saved at the old spot are put back, then the new spot is saved. After resume
            // the new spot is saved first, so the restore writes back those same pixels and leaves
            // the old spot untouched. With an unchanged position nothing is restored, and the new
            // image is painted straight over the old one.
            if (mbFirstDraw || mCursorX != picX || mCursorY != picY) {
                if (mbFirstDraw && picX == 0 && picY ==0) {
                    mbFirstDraw = false;
                } else {
                    if (mbFirstDraw) {
                        saveColor(picX, picY, picW, picH);
                        mCursorX = picX;
                        mCursorY = picY;
                        mCursorW = picW;
                        mCursorH = picH;
                        mbFirstDraw = false;
                    }
                    restoreColor();
                }

                saveColor(picX, picY, picW, picH);
                mCursorX = picX;
                mCursorY = picY;
                mCursorW = picW;
                mCursorH = picH;
            }

            int[] fRGB = getCursorColor(inputRGB, ColorMap);
            // Stride picW matches the rows getCursorColor produces; with hasAlpha true, clear
            // pixels leave the background visible.
            mCanvas.drawBitmap(fRGB, 0, picW, picX, picY, picW, picH, true, null);
        }
    }

    /**
     * Turns two bytes per pixel into ARGB. The first byte holds blue in its low nibble and green
     * in its high one; the second byte holds red in its low nibble. Each 4-bit value is shifted
     * into the top of its 8-bit channel. The result has data.length slots, but only the first half
     * is filled.
     */
    private int[] getCursorColor(byte[] data, int mapType) {

        int[] EncRGB = new int[data.length];
        int alpha, red, green, blue;
        int temp1, temp2;
        int index = 0;
        int mode = 0;

        // Bit 7 of the second byte marks a non-opaque pixel, and bit 6 then picks fully clear (0)
        // or black at alpha 0xCC. Example: bytes 0x34, 0x0F give blue 0x40, green 0x30, red 0xF0,
        // so the pixel is 0xFFF03040.
        if(mapType == 0) {
            for(int i = 0; i + 1 < data.length; i+=2) {
                // Bytes are signed, so temp1 and temp2 are sign-extended; the masks after each
                // shift keep only the intended bits.
                temp1 = data[i+1];
                mode = (temp1>>6) & 0x01;
                temp2 = data[i];
                blue = (temp2 & 0x0F)<<4 & 0xFF;
                green = (temp2>>4 & 0x0F)<<4 & 0xFF;
                red = (temp1 & 0x0F)<<4 & 0xFF;
                alpha = (temp1>>7) & 0x01;
                if(alpha == 0)
                    EncRGB[index] = (0xFF<<24)|(red<<16)|(green<<8)|blue;
                else {
                    if (mode == 0)
                        EncRGB[index] = 0;
                    else
                        EncRGB[index] = 0xcc000000;
                }
                index++;
            }
        } else
        {
            // Other map types use the high nibble of the second byte as a weight from 0 to 15.
            // Weight 0 gives a clear pixel; any other weight scales each channel by weight/15 and
            // keeps full alpha. Example: bytes 0x34, 0x8F give weight 8, red 0xF0*8/15 = 0x80,
            // green 0x30*8/15 = 0x19 and blue 0x40*8/15 = 0x22, so the pixel is 0xFF801922.
            for(int i = 0; i + 1 < data.length; i+=2) {
                temp1 = data[i+1];
                alpha = (temp1>>4) & 0x0F;
                temp2 = data[i];
                blue = (temp2 & 0x0F)<<4 & 0xFF;
                green = (temp2>>4 & 0x0F)<<4 & 0xFF;
                red = (temp1 & 0x0F)<<4 & 0xFF;

                if(alpha == 0) {
                    EncRGB[index] = 0;
                }
                else
                {
                    red = (red * alpha) / 15;
                    green = (green * alpha) / 15;
                    blue = (blue * alpha) / 15;
                    EncRGB[index] = (0xFF<<24)|(red<<16)|(green<<8)|blue;
                }
                index++;
            }
        }

        return EncRGB;
    }

    /**
     * Copies the picW x picH area at (picX, picY) from mBitmap, clipped at the right and bottom
     * edges; clipped-off cells stay 0. Example: on a 1024-wide bitmap, a 32-wide cursor at x 1010
     * copies 14 columns.
     */
    private void saveColor(int picX, int picY, int picW, int picH) {
        if (mBackupRGB != null) {
            mBackupRGB = null;
        }

        mBackupRGB = new int[picW * picH];
        if (mBitmap != null) {
            int w = Math.min(picW, mBitmap.getWidth() - picX);
            int h = Math.min(picH, mBitmap.getHeight() - picY);
            if (w > 0 && h > 0)
                mBitmap.getPixels(mBackupRGB, 0, picW, picX, picY, w, h);
        }
    }

    /**
     * Writes the saved pixels back at the last cursor position with the same clipping. It relies
     * on mCursorW still being the width that was passed to saveColor, since that width is the
     * stride.
     */
    private void restoreColor() {
        if (mBitmap != null && mBackupRGB != null) {
            int w = Math.min(mCursorW, mBitmap.getWidth() - mCursorX);
            int h = Math.min(mCursorH, mBitmap.getHeight() - mCursorY);
            if (w > 0 && h > 0)
                mBitmap.setPixels(mBackupRGB, 0, mCursorW, mCursorX, mCursorY, w, h);
        }
    }

    private void setRunning(boolean running) {
        mRunning = running;
    }

    /**
     * Drops pending updates and arms mbFirstDraw, so the next cursor drawn saves its own
     * background instead of restoring pixels from before.
     */
    public void resume() {
        mbFirstDraw = true;

        if (mIpmiTypeUpdateCursors != null) {
            if (mIpmiTypeUpdateCursors.size() > 0) {
                mIpmiTypeUpdateCursors.clear();
            }
        }
    }

    /**
     * Supplies the bitmap size, scroll offsets and zoom ratio; both draw paths dereference it, so
     * it has to be set before cursors arrive or a redraw runs.
     */
    public void setKvmView(IPMIKvmView ipmiKvmView) {
        mIpmiKvmView = ipmiKvmView;
    }

    /**
     * Returns a new filtered copy scaled by the same factor on both axes; for example, a 1920x1080
     * overlay at ratio 0.5 becomes 960x540.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Only sets the flag; the rebuild happens on the next cursor update.
     */
    public void refresh() {
        mbRefresh = true;
    }

    /**
     * Repaints the current overlay without consuming the pool, with the same scroll and ratio
     * placement as the worker; with no bitmap yet, the locked canvas is posted unchanged.
     */
    private final Runnable runReDraw = new Runnable(){
        @Override
        public void run() {
            Canvas canvas =  null;

            try {
                synchronized (mHolder) {
                    canvas = mHolder.lockCanvas();
                    if (canvas != null && mBitmap != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        if (mIpmiKvmView.getRatio() == 1.0F) {
                            canvas.drawBitmap(mBitmap, 0.0F - mIpmiKvmView.getViewScrollX(), 0.0F - mIpmiKvmView.getViewScrollY(), null);
                        } else {
                            canvas.drawBitmap(getResizedBitmap(mBitmap, mIpmiKvmView.getRatio()), 0.0F - mIpmiKvmView.getViewScrollX(), 0.0F - mIpmiKvmView.getViewScrollY(), null);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (canvas != null) {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Sizes the surface buffer to the full display minus offset pixels of height, then queues one
     * runReDraw on the handler thread, replacing any redraw that has not run yet. After
     * surfaceDestroyed the handler is null, so no redraw is queued.
     */
    public void refresh(int offset) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mHolder.setFixedSize(size.x, size.y-offset);

        requestLayout();
        invalidate();

        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runReDraw);
            mThreadHandler.post(runReDraw);
        }
    }
}
