/*
 * ViewPager whose swiping can be switched off. pagingEnabled starts false, so touches are refused
 * until setPagingEnabled(true) is called.
 */
package com.oblevio.android.views;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DynamicViewPager extends ViewPager
{
    private boolean pagingEnabled;

    public void setPagingEnabled(boolean value)
    {
        pagingEnabled = value;
    }

    public DynamicViewPager(Context context)
    {
        super(context);
    }

    public DynamicViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When paging is disabled, the short-circuit skips ViewPager's handling entirely and the
        // event is reported as unhandled.
        return (pagingEnabled && super.onTouchEvent(event));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return (pagingEnabled && super.onInterceptTouchEvent(event));
    }
}
