/*
 * A zoomable image view that hands gestures and the image matrix to a PhotoViewAttacher it
 * creates: scale getters, setters and listeners are forwarded to it, and each image change calls
 * its update. It also keeps a three-bitmap window around currentPage, taken from drawables. When a
 * page-turn animation ends, the movingNext or movingPrevious flag picks which way the window
 * slides, and then one empty neighbour slot is refilled. The attacher exists only after the
 * ImageView constructor returns, so overrides that constructor can reach test it for null.
 */
package com.raltarel.civetphone.view.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * A zoomable ImageView. See {@link PhotoViewAttacher} for most of the details on how the zooming
 * is accomplished
 */
public class PhotoView extends ImageView {

	/**
	 * Neighbour window: loading puts page currentPage - 1 in nextBitmap and page currentPage + 1
	 * in previousBitmap, so "next" walks toward index 0.
	 */
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private Bitmap previousBitmap;

	public int pageOffsetX = 0;
	public int pageOffsetY = 0;
	public int currentPage = 0;

	/**
	 * Raw list indexed by page number; loadBitmap casts each entry to BitmapDrawable, so any other
	 * Drawable here would throw ClassCastException.
	 */
	private ArrayList drawables = new ArrayList();
	boolean animating = false;
	boolean movingNext = false;
	boolean movingPrevious = false;

    private final PhotoViewAttacher attacher;

    /**
     * Has no initializer, so a value stored while the ImageView constructor runs is not wiped when
     * the field initializers run afterwards.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls super because the override would only park the type in pendingScaleType while the
        // attacher is still null.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);

        // Replays through the override a scale type the superclass constructor set, e.g. from a
        // layout attribute, now that the attacher exists.
        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public float getMinScale() {
        return attacher.getMinScale();
    }

    public float getMidScale() {
        return attacher.getMidScale();
    }

    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        // The attacher (uk.co.senab's, for a view that is no IPhotoView of its own) reads the
        // view's own scale type, MATRIX, which it draws through, also while it is being made
        return super.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        attacher.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    public void setMidScale(float midScale) {
    	attacher.setMidScale(midScale);
    }
    
    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The ImageView constructor can call this before attacher is assigned, hence the null
        // check below.
        super.setImageDrawable(drawable);
        // Update attacher's Drawable
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Update attacher's Drawable
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // Update attacher's Drawable
        if (null != attacher) {
            attacher.update();
        }
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is handed to the attacher and not passed to super, so it is never set on
        // the view itself.
        attacher.setOnLongClickListener(l);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
    
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != attacher) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    @Override
    protected void onDetachedFromWindow() {
        attacher.cleanup();
        super.onDetachedFromWindow();
    }    
    
    // Shifts the cached neighbour bitmaps after a page-turn animation and preloads a missing one
    @Override
    protected void onAnimationEnd() {    	
    	if(movingNext) {    		
    		previousBitmap = currentBitmap;
    		currentBitmap = nextBitmap;
    		nextBitmap = null;
    		// Example: moving next from page 3 makes the old next bitmap current and currentPage
    		// 2; the refill below then loads page 1.
    		currentPage--;
    	}  else if(movingPrevious){    		
    		
    		nextBitmap = currentBitmap;
    		currentBitmap = previousBitmap;
    		previousBitmap = null;
    		currentPage++;
    	}
    	movingNext = false;
    	movingPrevious = false;
    	animating = false;    	    	
    	// Because pageOffsetX is zeroed here, the pageOffsetX tests below always pass, and only
    	// the null slots decide.
    	pageOffsetX = 0;            	    		    	
    	
    	
    	// The else-if refills at most one slot per call; when both slots are empty, only
    	// nextBitmap is loaded, and currentPage > 0 keeps the index from going negative.
    	if(nextBitmap == null && pageOffsetX == 0) {
    		if(currentPage > 0) {
System.out.println("E>>>>>>>>>>>>>>>>>>>>>>>3");
    			nextBitmap = loadBitmap(currentPage - 1);    			  			
    		}    		
    	} else if(previousBitmap == null && pageOffsetX == 0) {
    		if(currentPage < drawables.size() - 1) {System.out.println("E>>>>>>>>>>>>>>>>>>>>>>>4");
    			previousBitmap = loadBitmap(currentPage + 1);
    		}    		 
    	}    
    	clearAnimation();
    }
    
    private Bitmap loadBitmap(int pageNum) {
    	if(pageNum > drawables.size() - 1){
    		return null;
    	}        	
    	BitmapDrawable drawable = (BitmapDrawable) drawables.get(pageNum);
    	Bitmap bitmap = drawable.getBitmap();
    	pageOffsetX = 0;
    	pageOffsetY = 0;
    	return bitmap;
    }


}
