/*
 * Turns touches on a touchpad image and two button images into mouse commands for the dongle
 * manager. One finger on the pad sends relative cursor moves, two fingers send one-step wheel
 * scrolls, and a quick, nearly still tap sends a left click; the button images send a press on
 * down and a release on up. Positions and times saved on each down are read by later move and up
 * events, so events must arrive in down, move, up order. Nothing is sent while Config.hasBLE is
 * false.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Util.THLLog;

public class PageTouchPad implements View.OnTouchListener
{
	// Global variables
    Context mContext = null;
    View mView = null;
    
    // BlueTooth
    BLEDongleManager BLEDongleMgr = THLApp.getDongleManager();
    // Config
    THLConfig Config = null;
    
    /**
     * A tap counts as a click only if the finger lifts less than 150 ms after going down and moves
     * less than 5 pixels on each axis.
     */
    final int	CLICK_TIME = 150;
    long		mTimeMove = 0;
    final int	CLICK_DELTA_X = 5;
    final int	CLICK_DELTA_Y = 5;
    long		mTimeMouseDown = 0;
    short		mMouseDownX = 0;
    short		mMouseDownY = 0;
    short		mMouseStartX = 0;
    short		mMouseStartY = 0;
    short 		mMouseScrollY = 0;
    
    public View createView(Context context)
    {
        mContext = context;
        
        Config = THLApp.getConfig();
        
        mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_view_touchpad, null);
        ImageView iv;
        
        iv = (ImageView) mView.findViewById(R.id.tp_touchpad);
        iv.setOnTouchListener(this);
        
        iv = (ImageView) mView.findViewById(R.id.tp_lbutton);
        iv.setOnTouchListener(this);
        iv = (ImageView)  mView.findViewById(R.id.tp_rbutton);
        iv.setOnTouchListener(this);
        
        return mView;
    }
    
    public void destroyView()
    {
        
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	int id = v.getId();
    	// The action is masked, so a second finger's ACTION_POINTER_DOWN is handled as a down;
    	// ACTION_POINTER_UP falls through to return false.
    	int action = event.getActionMasked();
    	
    	// New pointer down
    	if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_POINTER_DOWN == action)
    	{
    		if (R.id.tp_touchpad == id )
    		{
    			// ACTION_DOWN always has one pointer; a second finger's down takes the else branch.
    			if (1 == event.getPointerCount() )
    			{
    				mMouseDownX = (short)event.getX();
    				mMouseDownY = (short)event.getY();
    				mMouseStartX = mMouseDownX;
    				mMouseStartY = mMouseDownY;
    				mTimeMouseDown = System.currentTimeMillis();
    			}
    			else
    			{
    				// A second finger only records the first pointer's Y as the scroll reference;
    				// the cursor start point is left alone.
    				mMouseScrollY = (short)event.getY();
    			}
    			return true;
    		}
    		else if (R.id.tp_lbutton == id)
    		{
    			// Buttons send the button code on down and 0x00 on up, so holding the image holds
    			// the button.
    			if (Config.hasBLE)
    				BLEDongleMgr.cmdMouseButton(HIDKey.MOUSE_LBUTTON);
    			THLLog.d("DEBUG", "Mouse LButton");
    			return true;
    		}
    		else if (R.id.tp_rbutton == id)
    		{
    			if (Config.hasBLE)
    				BLEDongleMgr.cmdMouseButton(HIDKey.MOUSE_RBUTTON);
    			THLLog.d("DEBUG", "Mouse RButton");
    			return true;
    		}
    	}
    	
    	// Move
    	else if (MotionEvent.ACTION_MOVE == action)
    	{
    		// Moves inside the 20 ms window, and all moves without BLE, skip this block and return
    		// false.
    		long time = System.currentTimeMillis();
    		// Send moves at most every 20 ms
    		if (  Config.hasBLE &&
    		   20 <= (time - mTimeMove) )
    		{
    			// Stamped for any view that gets a move, so moves on the buttons also count toward
    			// the 20 ms gap.
    			mTimeMove = time;
    			
    			if (R.id.tp_touchpad == id )
    			{
    				if (1 == event.getPointerCount() )
    				{
    					short currX = (short)event.getX();
    					short currY = (short)event.getY();
    					
    					// Measured from the last sent position: start (100,200) and finger at
    					// (104,197) give (4,-3).
    					byte deltaX = (byte)(currX - mMouseStartX);
    					byte deltaY = (byte)(currY - mMouseStartY);
            			
            			BLEDongleMgr.cmdMouseMove(deltaX, deltaY, (byte)0x00);
            			
            			mMouseStartX = currX;
        				mMouseStartY = currY;
    				}
    				else
    				{
    					short currY = (short)event.getY();
    					// The move start follows the first finger, so lifting the other one does
    					// not jump the cursor.
    					mMouseStartX = (short)event.getX();
    					mMouseStartY = currY;
    					
    					byte delta = (byte)(currY - mMouseScrollY);
    					if (0 != delta)
    					{
    						// The sign is reduced to a single wheel step per accepted move: Y
    						// going from 300 to 310 gives 1 with SAME_AS_HAND and -1 otherwise.
    						if (Config.scrollDir.equals(THLConfig.ScrollDir.SAME_AS_HAND))
    						{
    							delta = (delta>0 ? (byte)1:(byte)-1);
    						}
    						else
    						{
    							delta = (delta>0 ? (byte)-1:(byte)1);
    						}
    						
    						BLEDongleMgr.cmdMouseMove((byte)0x00, (byte)0x00, delta);
	        				// The reference only follows the finger when a step was sent.
	        				mMouseScrollY = currY;
    					}
    				}
    				return true;
    			}
    		}
    	}
    	
    	// Pointer up
    	else if (MotionEvent.ACTION_OUTSIDE == action || 
    			 MotionEvent.ACTION_CANCEL == action || 
    			 MotionEvent.ACTION_UP == action )
    	{
    		if ( R.id.tp_touchpad == id )
    		{
    			short currX = (short)event.getX();
    			short currY = (short)event.getY();
    			int timeElapsed = (int)(System.currentTimeMillis() - mTimeMouseDown);
    			
    			if ( Config.hasBLE &&
    				 CLICK_TIME > timeElapsed &&
    				 CLICK_DELTA_X > Math.abs(currX - mMouseDownX) &&
    				 CLICK_DELTA_Y > Math.abs(currY - mMouseDownY) )
    			{
    				// Example: down at (100,200) and up at (103,198) 120 ms later passes all
    				// checks, so a press and then a 0x00 release are sent.
    				BLEDongleMgr.cmdMouseButton(HIDKey.MOUSE_LBUTTON);
    				BLEDongleMgr.cmdMouseButton((byte)0x00);
    				THLLog.d("DEBUG", "Touchpad LButton click.");
    			}
    			
    			mMouseScrollY = 0;
    			
    			THLLog.d("DEBUG", "Touch up(" + timeElapsed + ")" +
    							   ", deltaXY(" + (currX - mMouseDownX) +
    							   ", " + (currY - mMouseDownY) + ")");
    			
    			return true;
    		}
    		else if ( R.id.tp_lbutton == id ||
    				  R.id.tp_rbutton == id )
			{
    			if (Config.hasBLE)
					BLEDongleMgr.cmdMouseButton((byte)0x00);
				THLLog.d("DEBUG", "Mouse Button up.");
				return true;
			}
    	}
    	
        return false;
    }
}
