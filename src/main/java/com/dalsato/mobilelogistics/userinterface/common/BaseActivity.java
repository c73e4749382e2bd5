/*
 * Lets one registered observer see every touch that reaches the activity, before the normal view
 * dispatch and without consuming it. The observer is dropped when the activity is destroyed.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class BaseActivity extends AppCompatActivity
{

    public interface OnTouchListener
    {
        void onTouch(MotionEvent ev);
    }

    private OnTouchListener onTouchListener;

    public void setOnTouchListener(OnTouchListener listener)
    {
        onTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (onTouchListener != null)
        {
            // The listener only observes. Its call cannot stop the event, because the result
            // always comes from super.
            onTouchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clearing the reference means a destroyed activity no longer holds the listener.
        setOnTouchListener(null);
    }
}
