/*
 * Builds the indeterminate drawable for a ProgressBar from XML attributes, the theme style and
 * resource defaults. Every constructor funnels into the three-argument one. In the layout editor
 * it installs a default-built CircularDrawable. Otherwise it reads the color, stroke width, sweep
 * and rotation speeds, minimum and maximum sweep angles and an optional color array, checks them,
 * copies them onto a CircularDrawable.CircularDrawableBuilder and installs the built drawable.
 */
package com.raltarel.civetphone.view.widget.CircularProgressBar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.raltarel.civetphone.R;

public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
        // Uses the cpbStyle theme attribute as the default style, so a theme can set these
        // attributes for every bar.
        this(context, attrs, R.attr.cpbStyle);
    }

	public CircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Layout previews skip attribute and resource reading and use the builder's own defaults.
        if (isInEditMode()) {
        	setIndeterminateDrawable(new CircularDrawable.CircularDrawableBuilder(context).build());
        } else {
            final Resources res = context.getResources();

            // Retrieve styled attributes
            TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);

            final int color
                = a.getColor(R.styleable.CircularProgressBar_cpb_color, res
                    .getColor(R.color.cpb_default_color));

            final float strokeWidth
                = a.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width, res
                    .getDimension(R.dimen.cpb_default_stroke_width));

            // The default is stored as a string resource and parsed here, so a non-numeric value
            // throws NumberFormatException while the view is being created.
            final float sweepSpeed
                = a.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed, Float.parseFloat(res
                    .getString(R.string.cpb_default_sweep_speed)));

            final float rotationSpeed
                = a.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed, Float.parseFloat(res
                    .getString(R.string.cpb_default_rotation_speed)));

            // Zero means the attribute is absent, which selects the single-color path below.
            final int colorsId = a.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);

            final int minSweepAngle
                = a.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle, res
                    .getInteger(R.integer.cpb_default_min_sweep_angle));

            final int maxSweepAngle
                = a.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle, res
                    .getInteger(R.integer.cpb_default_max_sweep_angle));


            // Every attribute is read before this point, since the TypedArray must not be used
            // after it is recycled.
            a.recycle();

            int[] colors = null;
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);
            }

            final CircularDrawable.CircularDrawableBuilder builder = new CircularDrawable.CircularDrawableBuilder(context);
            Utils.checkSpeed(sweepSpeed);
            builder.sweepSpeed = sweepSpeed;
            Utils.checkSpeed(rotationSpeed);
            builder.rotationSpeed = rotationSpeed;
            // Only negative widths are rejected; zero passes.
            if (strokeWidth < 0.0F) {
                throw new IllegalArgumentException(String.format("%s %f must be positive", "StrokeWidth",
                        Float.valueOf(strokeWidth)));
            }
            builder.strokeWidth = strokeWidth;
            Utils.checkAngle(minSweepAngle);
            builder.minSweepAngle = minSweepAngle;
            Utils.checkAngle(maxSweepAngle);
            builder.maxSweepAngle = maxSweepAngle;

            // A non-empty cpb_colors array takes precedence; otherwise the drawable gets a
            // one-element array holding cpb_color. For example, with no cpb_colors, colorsId is 0,
            // colors stays null and the builder gets {color}.
            if (colors != null && colors.length > 0) {
                if (colors == null || colors.length == 0) {
                    throw new IllegalArgumentException("You must provide at least 1 color");
                }
                builder.colors = colors;
            } else {
                builder.colors = new int[] { color };
            }

            setIndeterminateDrawable(builder.build());
        }
    }

}
