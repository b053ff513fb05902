// Stand-in for the myTarget SDK: a banner view for a slot; it reports its show when attached to a window.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.common.SlotLoad;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private boolean refreshAd = true;
    private MyTargetViewListener listener;
    private boolean loaded;
    private boolean shown;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * In this stub the size is only stored and never applied to the view, unlike myTarget, which
     * shows a banner of that size.
     */
    public void setAdSize(AdSize size) {
        adSize = size;
    }

    /**
     * In this stub the flag is only stored and the banner never rotates, whereas myTarget reloads
     * a shown banner from time to time while refresh is on.
     */
    public void setRefreshAd(boolean refresh) {
        refreshAd = refresh;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        SlotLoad.MAIN.post(new Runnable() {
            @Override
            public void run() {
                MyTargetViewListener l = listener;
                if (l == null) {
                    return;
                }
                IAdLoadingError error = SlotLoad.check(slotId);
                if (error != null) {
                    l.onNoAd(error, MyTargetView.this);
                } else {
                    loaded = true;
                    l.onLoad(MyTargetView.this);
                    if (isAttachedToWindow()) {
                        showOnce();
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            showOnce();
        }
    }

    private void showOnce() {
        if (!shown && listener != null) {
            shown = true;
            listener.onShow(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }
}
