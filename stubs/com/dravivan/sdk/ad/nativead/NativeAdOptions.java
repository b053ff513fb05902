// Stand-in for the Dravivan ads SDK: native request options.
package com.dravivan.sdk.ad.nativead;

import com.dravivan.sdk.ad.utils.AdSize;

import java.util.ArrayList;
import java.util.List;

public class NativeAdOptions {
    public enum AdElement {
        TITLE, DESCRIBE, CALL_TO_ACTION, ICON, MEDIA
    }

    private final AdSize adSize;
    private final List<AdElement> requiredElements;
    private final NativeAdListener loadListener;
    private final String requestId;

    private NativeAdOptions(Builder b) {
        adSize = b.adSize;
        requiredElements = b.requiredElements;
        loadListener = b.loadListener;
        requestId = b.requestId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public List<AdElement> getRequiredElements() {
        return requiredElements;
    }

    public NativeAdListener getLoadListener() {
        return loadListener;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private AdSize adSize;
        private List<AdElement> requiredElements = new ArrayList<>();
        private NativeAdListener loadListener;
        private String requestId;

        public Builder setAdSize(AdSize size) {
            adSize = size;
            return this;
        }

        public Builder setRequiredElements(List<AdElement> elements) {
            requiredElements = elements == null ? new ArrayList<AdElement>() : elements;
            return this;
        }

        public Builder setLoadListener(NativeAdListener listener) {
            loadListener = listener;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
