/*
 * Draws a drawable as a divider below or to the right of each visible RecyclerView child, and
 * reserves matching space in each item's offsets. Orientation 1 is for vertical lists with
 * dividers under rows, and 0 is for horizontal lists with dividers right of items; other values
 * are rejected. The constructor loads the drawable from a resource id, so divider is set before
 * any drawing or offset call.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        public Drawable divider;

        public Context context;

        // 0 = horizontal, 1 = vertical
        public int orientation;



        public void setDividerResource(int dividerResource) {

            setDivider(context.getResources().getDrawable(dividerResource));

        }



        public void setDivider(Drawable divider) {

            this.divider = divider;

        }



        public DividerItemDecoration(Context context, int orientation, int dividerResource) {

            this.context = context;



            // 自定义属性
            setDividerResource(dividerResource);



            setOrientation(orientation);

        }



        public void setOrientation(int orientation) {

            if (orientation != 0 && orientation != 1) {

                // Rejects anything but 0 or 1 with an IllegalArgumentException, so onDraw and
                // getItemOffsets only ever see those two values.
                throw new IllegalArgumentException("invalid orientation");

            }

            this.orientation = orientation;

        }



        @Override

        public void onDraw(Canvas c, RecyclerView parent) {

            if (orientation == 1) {

                drawVertical(c, parent);

            } else {

                drawHorizontal(c, parent);

            }

        }



        public void drawVertical(Canvas c, RecyclerView parent) {

            // The divider reaches 20 px past both paddings. For example, a 1080 px wide list with
            // 16 px padding on each side draws from x = -4 to x = 1084.
            final int left = parent.getPaddingLeft()-20;
            final int right = parent.getWidth() - parent.getPaddingRight()+20;



            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height, which is the same space getItemOffsets reserved.
                final int top = child.getBottom() + params.bottomMargin;

                final int bottom = top + divider.getIntrinsicHeight();



                divider.setBounds(left, top, right, bottom);

                divider.draw(c);

            }

        }



        public void drawHorizontal(Canvas c, RecyclerView parent) {

            final int top = parent.getPaddingTop();

            final int bottom = parent.getHeight() - parent.getPaddingBottom();



            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;

                final int right = left + divider.getIntrinsicWidth();



                divider.setBounds(left, top, right, bottom);

                divider.draw(c);

            }

        }



        @Override

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

            if (orientation == 1) {

                // Reserves the drawable's intrinsic height under each item in vertical mode, or
                // its intrinsic width to the right in horizontal mode, so drawn dividers do not
                // overlap the next item.
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());

            } else {

                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);

            }

        }

}
