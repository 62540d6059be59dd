package com.norlenix.android.divine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * View that draws the divination image and reacts to touches and shaking of the device.
 */
class DivineView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, SensorEventListener {
    public static final int STATE_PAUSE = 1;
    /**
     * Runable state from the predefined states.
     */
    public static final int STATE_READY = 2;

    /**
     * Runable state from the predefined states.
     */
    public static final int STATE_RUNNING = 3;
    
    
    // Long Divine
    static final int LONG_DIVINE_TIMEOUT = 3600;
	/**
	 * Sent 3600 ms after a drag or shake starts the sound. Handling it opens the result screen.
	 */
	static final int MESSAGE_LONG_DIVINE = 1;

    /** The thread that actually draws the animation */
    private DivineThread thread;

    // For the width and height of the Divine View
    private int mCanvasHeight = 1;
    private int mCanvasWidth = 1;

    // For dealing with accelerometers
    private SensorManager mgr;
    /**
     * Loop condition of DivineThread.run(). It is written by setRunning() from the UI thread, so it
     * is volatile for the draw thread to see the change.
     */
    private volatile boolean mRun = false;
    private float last_x = 0;
    private float last_y = 0;
    private float last_z = 0;
    private long lastUpdate = 0;
    private List<Sensor> sensorList;
    /**
     * True from the moment a result message is queued until doStart() clears it, so one gesture
     * queues only one message.
     */
    private boolean mDivineing = false;

    private MediaPlayer mp;

    // Opens the result screen with a random position
     final Handler mHandler = new LongDivineHandler();

    private float x, y, z;

    // These variables are used for calculating the direction of movement of
    // the hdx
    private double mDX;
    private double mDY;
    private int mMode;

    private double mX;
    private double mY;

    /** Handle to the surface manager object we interact with */
    private SurfaceHolder mSurfaceHolder;

    // Objects used for handling images
    private Context mContext;

    // This image is specifically for the hdx.
    private Drawable mDivineImage;

    // This image is for the background picture
    private Bitmap mBackgroundImage;

    private int mDivineWidth;
    private int mDivineHeight;

    private int yTop;
    private int xLeft;
    /**
     * True only while a press that began inside the image is held.
     */
    private boolean mTouch;

    private double touchX;
    private double touchY;

    /**
     * Constructs a new DivineView object. Loads the images, the sensor manager and the sound.
     * 
     * @param context
     * @param attrs
     */
    public DivineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        mContext = context;

        Resources res = context.getResources();
        // cache handles to our key sprites & other drawables
        mDivineImage = context.getResources().getDrawable(R.drawable.qt);

        // Reference to the image for the background
        mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.hdx);

        // load dimensions
        mDivineWidth = mDivineImage.getIntrinsicWidth();
        mDivineHeight = mDivineImage.getIntrinsicHeight();

        mgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mDX = 0;
        mDY = 0;

        mSurfaceHolder = holder;

        mTouch = false;

        // One player for the view's lifetime, released in onDetachedFromWindow(). Its completion
        // turns the accelerometer listener off.
        mp = MediaPlayer.create(mContext, R.raw.a);
        mp.setOnCompletionListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mp.release();
    }

    /**
     * Fetches the animation thread corresponding to this DivineView.
     * 
     * @return the animation thread
     */
    public DivineThread getThread() {
        return thread;
    }

    /**
     * Starts a new thread. Basically creates the blank thread.
     */
    public void newThread() {
        // create thread only; it's started in surfaceCreated()
        thread = new DivineThread();
    }
    
	/**
	 * A Handler binds to the looper of the thread that creates it, here the thread constructing
	 * the view.
	 */
	class LongDivineHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_LONG_DIVINE: {
				Intent aIntent = new Intent();
				aIntent.setClass(mContext, Destiny.class);
				Bundle bundle = new Bundle();
				// Math.random() is below 1, so this yields 0 to 99, which Destiny maps to HDXS1 to
				// HDXS100.
				bundle.putInt("KEY_POSITION", (int) (Math.random() * 100));
				aIntent.putExtras(bundle);
				mContext.startActivity(aIntent);
            	break;
            }
            }
        }
    }

    /**
     * Overriding inherited method
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    /*
     * Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size events can come before newThread() or after the thread is cleared. They are then
        // ignored, and the canvas fields keep their old values.
        if (thread != null) {
            thread.setSurfaceSize(width, height);
        }

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	final int eventaction = event.getAction();

    	int X = (int) event.getX();
    	int Y = (int) event.getY();
    	switch (eventaction) {
    	case MotionEvent.ACTION_DOWN:
    		// The hit box matches the bounds doDraw uses when not dragging, including the mDX
    		// shift. Edge pixels do not count.
    		final int maxX = xLeft + mDivineWidth;
    		final int maxY = yTop + mDivineHeight + (int)mDX;
    		if (X > xLeft && X < maxX && Y > yTop + (int)mDX && Y < maxY) {
    			mTouch = true;
    		}
			// prevent SensorEventListener from setting mDX for hdx
			mgr.unregisterListener(this);
    		break;

    	case MotionEvent.ACTION_MOVE:
    		if (mTouch) {
    			touchX = X;
    			touchY = Y;
    		}
    		// Starts at most one result per gesture. It needs a press that began on the image, no
    		// sound playing and no message already queued.
    		if (mTouch && !mp.isPlaying() && !mDivineing) {
    			// registering long hdx
    			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_LONG_DIVINE), LONG_DIVINE_TIMEOUT);
    			// set boolean mDivineing value
    			mDivineing = true; 
    			mp.start();
    		}
    		break;

    	case MotionEvent.ACTION_UP:
    		mTouch = false;
    		// enable SensorEventListener
    		sensorList = mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
    		for(Sensor sensor : sensorList){
    			mgr.registerListener(this, sensor, 
    					SensorManager.SENSOR_DELAY_GAME);
    		}
    		break;
    	}  		
    	invalidate();
    	return true;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
    	// Sensors then stay off until the next release or surface creation.
    	mgr.unregisterListener(this);
    }

    /**
     * SensorListener implementation
     */

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // Readings within 30 ms of the last kept one are dropped. lastUpdate starts at 0, so
            // the first reading always passes.
            if ((curTime - lastUpdate) > 30) {
                lastUpdate = curTime;
                x = event.values[0];
                y = event.values[1];
                z = event.values[2];
                if (thread != null) {
                    thread.doShakeChange(x, y, z);
                }
            }

        }
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// reset Accelerometer values
    	x = 0;
    	y = 0; 
    	z = 0;
    	lastUpdate = 0;
    	
    	sensorList = mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
    	for(Sensor sensor : sensorList){
    		mgr.registerListener(this,
    				sensor, SensorManager.SENSOR_DELAY_GAME);
    	}
    	
        // A Thread can be started only once, so newThread() must be called before each surface
        // creation. surfaceDestroyed() leaves thread null.
        if (thread != null) {
            // start the thread here so that we don't busy-wait in run()
            // waiting for the surface to be created
            thread.setRunning(true);
            thread.start();
        }
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer be touched. WARNING:
     * after this method returns, the Surface/Canvas must never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // we have to tell thread to shut down & wait for it to finish, or
        // else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // Clearing mRun first lets run() leave its loop, so join() can return. An interrupted join
        // is simply retried.
        thread.setRunning(false);
        while (retry) {
            try {
                // This is used to unregister listener
            	mgr.unregisterListener(this);
            	// remove Handler messages
            	mHandler.removeMessages(MESSAGE_LONG_DIVINE);
            	
                // Join the thread with this thread, indicating we won't be accessing it again
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
        thread = null;
    }

    /**
     * Thread Class
     */
    class DivineThread extends Thread {

        public DivineThread() {

        }

        /**
         * Sets the running state and resets the divination flags.
         */
        public void doStart() {
            // Clearing mDivineing allows a new result. Setting last_z to 0 makes the next reading
            // only a baseline, since doShakeChange() needs last_z != 0 to trigger.
            synchronized (mSurfaceHolder) {
                setState(STATE_RUNNING);

                // reset flag
                mDivineing = false;

                // reset accelerometer
                last_z = 0;
            }
        }

        /**
         * Switches to the paused state if running.
         */
        public void pause() {
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_RUNNING)
                    setState(STATE_PAUSE);
            }
        }

        /**
         * Restores the state; the view is set to paused.
         * 
         * @param savedState
         *            Bundle containing the saved state
         */
        public synchronized void restoreState(Bundle savedState) {
            synchronized (mSurfaceHolder) {
                setState(STATE_PAUSE);
            }
        }

        /**
         * The actual drawing loop.
         * 
         */
        @Override
        public void run() {
            while (mRun) {
                Canvas c = null;
                try {
                    // lockCanvas returns null while the surface is unusable. The loop then simply
                    // tries again.
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {

                        if (c != null) {
                            doDraw(c);
                        }
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        /**
         * Used to signal the thread whether it should be running or not. Passing true allows the thread to run; passing false will shut it
         * down if it's already running. Calling start() after this was most recently called with false will result in an immediate shutdown.
         * 
         * @param b
         *            true to run, false to shut down
         */
        public void setRunning(boolean b) {
            mRun = b;
        }

        /**
         * Sets the mode.
         * 
         * @see #setState(int, CharSequence)
         * @param mode
         *            one of the STATE_* constants
         */
        public void setState(int mode) {
            synchronized (mSurfaceHolder) {
                setState(mode, null);
            }
        }

        /**
         * Sets the mode.
         * 
         * @param mode
         *            one of the STATE_* constants
         * @param message
         *            not used
         */
        public void setState(int mode, CharSequence message) {
            synchronized (mSurfaceHolder) {
                mMode = mode;
            }
        }

        /**
         * Callback invoked when the surface dimensions change.
         */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
                mCanvasWidth = width;
                mCanvasHeight = height;

                // mX is the horizontal centre, and mY puts the image half its height above the
                // bottom. With height 800 and image height 100, mY is 750.
                mX = mCanvasWidth / 2;
                mY = (mCanvasHeight - (mDivineHeight / 2));

                // Putting this in the surface change because we do not have
                // the
                // canvas height and width until suface has been created
                // Scaled from the resource each time, so size changes don't rescale a scaled copy.
                mBackgroundImage = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hdx), width, height, true);
            }
        }

        /**
         * Resumes from a pause.
         */
        public void unpause() {
         synchronized (mSurfaceHolder) {
            }
         setState(STATE_RUNNING);
        }

        public void doShakeChange(float x, float y, float z) {
            // A shake is an x change over 6, or a y change over 5 together with a z change over 6,
            // between kept readings. For example, x going from 1 to 8 counts.
            if ((Math.abs(x - last_x) > 6) || ((Math.abs(y - last_y) > 5) && (Math.abs(z - last_z) > 6))) {
                // last_z is 0 before the first reading, so that reading never triggers.
                if (!mp.isPlaying() && last_z != 0 && !mDivineing) {
                	// registering long hdx
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_LONG_DIVINE), LONG_DIVINE_TIMEOUT);
                	// set boolean mDivineing value
                	mDivineing = true; 
                	mp.start();
                }                          
            }
            last_x = x;
            last_y = y;
            last_z = z;
            // Vertical offset in pixels taken from z. A z of 9.8 shifts the image 49 pixels down.
            mDX = z * 5.0;
            mDY = y * 5.0;
        }

        private void doDraw(Canvas canvas) {
            if (mBackgroundImage != null) {
                canvas.drawBitmap(mBackgroundImage, 0, 0, null);
            }

            // Draws the hdx image, at the touch point while it is dragged
            yTop = (mCanvasHeight - ((int) mY + mDivineHeight / 2)) + mCanvasHeight / 2;
            xLeft = (int) mX - mDivineWidth / 2;
            if (mTouch) {
            	// While dragging, the image is centred on the last move point instead of its
            	// resting place.
            	mDivineImage.setBounds((int) touchX - mDivineWidth / 2, (int) touchY - mDivineHeight / 2, 
            			(int) touchX + mDivineWidth / 2, (int) touchY + mDivineHeight / 2);  	    
            } else {
            	mDivineImage.setBounds(xLeft, yTop + (int) mDX, xLeft + mDivineWidth, yTop + (int) mDX + mDivineHeight);
            }

            mDivineImage.draw(canvas);
        }

    }
}
