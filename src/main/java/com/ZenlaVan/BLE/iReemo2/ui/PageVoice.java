/*
 * Shows a page with a speech button and turns a recognized phrase into a text command for the
 * dongle. A click on the button hands off to the parent UIMain activity; startSpeech runs a
 * SpeechRecognizer with a free-form, US English request, and its result list goes to speechString,
 * which shows the matches in a dialog. Picking one sends that string through the dongle manager,
 * and cancelling sends nothing.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Util.THLLog;

import java.util.ArrayList;
import java.util.List;

public class PageVoice implements View.OnTouchListener, View.OnClickListener
{
    // BlueTooth
    BLEDongleManager BTDongleMgr = null;
    /**
     * Kept so the next startSpeech call can destroy it before making a new one.
     */
    SpeechRecognizer mRecognizer = null;
    UIMain mParent = null;
    View mView = null;
    
    public View createView(Activity activity)
    {
        // The activity must be a UIMain, or this cast throws ClassCastException.
        mParent = (UIMain) activity;
        
        mView = ((LayoutInflater)
            mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_view_voice, null);

        BTDongleMgr = THLApp.getDongleManager();
        
        Button btn = (Button) mView.findViewById(R.id.btn_speech);
        btn.setOnClickListener(this);
        
        return mView;
    }
    
    public void destroyView()
    {
    	// Do nothing
    }

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if ( R.id.btn_speech == id )
		{
			// The button does not call startSpeech here; recognition is left to the parent
			// activity.
			mParent.startVoiceRecognitionActivity();
		}
	}

	/**
	 * Returns false so the view's own touch handling, such as clicks, still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Do nothing...
		
		return false;
	}
	
	void startSpeech()
	{
		// Android versions before API level 8 only get a short toast and no recognizer.
		if (8 > Build.VERSION.SDK_INT)
		{
			Toast.makeText(mParent, "Sorry, your device doesn't support this function.",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Only onResults acts; the other callbacks just log, so errors reach the log but not
			// the user.
			RecognitionListener listener = new RecognitionListener()
			{
				@Override
				public void onResults(Bundle results)
				{
					ArrayList<String> voiceResults = results
							.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
					// A results bundle without a recognition list shows a toast instead of the
					// dialog.
					if (voiceResults == null)
					{
						THLLog.e("Error", "No voice results");
						Toast.makeText(mParent, "No voice results",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						speechString(voiceResults);
					}
				}
				
				@Override
				public void onReadyForSpeech(Bundle params)
				{
					THLLog.d("DEBUG", "onReadyForSpeech");
				}
				
				@Override
				public void onError(int error)
				{
					THLLog.d("DEBUG", "Error listening for speech: " + error);
				}
				
				@Override
				public void onBeginningOfSpeech()
				{
					THLLog.d("DEBUG", "onBeginningOfSpeech");
				}
				
				@Override
				public void onBufferReceived(byte[] buffer)
				{
					THLLog.d("DEBUG", "onBufferReceived");
				}
				
				@Override
				public void onEndOfSpeech()
				{
					THLLog.d("DEBUG", "onEndOfSpeech");
				}
				
				@Override
				public void onEvent(int eventType, Bundle params)
				{
					THLLog.d("DEBUG", "onEvent");
				}
				
				@Override
				public void onPartialResults(Bundle partialResults)
				{
					THLLog.d("DEBUG", "onPartialResults");
					
				}
				
				@Override
				public void onRmsChanged(float rmsdB)
				{
					THLLog.d("DEBUG", "onRmsChanged");
				}
			};
			
			// A new recognizer is created on every call; the one before it is destroyed.
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// Specify the calling package to identify your application
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mParent
					.getApplication().getPackageName());
			
			// Given an hint to the recognizer about what the user is going to
			// say
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// The language is fixed to US English whatever the device locale is.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
			
			if (mRecognizer != null)
				mRecognizer.destroy();
			mRecognizer = SpeechRecognizer
					.createSpeechRecognizer(mParent); 
			mRecognizer.setRecognitionListener(listener);
			mRecognizer.startListening(intent);
		}
		
	}
	
	public void speechString(final List<String> stringList)
	{
		for (String match : stringList)
		{
			THLLog.d("DEBUG", match);
		}
		
		// The dialog items are the matches in the order the recognizer gave them; the click
		// listener looks the choice up by its index in that same list.
		new AlertDialog.Builder(mParent)
				.setTitle("Matches :")
				.setItems(stringList.toArray(new String[stringList.size()]),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								THLLog.d("DEBUG", "which("
										+ which + "), string("
										+ stringList.get(which) + ")");
								// BTDongleMgr is null on devices without BLE.
								if (BTDongleMgr != null)
									BTDongleMgr.cmdEngString((byte)0, stringList.get(which));
							}
						}).setNegativeButton("Cancel", null).show();
	}
}
