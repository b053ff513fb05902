// Stand-in for the Dravivan ads SDK: the media area of a native ad.
package com.dravivan.sdk.ad.nativead.view;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private String mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(String content) {
        mediaContent = content;
    }

    public String getMediaContent() {
        return mediaContent;
    }
}
