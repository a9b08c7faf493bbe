/*
 * Composite avatar that draws up to four ImageView children inside a square. All four children are
 * created in the constructor, and headCount decides how many are measured and placed. One head
 * fills the square; two sit side by side, vertically centred; three form one at top centre over
 * two in the bottom corners; four form a two by two grid. setImages sets the count and then loads
 * each URL into a view fetched with getHeadView, which also makes that view visible. onMeasure
 * sizes the square from the width, and each shown child to half the width less 3 pixels.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltarel.civetphone.util.AvatarLoader;

import java.util.List;

public class HeadLayout extends ViewGroup {

	/**
	 * 指头像个数
	 */
	private int headCount = 3;

	public HeadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		addImageViews(context);
	}

	public HeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addImageViews(context);
	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addImageViews(context);
	}

	public HeadLayout(Context context) {
		super(context);
		addImageViews(context);
	}

    public final void setImages(List<String> icons,int source) {
        // With no icons, the count becomes 1 and the first view still gets a load call with an
        // empty url. More than four icons reach getHeadView indexes past the last child, which
        // return null.
        int heads = icons.size();
        setHeadCount(heads);
        if (heads > 1) {
            for (int i = 0; i < heads; ++i) {
            	AvatarLoader.load(getContext(), icons.get(i), getHeadView(i), source);
            }
            return;
        } else {
        	String url = "";
        	if(heads == 1) {
        		url = icons.get(0);
        	}
        	AvatarLoader.load(getContext(), url, getHeadView(0),source);
        }
    }

	/**
	 * Always adds MAX_HEAD_COUNT views, so indexes 0 to 3 exist for every later call.
	 */
	private void addImageViews(Context context) {
		int defaultImages = MAX_HEAD_COUNT;
		for (int i = 0; i < defaultImages; ++i) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			this.addView(imageView);
		}
	}

	public void setImageResource(int id) {
    	ImageView imageView = (ImageView) getChildAt(0);
    	imageView.setImageResource(id);
    	// The other children are hidden and a relayout requested only when the count was not
    	// already 1.
    	if(headCount != 1) {
        	for (int i = 1; i < MAX_HEAD_COUNT; ++i) {
                getChildAt(i).setVisibility(View.GONE);
            }
            requestLayout();
    	}
    	headCount = 1;
	}

    /**
     * 设置显示头像的数目
     *
     * @param count
     */
    public void setHeadCount(int count) {
    	// A count of 0 is treated as 1, so the first view stays in use.
    	if(count == 0) {
    	    count = 1;
    	}
    	// Hides only the views at and past count. Views below count are shown again by
    	// getHeadView.
    	for (int i = count; i < MAX_HEAD_COUNT; ++i) {
    		this.getChildAt(i).setVisibility(View.GONE);
    	}
        if (headCount != count) {
            headCount = count;
            requestLayout();
        }
    }


    public final ImageView getHeadView(int index) {
        // Returns null for index 4 and above, since only four children exist.
        if (index >= getChildCount()) {
            return null;
        } else {
            ImageView imageView = (ImageView) getChildAt(index);
            imageView.setVisibility(View.VISIBLE);
            return imageView;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);

            int temp = 0;
            
            // Children past headCount get empty bounds, so they take no space.
            if (i < headCount) {
                temp = 0;
                int childLeft = temp;
                int childRight = temp;
                int childTop = temp;
                int childBottom = temp;
                
                int w = right - left;
                int h = bottom - top;
                
            	// Example for width 100 and two heads: children are 47 square and their top is
            	// (100 - 47) / 2 = 26. The first child spans 0 to 47 and the second spans 53 to
            	// 100.
            	if(headCount == 1) {
            		childLeft = 0;
            		childTop = 0;
            		childRight = w;
            		childBottom = h;
            	} else if(headCount == 2) {
        			childTop = (getMeasuredHeight() - v.getMeasuredHeight()) / 2;
        		    childBottom = childTop + v.getMeasuredHeight();
        			if(i == 0) {
            		    childLeft = 0;
            		    childRight = childLeft + v.getMeasuredWidth();
            		} else {
            		    childRight = w;
            		    childLeft = childRight - v.getMeasuredWidth();
            		}
        		} else if(headCount == 3) {
        			if(i == 0) {
                        childLeft = (getMeasuredWidth() - v.getMeasuredWidth()) / 2;
                        childTop = 0;
                        childRight = childLeft + v.getMeasuredWidth();
                        childBottom = childTop + v.getMeasuredHeight();
        			} else if(i == 1) {
            		    childLeft = 0;
            		    childBottom = h;
            		    childTop = childBottom - v.getMeasuredHeight();
            		    childRight = childLeft + v.getMeasuredWidth();
            		} else {
            		    childRight = w;
            		    childBottom = h;
            		    childLeft = childRight - v.getMeasuredWidth();
            		    childTop = childBottom - v.getMeasuredHeight();
            		}
        		}  else if(headCount == 4) {
        		    if(i == 0) {
        		        childLeft = 0;
        		        childTop = 0;
            		    childRight = childLeft + v.getMeasuredWidth();
            		    childBottom = childTop + v.getMeasuredHeight();
            		} else if(i == 1) {
            		    childRight = w;
            		    childLeft = childRight - v.getMeasuredWidth();
            		    childTop = 0;
            		    childBottom = childTop + v.getMeasuredHeight();
            		} else if(i == 2) {
            		    childLeft = 0;
            		    childBottom = h;
            		    childTop = childBottom - v.getMeasuredHeight();
            		    childRight = childLeft + v.getMeasuredWidth();
            		} else {
            		    childRight = w;
            		    childBottom = h;
            		    childLeft = childRight - v.getMeasuredWidth();
            		    childTop = childBottom - v.getMeasuredHeight();
            		}
        		} else {
        		    // A headCount above four lands here, where every child fills the whole square.
        		    childLeft = 0;
        		    childTop = 0;
        		    childRight = w;
        		    childBottom = h;
        		}
                v.layout(childLeft, childTop, childRight, childBottom);
           } else {
                v.layout(0, 0, 0, 0);
                continue;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY, and 1 for UNSPECIFIED. The
        // height spec is ignored, and the view is made width by width.
        int width = getDefaultSize(1, widthMeasureSpec);

    	int childWidth = 0;
    	if(headCount == 1) {
    		childWidth = width;
    	} else {
    		if(headCount >= 2) {
        		// Half the width less 3 leaves a gap of at least 6 pixels between neighbours; for
        		// example, a width of 100 gives children 47 wide.
        		childWidth = width / 2 - 3;
        	}
    	}

        for (int i = 0; i < getChildCount(); ++i) {
            if (i < headCount) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY));
            } else {
                // Hidden children are measured to zero size.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }
        }

        setMeasuredDimension(width, width);
    }

    /**
     * Number of children created by addImageViews, and the highest headCount that has its own
     * arrangement.
     */
    private static final int MAX_HEAD_COUNT = 4;

}
