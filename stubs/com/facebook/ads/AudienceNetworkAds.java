/* Stand-in for Facebook Audience Network's start-up: initialize answers success on the main thread. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AudienceNetworkAds {
    private static volatile boolean initialized = false;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public InitSettingsBuilder withPlacementIds(List<String> placementIds) {
            return this;
        }

        public void initialize() {
            final InitListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initialized = true;
                    if (l != null) {
                        l.onInitialized(new InitResult() {
                            @Override
                            public boolean isSuccess() {
                                // This stub always reports success, whatever the settings hold;
                                // the real Audience Network initialize can return a result whose
                                // isSuccess is false.
                                return true;
                            }

                            @Override
                            public String getMessage() {
                                return "initialized";
                            }
                        });
                    }
                }
            });
        }
    }
}
