// Stand-in for the Fyber Marketplace (Inneractive) SDK: shows a filled banner (320x50 dp) in a bound layout; the impression is counted when
// the layout is attached to a window.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController implements InneractiveUnitController {
    private InneractiveAdSpot spot;
    private InneractiveAdViewEventsListener listener;
    private int widthPx;
    private int heightPx;
    private boolean impressed;

    @Override
    public InneractiveAdSpot getAdSpot() {
        return spot;
    }

    @Override
    public void setAdSpot(InneractiveAdSpot spot) {
        this.spot = spot;
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup layout) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        float density = layout.getContext().getResources().getDisplayMetrics().density;
        widthPx = Math.round(320 * density);
        heightPx = Math.round(50 * density);
        // The ad is a blank 320x50 dp view, not a rendered creative.
        View ad = new View(layout.getContext());
        layout.addView(ad, new ViewGroup.LayoutParams(widthPx, heightPx));
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressed && listener != null) {
                    impressed = true;
                    // The creative id handed out is the requested spot id, not the id of a served
                    // creative.
                    if (listener instanceof InneractiveAdViewEventsListenerWithImpressionData) {
                        ((InneractiveAdViewEventsListenerWithImpressionData) listener)
                                .onAdImpression(spot, new ImpressionData(spot.getRequestedSpotId()));
                    } else {
                        listener.onAdImpression(spot);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public int getAdContentWidth() {
        return widthPx;
    }

    public int getAdContentHeight() {
        return heightPx;
    }

    public void destroy() {
        listener = null;
    }
}
