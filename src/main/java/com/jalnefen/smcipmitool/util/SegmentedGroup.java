/*
 * Restyles the group's radio buttons so they read as one strip of joined segments in a shared
 * tint. Each constructor caches the resources, a default tint from a color resource and the pixel
 * size of one dp. Styling runs once inflation finishes and again on every setTintColor call. The
 * outer updateBackground picks a left, middle or right drawable pair by child position and
 * overlaps neighbours by one dp, while the inner one builds text colors and a checked/unchecked
 * background for a single child. Children added after inflation are only restyled on the next
 * setTintColor call.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jalnefen.smcipmitool.R;

import java.util.Objects;

/**
 * RadioGroup that draws its radio buttons as one joined segmented control (left, middle and right segments)
 * tinted with a single color.
 */

public class SegmentedGroup extends RadioGroup {
    private final Context mContext;
    /**
     * One dp converted to pixels and truncated by the int cast, so 2.75 px at a 2.75 density
     * becomes 2; it serves both as the outline width and as the overlap between segments.
     */
    private final int oneDP;
    private int mTintColor;
    /**
     * Text color of a checked segment; white unless the two-argument setTintColor supplies
     * another.
     */
    private int mCheckedTextColor = Color.WHITE;
    private final Resources resources;

    public SegmentedGroup(Context context) {
        super(context);
        this.mContext = context;
        resources = getResources();
        mTintColor = ContextCompat.getColor(context, R.color.radio_button_selected_color);
        oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        resources = getResources();
        mTintColor = ContextCompat.getColor(context, R.color.radio_button_selected_color);
        oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
    }

    /**
     * Runs after the XML children exist, so the first styling pass sees the buttons declared in
     * the layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;
        updateBackground();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        mTintColor = tintColor;
        mCheckedTextColor = checkedTextColor;
        updateBackground();
    }

    private void updateBackground() {

        // Children must carry RadioGroup.LayoutParams and be Buttons whose drawables are
        // GradientDrawables, or the casts here and in the per-child method throw
        // ClassCastException.
        int count = super.getChildCount();

        if (count > 1) {
            View v = getChildAt(0);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) v.getLayoutParams();
            RadioGroup.LayoutParams n_params = new RadioGroup.LayoutParams(params.width,
                    params.height, params.weight);
            // The negative right margin makes the next segment start one dp earlier, so two one-dp
            // outlines lie on top of each other instead of doubling; the fresh params keep only
            // width, height and weight, replacing any earlier margins or gravity.
            n_params.setMargins(0, 0, -oneDP, 0);
            v.setLayoutParams(n_params);
            updateBackground(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
            // Middle children run from index 1 to count - 2, so with two children this loop never
            // runs, and with four, indices 1 and 2 get middle shapes.
            for (int i = 1; i < count - 1; i++) {
                updateBackground(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);
                View va = getChildAt(i);
                RadioGroup.LayoutParams pa = (RadioGroup.LayoutParams) va.getLayoutParams();
                RadioGroup.LayoutParams n_pa = new RadioGroup.LayoutParams(pa.width,
                        pa.height, pa.weight);
                n_pa.setMargins(0, 0, -oneDP, 0);
                va.setLayoutParams(n_pa);
            }
            // The last child keeps its own margins, so the strip ends flush.
            updateBackground(getChildAt(count - 1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);
        } else if (count == 1) {
            updateBackground(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
        }
    }

    /**
     * A state list takes its first matching entry, so a pressed button shows gray text whatever
     * its checked state, an unpressed unchecked one shows the tint, and an unpressed checked one
     * shows mCheckedTextColor on its filled background.
     */
    private void updateBackground(View view, int idRes, int idUnRes) {
        //we update background of a radio button
        ColorStateList colorStateList = new ColorStateList(

                new int[][]{

                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked},
                },

                new int[]{

                        Color.GRAY,
                        mTintColor,
                        mCheckedTextColor,
                }
        );
        ((Button) view).setTextColor(colorStateList);
        // mutate gives each copy its own state, so recoloring here does not change other drawables
        // loaded from the same resource; requireNonNull throws if the resource cannot be loaded.
        Drawable background_checked = Objects.requireNonNull(ContextCompat.getDrawable(mContext, idRes)).mutate();
        Drawable background_unchecked = Objects.requireNonNull(ContextCompat.getDrawable(mContext, idUnRes)).mutate();
        ((GradientDrawable) background_checked).setColor(mTintColor);
        ((GradientDrawable) background_unchecked).setStroke(oneDP, mTintColor);
        // The checked shape is filled with the tint and the unchecked one only gets a one-dp
        // tinted outline; pressed has no entry of its own, so a pressed button shows whichever
        // shape matches its checked state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, background_unchecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, background_checked);

        view.setBackground(stateListDrawable);
    }
}
