/*
 * Lays an invisible full-screen layer over an Activity's content that swallows every touch. After
 * 5 seconds the layer switches to calling OnTouchCloseAdListener on touch and lets touches pass
 * through. addFullScreenView stores the listener and adds the layer on the main thread, and
 * removeFullScreenView takes it off and cancels the pending switch. The Context must be an
 * Activity, since it is cast to one.
 */
package com.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 *添加全屏的View，拦截全部点击事件
 */
public class FullScreenViewUtil {
    private static final String TAG = "FullScreenViewUtil  ";
    //拦截点击事件的fullScreenView
    private RelativeLayout fullScreenView;
    private final Context mContext;
    private final Handler mHandler ;
private volatile OnTouchCloseAdListener onTouchCloseAdListener = null;

public FullScreenViewUtil(Context context){
    this.mContext  = context;
       mHandler = new Handler(Looper.getMainLooper());
}

private void addView(){
    log("addView ");
 // Removing any earlier layer first keeps at most one layer attached and cancels that layer's
 // pending switch.
 if(mContext!=null&&!((Activity)mContext).isFinishing()) {

     removeView();
     fullScreenView = new RelativeLayout(mContext);
     fullScreenView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
             // Returning true consumes every touch, so nothing below the layer reacts during the
             // first 5 seconds.
             return true;
         }
     });
     ((Activity)mContext).addContentView(fullScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
     //5秒后触摸 fullScreenView 时通知关闭广告
     mHandler.postDelayed(fullViewTask, 5000);
 }
}


private void removeView(){
    log("removeView ");
// Only a layer attached to a parent ViewGroup is removed, and its pending switch is cancelled with
// it.
if(fullScreenView!=null&&fullScreenView.getParent()!=null&&fullScreenView.getParent() instanceof  ViewGroup) {
    mHandler.removeCallbacks(fullViewTask);
    ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
    fullScreenView = null;
}
}


/**
 * 添加全屏的View
 */
public void addFullScreenView(OnTouchCloseAdListener windowAdView) {

    // The listener is stored before the layer is added, so it is set by the time the 5-second
    // switch runs.
    this.onTouchCloseAdListener = windowAdView;

   // Views are only changed on the main thread: directly when already there, otherwise through a
   // post to the main-looper Handler.
   if(Looper.myLooper()==Looper.getMainLooper()) {
       addView();
   }else{
       mHandler.post(new Runnable() {
           @Override
           public void run() {
               addView();
           }
       });
   }
}

    /**
     * 移除全屏的View
     */
    public void removeFullScreenView(){

        log("removeFullScreenView ");

        // Nothing is done once the Activity is finishing.
        if( mContext!=null&&!((Activity)mContext).isFinishing()) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            });
        }
    }

//触摸 fullScreenView 时通知关闭广告
    private Runnable fullViewTask = new Runnable() {

        public void run() {
            if (fullScreenView != null) {
                fullScreenView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The listener only fires while the layer is still attached. Returning
                        // false lets the touch reach the views beneath.
                        if (fullScreenView != null &&fullScreenView.getParent() != null) {
                            log( "OnTouchListener 触发onTouch 关闭FullScreenView ");
                            onTouchCloseAdListener.onTouchCloseAd();
                        }
                        return false;
                    }
                });
            }
        }
    };


    private void log(String log){
    AdsLog.LogDByDebug(TAG+log);
    }

    public interface OnTouchCloseAdListener{

    void onTouchCloseAd();

    }

}
