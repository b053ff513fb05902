// Stand-in for the AppLovin MAX SDK: the mediation itself. Each ad unit has a waterfall of network lines (what the
// MAX dashboard sets up for the unit); a load walks the lines in order until one fills. A line without an adapter
// class is served by MAX directly (it fills when it names a placement). A line with an adapter class is loaded by
// class name, as MAX loads custom network adapters: a MaxAdapter (constructor taking AppLovinSdk) is initialized and
// asked to load; any other class is a network listener bridge whose constructor takes the network's ad object
// first, which the host builds with (Context, placement) and loads and shows through its loadAd()/show().
// A unit with no lines answers "No Fill". All answers are posted on the main thread.
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediationHost {
    private static final Map<String, List<NetworkLine>> adUnits = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private MediationHost() {
    }

    /** One network line of an ad unit: the network, its placement, the revenue (USD) of its impression. */
    public static final class NetworkLine {
        public final String networkName;
        public final String placement;
        public final double revenue;
        public String precision = "exact";
        public String creativeId = "";
        public String adapterClassName;
        public final Bundle serverParameters = new Bundle();

        public NetworkLine(String networkName, String placement, double revenue) {
            this.networkName = networkName;
            this.placement = placement;
            this.revenue = revenue;
        }

        /** The class MAX loads by name for this network. */
        public NetworkLine adapter(String className) {
            adapterClassName = className;
            return this;
        }

        public NetworkLine precision(String value) {
            precision = value;
            return this;
        }

        public NetworkLine creative(String id) {
            creativeId = id;
            return this;
        }

        public NetworkLine param(String key, String value) {
            serverParameters.putString(key, value);
            return this;
        }
    }

    /** Sets the waterfall of an ad unit (replacing the old one). */
    public static void setAdUnit(String adUnitId, NetworkLine... lines) {
        adUnits.put(adUnitId, new ArrayList<>(Arrays.asList(lines)));
    }

    public static void reset() {
        adUnits.clear();
    }

    public static boolean hasDemand(String adUnitId) {
        List<NetworkLine> lines = adUnitId == null ? null : adUnits.get(adUnitId);
        return lines != null && !lines.isEmpty();
    }

    /** What a public ad object hears from the mediation; an event a kind of ad has no use for is let pass. */
    public interface Events {
        void onLoaded(Loaded ad);

        void onLoadFailed(MaxError error);

        default void onDisplayed() {
        }

        default void onDisplayFailed(MaxError error) {
        }

        default void onClicked() {
        }

        default void onHidden() {
        }

        default void onVideoStarted() {
        }

        default void onVideoCompleted() {
        }

        default void onRewarded(MaxReward reward) {
        }

        default void onExpanded() {
        }

        default void onCollapsed() {
        }
    }

    /** A filled ad: the MaxAd, its view (ad view formats) and, for bridge networks, the network's ad object. */
    public static final class Loaded {
        public final MaxAd ad;
        public View view;
        Object networkAd;
        MaxAdapter adapter;
        final NetworkLine line;

        Loaded(MaxAd ad, NetworkLine line) {
            this.ad = ad;
            this.line = line;
        }

        public void destroy() {
            if (adapter != null) {
                adapter.onDestroy();
                adapter = null;
            }
        }
    }

    public static void load(String adUnitId, MaxAdFormat format, Activity activity, Context context, Events events) {
        List<NetworkLine> lines = adUnitId == null ? null : adUnits.get(adUnitId);
        new Request(adUnitId, format, activity, context, events,
                lines == null ? new ArrayList<NetworkLine>() : new ArrayList<>(lines)).next();
    }

    /** Shows a full-screen ad: a bridge network shows its own ad; MAX's own demand plays through and closes. */
    public static void show(final Loaded loaded, final MaxAdFormat format, final Events events) {
        if (loaded.networkAd != null) {
            try {
                loaded.networkAd.getClass().getMethod("show").invoke(loaded.networkAd);
            } catch (Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        events.onDisplayFailed(MaxAdapterError.AD_NOT_READY);
                    }
                });
            }
            return;
        }
        // Nothing is put on screen here: display, the rewarded video and reward events, and hide
        // all run back to back in one main-thread task, whereas MAX presents the ad full screen
        // and reports it hidden only when the user closes it.
        post(new Runnable() {
            @Override
            public void run() {
                events.onDisplayed();
                if (format == MaxAdFormat.REWARDED) {
                    events.onVideoStarted();
                    events.onVideoCompleted();
                    events.onRewarded(reward(loaded.line.serverParameters.getString("currency", ""),
                            loaded.line.serverParameters.getInt("amount", 1)));
                }
                events.onHidden();
            }
        });
    }

    static MaxReward reward(final String label, final int amount) {
        return new MaxReward() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    private static void post(Runnable r) {
        main.post(r);
    }

    private static final class Request {
        final String adUnitId;
        final MaxAdFormat format;
        final Activity activity;
        final Context context;
        final Events events;
        final List<NetworkLine> lines;
        int index = -1;
        boolean done;

        Request(String adUnitId, MaxAdFormat format, Activity activity, Context context, Events events, List<NetworkLine> lines) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.activity = activity;
            this.context = activity != null ? activity : context;
            this.events = events;
            this.lines = lines;
        }

        void next() {
            post(new Runnable() {
                @Override
                public void run() {
                    index++;
                    if (index >= lines.size()) {
                        done = true;
                        events.onLoadFailed(new MaxAdapterError(204, "No Fill"));
                        return;
                    }
                    NetworkLine line = lines.get(index);
                    try {
                        if (TextUtils.isEmpty(line.adapterClassName)) {
                            serveDirect(line);
                        } else {
                            serveByClass(line);
                        }
                    } catch (Exception e) {
                        next();
                    }
                }
            });
        }

        void serveDirect(NetworkLine line) {
            if (TextUtils.isEmpty(line.placement)) {
                next();
                return;
            }
            Loaded loaded = new Loaded(new Ad(adUnitId, format, line), line);
            if (format.isAdViewAd()) {
                // The view of a direct fill is a new empty View with no creative drawn in it,
                // whereas MAX renders the network's creative in the banner.
                loaded.view = new View(context);
            }
            filled(loaded);
            if (format.isAdViewAd()) {
                events.onDisplayed();
            }
        }

        void filled(Loaded loaded) {
            if (done) {
                return;
            }
            done = true;
            events.onLoaded(loaded);
        }

        void failed(NetworkLine line) {
            if (!done && lines.indexOf(line) == index) {
                next();
            }
        }

        void serveByClass(final NetworkLine line) throws Exception {
            Class<?> cls = Class.forName(line.adapterClassName);
            if (MaxAdapter.class.isAssignableFrom(cls)) {
                final MaxAdapter adapter = (MaxAdapter) cls.getConstructor(AppLovinSdk.class)
                        .newInstance(AppLovinSdk.getInstance(context));
                final Params params = new Params(adUnitId, line);
                adapter.initialize(params, activity, new MaxAdapter.OnCompletionListener() {
                    @Override
                    public void onCompletion(MaxAdapter.InitializationStatus status, String errorMessage) {
                        if (status == MaxAdapter.InitializationStatus.INITIALIZED_FAILURE) {
                            failed(line);
                            return;
                        }
                        Loaded loaded = new Loaded(new Ad(adUnitId, format, line), line);
                        loaded.adapter = adapter;
                        // Only ad view formats are loaded through a MaxAdapter; a full-screen
                        // format fails the line and the walk moves to the next one, whereas MAX
                        // asks the adapter to load interstitial or rewarded ads too.
                        if (format.isAdViewAd() && adapter instanceof MaxAdViewAdapter) {
                            ((MaxAdViewAdapter) adapter).loadAdViewAd(params, format, activity, new AdViewListener(line, loaded));
                        } else {
                            failed(line);
                        }
                    }
                });
                return;
            }
            for (Constructor<?> ctor : cls.getConstructors()) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length == 0) {
                    continue;
                }
                Constructor<?> netCtor;
                try {
                    netCtor = types[0].getConstructor(Context.class, String.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                Object networkAd = netCtor.newInstance(context, line.placement);
                Loaded loaded = new Loaded(new Ad(adUnitId, format, line), line);
                loaded.networkAd = networkAd;
                Object listener = format.isAdViewAd() ? new AdViewListener(line, loaded)
                        : format == MaxAdFormat.REWARDED ? new RewardedListener(line, loaded) : new InterstitialListener(line, loaded);
                Object[] args = new Object[types.length];
                int strings = 0;
                for (int i = 0; i < types.length; i++) {
                    if (i == 0) {
                        args[i] = networkAd;
                    } else if (types[i] == Bundle.class) {
                        args[i] = line.serverParameters;
                    } else if (types[i] == String.class) {
                        args[i] = strings++ == 0 ? line.placement : adUnitId;
                    } else if (types[i].isInstance(listener)) {
                        args[i] = listener;
                    }
                }
                ctor.newInstance(args);
                networkAd.getClass().getMethod("loadAd").invoke(networkAd);
                return;
            }
            failed(line);
        }

        final class AdViewListener implements MaxAdViewAdapterListener {
            final NetworkLine line;
            final Loaded loaded;

            AdViewListener(NetworkLine line, Loaded loaded) {
                this.line = line;
                this.loaded = loaded;
            }

            @Override
            public void onAdViewAdLoaded(View adView) {
                loaded.view = adView;
                filled(loaded);
            }

            @Override
            public void onAdViewAdLoadFailed(MaxAdapterError error) {
                failed(line);
            }

            @Override
            public void onAdViewAdDisplayed() {
                events.onDisplayed();
            }

            @Override
            public void onAdViewAdDisplayFailed(MaxAdapterError error) {
                events.onDisplayFailed(error);
            }

            @Override
            public void onAdViewAdClicked() {
                events.onClicked();
            }

            @Override
            public void onAdViewAdHidden() {
                events.onHidden();
            }

            @Override
            public void onAdViewAdExpanded() {
                events.onExpanded();
            }

            @Override
            public void onAdViewAdCollapsed() {
                events.onCollapsed();
            }
        }

        final class InterstitialListener implements MaxInterstitialAdapterListener {
            final NetworkLine line;
            final Loaded loaded;

            InterstitialListener(NetworkLine line, Loaded loaded) {
                this.line = line;
                this.loaded = loaded;
            }

            @Override
            public void onInterstitialAdLoaded() {
                filled(loaded);
            }

            @Override
            public void onInterstitialAdLoadFailed(MaxAdapterError error) {
                failed(line);
            }

            @Override
            public void onInterstitialAdDisplayed() {
                events.onDisplayed();
            }

            @Override
            public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
                events.onDisplayFailed(error);
            }

            @Override
            public void onInterstitialAdClicked() {
                events.onClicked();
            }

            @Override
            public void onInterstitialAdHidden() {
                events.onHidden();
            }
        }

        final class RewardedListener implements MaxRewardedAdapterListener {
            final NetworkLine line;
            final Loaded loaded;

            RewardedListener(NetworkLine line, Loaded loaded) {
                this.line = line;
                this.loaded = loaded;
            }

            @Override
            public void onRewardedAdLoaded() {
                filled(loaded);
            }

            @Override
            public void onRewardedAdLoadFailed(MaxAdapterError error) {
                failed(line);
            }

            @Override
            public void onRewardedAdDisplayed() {
                events.onDisplayed();
            }

            @Override
            public void onRewardedAdDisplayFailed(MaxAdapterError error) {
                events.onDisplayFailed(error);
            }

            @Override
            public void onRewardedAdClicked() {
                events.onClicked();
            }

            @Override
            public void onRewardedAdHidden() {
                events.onHidden();
            }

            @Override
            public void onRewardedAdVideoStarted() {
                events.onVideoStarted();
            }

            @Override
            public void onRewardedAdVideoCompleted() {
                events.onVideoCompleted();
            }

            @Override
            public void onUserRewarded(MaxReward reward) {
                events.onRewarded(reward);
            }
        }
    }

    private static final class Params implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
        private final String adUnitId;
        private final NetworkLine line;

        Params(String adUnitId, NetworkLine line) {
            this.adUnitId = adUnitId;
            this.line = line;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public Bundle getServerParameters() {
            return line.serverParameters;
        }

        @Override
        public String getThirdPartyAdPlacementId() {
            return line.placement;
        }
    }

    /** The MaxAd of a line that filled. */
    static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final NetworkLine line;

        Ad(String adUnitId, MaxAdFormat format, NetworkLine line) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.line = line;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            return line.networkName;
        }

        @Override
        public String getNetworkPlacement() {
            return line.placement;
        }

        @Override
        public double getRevenue() {
            return line.revenue;
        }

        @Override
        public String getRevenuePrecision() {
            return line.precision;
        }

        @Override
        public String getCreativeId() {
            return line.creativeId;
        }

        @Override
        public MaxNativeAd getNativeAd() {
            if (format != MaxAdFormat.NATIVE) {
                return null;
            }
            String ratio = line.serverParameters.getString("aspect_ratio", "1.7778");
            return new MaxNativeAd(Float.parseFloat(ratio));
        }

        @Override
        public String toString() {
            return "MaxAd{" + format + ", " + line.networkName + ", " + line.placement + ", " + line.revenue + "}";
        }
    }
}
