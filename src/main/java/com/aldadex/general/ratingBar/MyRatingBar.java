/*
 * Android rating bar that adds nothing to the platform RatingBar except printing a numbered
 * message to standard output from each of its four constructors. The number in the output shows
 * which constructor was used to build a given instance, from plain code or from an inflated
 * layout.
 */
package com.aldadex.general.ratingBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle,
                       int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        System.out.println("ratingbar init 1");
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        System.out.println("ratingbar init 2");
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println("ratingbar init 3");
    }

    public MyRatingBar(Context context) {
        super(context);
        System.out.println("ratingbar init 4");
    }
}
