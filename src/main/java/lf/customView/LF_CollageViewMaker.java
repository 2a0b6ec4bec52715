/*
 * A canvas view that stacks bitmaps as movable, scalable, rotatable images and records freehand
 * strokes on top of them, with undo and redo. Touches go through onTouchEvent: the static
 * OnTouchPaintFLAG picks between mode 1, which passes events to the multitouch controller and
 * paints only while every image is frozen, and mode 2, which paints only. The controller calls
 * back getDraggableObjectAtPoint, getPositionAndScale, setPositionAndScale and selectObject, which
 * keep the selected index in position and move images through Img.setPos. The static fields
 * (Enable, OnTouchPaintFLAG, PaintColor, progress, count_ck) are shared by every instance of the
 * view.
 */
package lf.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lf.multitouch.controller.LF_MultiTouchController;
import lf.multitouch.controller.LF_MultiTouchController.MultiTouchObjectCanvas;
import lf.multitouch.controller.LF_MultiTouchController.PointInfo;
import lf.multitouch.controller.LF_MultiTouchController.PositionAndScale;

public class LF_CollageViewMaker extends View implements MultiTouchObjectCanvas<LF_CollageViewMaker.Img> {
	Context context;
	static int viewWidth;
	/**
	 * Written by setEnabled; while false, onTouchEvent consumes nothing, and because it is static
	 * this holds for every instance at once.
	 */
	public static boolean Enable = true;
	static int viewHeight;
	public Paint mPaint;
    /**
     * Finished strokes in drawing order; undonePaths is the redo stack, and both maps are keyed by
     * the same Path objects.
     */
    private ArrayList<Path> paths;
    private ArrayList<Path> undonePaths;
    private Map<Path, Integer> colorsMap;
    private Map<Path, Integer> sizeMap;

    public Bitmap mBitmapwarp;
    private Paint mLinePaintTouchPointCircle;
    /**
     * Gate for painting in mode 1: strokes are recorded only while this is 1, and onDraw sets it
     * to 0 as soon as any image is not frozen, and back to 1 once all are.
     */
    static int count_ck=1;

    public static int current_x = -1;
    public static int current_y = -1;
    public static int PaintColor;
    /**
     * Stroke width is progress + 4, so the default of 12 draws 16 px lines.
     */
    public static int progress=12;
    /**
     * 1 means images can be moved and painting is gated by count_ck, 2 means painting only; onDraw
     * draws nothing for any other value and onTouchEvent returns false.
     */
    public static int OnTouchPaintFLAG=1;
	/**
	 * The stroke being drawn; it is replaced by a new Path on ACTION_UP so the recorded stroke is
	 * never changed afterwards.
	 */
	private Path mPath;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    private float mX, mY;
    /**
     * A move of less than 4 px on both axes does not extend the stroke, which keeps small jitter
     * out of the path.
     */
    private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Index 0 is drawn first (bottom) and the last image is drawn on top; hit-testing scans from
	 * the end so the topmost image wins.
	 */
	public ArrayList<Img> mImages = new ArrayList<Img>();
	
	private LF_MultiTouchController<Img> multiTouchController = new LF_MultiTouchController<Img>(this);

    // Pointer state
	private int position = -1;
    private PointInfo currTouchPoint = new PointInfo();
    
    private boolean mShowDebugInfo = true;
    
    /**
     * The two mode values are bits tested with &; trackballClicked cycles mUIMode through 0, 1 and
     * 2.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    
    private int mUIMode = UI_MODE_ROTATE;
	public Bitmap mBitmap_original;
    
    public LF_CollageViewMaker(Context context)
	{
		this(context, null);
	}
	
	public LF_CollageViewMaker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LF_CollageViewMaker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The stroke collections are created before init, so they exist before any draw or touch.
		paths = new ArrayList<Path>();
	    undonePaths = new ArrayList<Path>();
	    colorsMap = new HashMap<Path, Integer>();
	    sizeMap = new HashMap<Path, Integer>();
		init(context);

	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
		mLinePaintTouchPointCircle = new Paint();
        mLinePaintTouchPointCircle.setColor(android.graphics.Color.YELLOW);
        mLinePaintTouchPointCircle.setStrokeWidth(5);
        mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

        // A transparent background lets whatever lies behind the view show through the images and
        // strokes.
        setBackgroundColor(Color.TRANSPARENT);
		mPath = new Path();
	}

    public int getPaintColor() {
        return mPaint.getColor();
    }
    /**
     * Adds a new Img, sizes and places it through load, redraws, and returns the new image count;
     * only gallery images become the selected position.
     */
    public int loadImages(Context cntx, Bitmap bitmap,boolean fromGallery) {
        int count;
        if(fromGallery)
        {
            mImages.add(new Img(bitmap, fromGallery));
            count = mImages.size();
            position = mImages.size() - 1;
            Log.i("LoAD SIZE true", ""+count);
            mImages.get(count - 1).load(bitmap);
            invalidate();
        }
        else
        {
            mImages.add(new Img(bitmap,fromGallery));
            count = mImages.size();
            Log.e("LoAD SIZE false", ""+count);
            mImages.get(count - 1).load(bitmap);
            invalidate();
        }
      
        return count;
    }
    public void invalid()
    {
    	invalidate();
    }
    public void trackballClicked() {
        // Cycles 0 → 1 → 2 → 0: 0 is uniform scale without rotation, 1 adds rotation, 2 is
        // per-axis scale without rotation.
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(OnTouchPaintFLAG==1)
        {
	    	 int imgcount = mImages.size();
	    	 Log.e("SIZE", ""+imgcount);
	         for (int i = 0; i < imgcount; i++) {
	             LF_CollageViewMaker.Img img = mImages.get(i);
	             img.draw(canvas);
	         }
	         // With no images the loop finds nothing unfrozen, so count_ck stays 1 and painting is
	         // allowed.
	         count_ck=1;
	         for(int i=0;i<imgcount;i++)
	         {
	        	 LF_CollageViewMaker.Img img = mImages.get(i);
	        	 if(img.isfreeze==false)
	        	 {
	        		 count_ck=0;
	        		 break;
	        	 }
	         }
	        
	         for (Path path : paths)
			    {
			        // Every finished path needs entries in both colorsMap and sizeMap;
			        // OnTouchPaint adds them together on ACTION_UP.
			        mPaint.setColor(colorsMap.get(path));
			        mPaint.setStrokeWidth(sizeMap.get(path));
			        canvas.drawPath(path, mPaint);
			    }
	        // The live stroke takes the current PaintColor and width on every draw; the values
	        // stored for it are the ones in force on ACTION_UP.
	        mPaint.setColor(PaintColor);
	        mPaint.setStrokeWidth(progress+4);
	        canvas.drawPath(mPath, mPaint);
      }
        else if(OnTouchPaintFLAG==2)
        {
        	 int imgcount = mImages.size();
	         for (int i = 0; i < imgcount; i++) {
	             LF_CollageViewMaker.Img img = mImages.get(i);
	             img.draw(canvas);
	         }
	         for (Path path : paths)
			    {
			        mPaint.setColor(colorsMap.get(path));
			        mPaint.setStrokeWidth(sizeMap.get(path));
			        canvas.drawPath(path, mPaint);
			    }
	        mPaint.setColor(PaintColor);
	        mPaint.setStrokeWidth(progress+4);
	        canvas.drawPath(mPath, mPaint);
        }
        
    }

    /**
     * Draws at most two touch points as circles of radius 50 + pressure × 80 (pressure 0.5 gives
     * 90 px) and, with two points, a line joining them.
     */
    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
        	
            float[]x = currTouchPoint.getXs();
            float[]y = currTouchPoint.getYs();
            float[]pressure = currTouchPoint.getPressures();
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i<numPoints; i++)
            	canvas.drawCircle(x[i], y[i], 50 + pressure[i] * 80, mLinePaintTouchPointCircle);
            if (numPoints == 2)
            	canvas.drawLine(x[0], y[0], x[1], y[1], mLinePaintTouchPointCircle);
        }
    }
  
    // ---------------------------------------------------------------
    // --- Methods for/from MultiTouchObjectCanvas<LF_CollageViewMaker.Img> ---
    // ---------------------------------------------------------------
    
    @Override
    /***
     * initial touch
     */
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        // Scans from the top image down; position ends at the hit index, or at -1 once an image is
        // missed and none below is hit, and stays unchanged when the list is empty.
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        int n = mImages.size();
        for (int i = n - 1; i >= 0; i--) {
            Img img = mImages.get(i);            
            if (img.containsPoint(x, y)) { 
            	position=i;
                return img;
            }
            else
            {
            	position=-1;
            }
               
        }
        return null;
    }
    /**
     * Removes the image at position and clears the selection; with position at -1 nothing is
     * removed. Any exception is reported with a toast, and the remaining count is returned.
     */
    public int deleteSelectedImage() {
    	try
    	{
    	if(position!=-1)
    	{
        mImages.remove(position);
        position=-1;
    	}
    	invalidate();
        }
    	
    	catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this.getContext(), "Nothing to Delete", Toast.LENGTH_SHORT).show();
		}
        return mImages.size();
    }

    @Override
    public void selectObject(Img img, PointInfo touchPoint) {
    	
        // Keeps a copy of the touch points for drawMultitouchDebugMarks; the view is redrawn
        // whether or not an image was picked.
        currTouchPoint.set(touchPoint);
        if (img != null) {
        	invalidate();
        }
        else
        {
        	invalidate();
        }
    }
   
    @Override
    public void getPositionAndScale(Img img,
            PositionAndScale objPosAndScale) {
        // Tells the controller which transforms are on; in uniform mode the scale is the mean of
        // the two axes, so scales of 1.1 and 1.3 report 1.2.
        objPosAndScale.set(img.getCenterX(), img.getCenterY(), 
        		(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY())/2, 
        		(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), 
        		(mUIMode & UI_MODE_ROTATE) != 0, img.getAngle()
        		        		);
    }
    
    @Override
    public boolean setPositionAndScale(Img img,
            PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
        boolean ok = true;
        // A frozen image refuses every move and the controller gets false; otherwise Img.setPos
        // can still reject a move that goes off screen.
        if (img.isfreeze==false)
        {	
    		currTouchPoint.set(touchPoint);
        	ok = img.setPos(newObjPosAndScale);
        	if (ok) invalidate();
        	
        }
        else
        {
        	ok=false;
        }
        return ok;
    }

  
	/**
	 * Inner class, so each image reads the view's resources, mUIMode, mImages and position.
	 */
	public class Img {
        private Drawable drawable;
        private float centerX; //Center coordinate on the screen
        private float centerY;
        /**
         * Display size is captured when the image is created and used for the off-screen check in
         * setPos.
         */
        private int displayHeight = getResources().getDisplayMetrics().heightPixels;
        private int displayWidth = getResources().getDisplayMetrics().widthPixels;
        public int featherProgress = 1;
        /**
         * Set only through makeitfreeze, which freezes image 0; while true, setPositionAndScale
         * leaves the image in place.
         */
        private boolean isfreeze = false;
        private boolean isfromGallery = false;
        private float scaleX; //Scale factors in X and Y
        private float scaleY;
        private float angle; 
        public int opacityProgress = 150;
        /**
         * An axis-aligned box that ignores rotation, so containsPoint tests the unrotated
         * rectangle.
         */
        private float minX; //Bounding box on the screen, computed in setPos
        private float minY;
        private float maxX;
        private float maxY;
        public Bitmap currentBitmap;
        private int width, height;
        // Margins for "getting lost" check
        private final static float SCREEN_MARGIN = 100.0f;
        private boolean firstLoad;
        

        
    	/*
    	 * Constructor
    	 * Keeps a mutable copy of the bitmap
    	 */
    	public Img(Bitmap bitmap, boolean fromGallery)
        {
    		// Keeps a mutable ARGB_8888 copy in currentBitmap, while load draws from the bitmap it
    		// is given.
    		currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
    		
        	firstLoad = true; 
        	
        	this.isfromGallery = fromGallery;
        }  
		
    	
    	public void load(Bitmap bitmap)
    	{  
    		
    		// The drawable's intrinsic size becomes the image's base size, which setPos scales.
    		drawable = new BitmapDrawable(getResources(), bitmap);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            if (firstLoad) {
                float screenMax = Math.max(displayWidth, displayHeight);
                float objectMax = Math.max(width, height);
                float initialScale = objectMax/screenMax*0.25f*(1+3*(float)Math.random());
            } else {
                float deltaX = centerX - (minX + maxX)/2;
                float deltaY = centerY - (minY + maxY)/2;

                if (maxX >= SCREEN_MARGIN && minX > displayWidth - SCREEN_MARGIN)
                   deltaX += (minX > displayWidth - SCREEN_MARGIN) ? displayWidth : 0;
                if (maxY <= SCREEN_MARGIN && minY > displayHeight - SCREEN_MARGIN)
                   deltaY += (minY > displayHeight - SCREEN_MARGIN) ? displayHeight: 0;
            }

                DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPx = metrics.widthPixels;
        int heightPx = 0;
        if (isfromGallery==true) {
            // The view's height, not Img.getHeight(), the drawable's intrinsic height.
            heightPx = LF_CollageViewMaker.this.getHeight();
        } else {
            heightPx = metrics.heightPixels;
        }
        // Centres the image horizontally and at 1 / 2.6 of the height, at scale 1.1 with no
        // rotation; a 1080-wide display with a 1560 px height puts the centre at (540, 600).
        setPos(widthPx / 2, heightPx / 2.6f, 1.1f, 1.1f, 0);
    	}
    	

        public void unload() {
        	drawable = null;
        }

        public boolean setPos(PositionAndScale newImgPos) {
            // In per-axis mode each axis gets its own scale; otherwise the controller's single
            // scale is used for both.
            return setPos(newImgPos.getXOff(), newImgPos.getYOff(),
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPos.getScaleX() : newImgPos.getScale(),
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPos.getScaleY() : newImgPos.getScale(),
                    newImgPos.getAngle());        	
        }
        
        private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        	// width/2 is integer division before scaling: width 400 at scale 1.1 gives ws = 220,
        	// so centre 540 yields minX 320 and maxX 760.
        	float ws = (width/2*scaleX);
        	float hs = (height/2*scaleY);
        	float newMinX = centerX - ws;
        	float newMinY = centerY - hs;
        	float newMaxX = centerX + ws;
        	float newMaxY = centerY + hs;
            // Rejects a move that would leave less than SCREEN_MARGIN of the image inside the
            // screen's area; the old position is kept.
            if (newMinX > displayWidth - SCREEN_MARGIN
                    || newMaxX < SCREEN_MARGIN
                    || newMinY > displayHeight - SCREEN_MARGIN
                    || newMaxY < SCREEN_MARGIN)
                return false; 

            // Fields change only after the check passes, so a rejected move leaves the whole
            // position intact.
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            minX = newMinX; minY = newMinY; maxX = newMaxX; maxY = newMaxY;
            return true;
        }
        
        public boolean containsPoint(float touchX, float touchY) 
        {
            // Edges count as inside.
            return (touchX >= minX && touchX <= maxX && touchY >= minY && touchY <= maxY);
        }
       
        public void draw(Canvas canvas) 
        {
        	canvas.save();
        	float mx = (maxX+minX)/2;
        	float my = (maxY+minY)/2;
        	// Bounds are reset from the box on every draw, so any earlier setBounds on the
        	// drawable is replaced here.
        	drawable.setBounds((int)minX,(int)minY,(int)maxX,(int)maxY);
        	// Rotates about the box centre; the angle is in radians and is converted to degrees,
        	// so π/2 turns the image 90°. restore keeps the rotation from affecting later images.
        	canvas.translate(mx, my);
        	canvas.rotate(angle*180/(float)Math.PI);
        	canvas.translate(-mx, -my);
        	drawable.draw(canvas);
            canvas.restore();
        }

		
		public Drawable getDrawable() {
			return drawable;
		}


		public int getWidth() {
			return width;
		}


		public int getHeight() {
			return height;
		}


		public float getCenterX() {
			return centerX;
		}


		public float getCenterY() {
			return centerY;
		}


		public float getScaleX() {
			return scaleX;
		}


		public float getScaleY() {
			return scaleY;
		}


		public float getAngle() {
			return mImages.get(position).angle;
		}


		public float getMinX() {
			return minX;
		}


		public float getMaxX() {
			return maxX;
		}


		public float getMinY() {
			return minY;
		}


		public float getMaxY() {
			return maxY;
		}

	}


    /**
     * Getters and Setters
     */
    
    public static int getOnTouchPaintFLAG() {
		return OnTouchPaintFLAG;
	}
	/**
	 * Static, so it switches drawing and touch handling for every instance.
	 */
	public static void setOnTouchPaintFLAG(int onTouchPaintFLAG) {
	OnTouchPaintFLAG = onTouchPaintFLAG;
    	}	

	@Override
	public void setEnabled(boolean enabled) {
		Enable = enabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(!Enable)
		{
			return false;
		}
		else
		{
			
			// In mode 1 every event also goes to the multitouch controller and its result is
			// returned; painting runs only while count_ck, set in the last onDraw, is 1.
			switch(getOnTouchPaintFLAG())
			{
				case 1:
					if(count_ck==1)
					{	
						OnTouchPaint(event);
					
					}
			return multiTouchController.onTouchEvent(event);
		
				case 2:
			
					return OnTouchPaint(event);

			}
				return false;
		}
	}
	
	/**
	 * Always returns true so the view keeps getting the rest of the gesture.
	 */
	public boolean OnTouchPaint(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Starting a new stroke clears the redo stack, so strokes undone earlier cannot be
            	// restored afterwards.
            	undonePaths.clear();
            	mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                	// Each curve uses the previous point as control and ends at the midpoint,
                	// smoothing the line: from (100,100) to (110,100) gives control (100,100) and
                	// end (105,100).
                	mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                    mX = x;
                    mY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            	// Closes the stroke at the last accepted point, then records its colour and width
            	// so onDraw can replay it.
            	mPath.lineTo(mX, mY);
                paths.add(mPath);
                colorsMap.put(mPath, PaintColor);
                sizeMap.put(mPath, progress+4);
                // kill this so we don't double draw
                mPath = new Path();
                mPath.reset();
                invalidate();
                break;
        	}
        return true;
        
    }
	public void makeitfreeze() {
		// Freezes only the first image; ArrayList.get throws when mImages is empty.
		mImages.get(0).isfreeze=true;
		
	}
	public Drawable getDrawable() {
		return mImages.get(0).drawable;
	}
	public void setDrawable(Drawable drawable) {
		mImages.get(0).drawable = drawable;
	}

	
	
	public  void setBitmap(Bitmap bitmap, int index) {
		
		// The bounds set to the view's size last only until the next draw, which resets them to
		// the image's box.
		mImages.get(index).drawable = new BitmapDrawable(bitmap);
		mImages.get(index).drawable.setBounds(0, 0, getWidth(), getHeight());
        invalidate();
		
	}
	/**
	 * Falls back to the topmost image when nothing is selected, and gives -1 when there are no
	 * images.
	 */
	public int getPosition() {
		
		if(position!=-1)
		{
			return position;
		}
		else
		{
			
			if(mImages.size()!=0)
			{
				return (mImages.size()-1);
			}
			else
			{
				return -1;
			}
		}
		
	}
	public void onClickRedo ()
    {
    	
    	  // The colour and width maps still hold entries for undone paths, so a restored stroke
    	  // draws as before.
    	  if (undonePaths.size() > 0) {
    		    paths.add(undonePaths.remove(undonePaths.size() - 1));
    		    invalidate();
    		}
    }
    
    public void onClickUndo ()
    {
    	// Moves the newest stroke onto the redo stack instead of discarding it.
    	if (paths.size() > 0) {
		    undonePaths.add(paths.remove(paths.size() - 1));
		    invalidate();
		}
    }

 
}
