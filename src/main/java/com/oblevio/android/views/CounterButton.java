/*
 * Button that shows a count as its text, and an on/off favorite state as a red or gray end icon
 * with a matching text color. toggle flips the state and moves the count by one; XML attributes
 * set both values when the button is inflated.
 */
package com.oblevio.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.oblevio.android.R;

public class CounterButton extends Button
{
    private int counter = 0;
    private boolean checked = false;

    public int getCounter()
    {
        return counter;
    }

    public void setCounter(int value)
    {
        counter = value;
        setText(String.format("%d", counter));
    }

    public void setChecked(boolean value)
    {
        checked = value;
        int drawableId = checked ? R.drawable.ic_favorite_mini_red : R.drawable.ic_favorite_mini_gray;
        int colorId = checked ? R.color.kg_red : R.color.kg_text_light;
        setTextColor(getResources().getColor(colorId));
        setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    public void toggle()
    {
        // The count changes before the state, using the old checked value: unchecking from 3 gives
        // 2, unchecking from 0 stays 0 through the max, and checking from 3 gives 4.
        if (checked)
            setCounter(Math.max(0, counter - 1));
        else
            setCounter(counter + 1);
        setChecked(!checked);
    }

    public CounterButton(Context context)
    {
        // Built from code, no attributes are read, so the text, icon and color stay unset until
        // setCounter and setChecked are called.
        super(context);
    }

    public CounterButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CounterButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CounterButton);
        setCounter(a.getInt(R.styleable.CounterButton_counter, 0));
        setChecked(a.getBoolean(R.styleable.CounterButton_counterChecked, false));
        a.recycle();
    }
}
