/*
 * A ViewPager that takes no touches while disabled: both touch hooks return false then, so swiping
 * stops and child views still get their events; setEnabled only passes through to the base class.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RMViewPager extends ViewPager
{
    public RMViewPager(Context context)
    {
        super(context);
    }
    
    public RMViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (this.isEnabled())
            return super.onTouchEvent(ev);
        else
            return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev)
    {
        // Not intercepting lets children handle drags that would otherwise turn pages.
        if (this.isEnabled())
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }
    
    @Override
    public void setEnabled (boolean enabled)
    {
        super.setEnabled(enabled);
    }
}
