package feedads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.common.UserAppHelper;
import com.common.common.UserApp;
import com.common.game.feed.Cocos2dxAdsViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bootstrap.AppBootstrap;

/**
 * Feed (native) ad widgets for native games (Cocos2dxAdsViewHelper, FeedAdsGameHelper): each widget
 * is a box in the game's frame, known by an id, that holds one ad from the FeedAdSource. The game
 * creates it, loads it (the result goes to the engine through
 * Cocos2dxAdsViewHelper.nativeExecuteLoadAdsCallback), places it by a rect or an alignment, colours
 * its frame, shows, hides and removes it. The "Static" calls serve the fixed slots the game opens by
 * id and type (initFeedAdsStatic), such as the game-over feed block and big image; showAdsStatic
 * places one by alignment and writes where it went back into the game's arrays.
 *
 * The game calls from its own thread: the widgets' state changes at once, the views on the UI thread.
 * Rects are in pixels of the game's frame, from its top left corner.
 */
public class FeedAdsManager {

    private static final String TAG = "Feed-FeedAdsManager";

    /** Ad types: the small feed block (豆腐块) and the big image (大图). */
    public static final int TYPE_FEED = 0;
    public static final int TYPE_BIG = 1;

    /** Alignments: at the rect set last (setAdsWidgetRect), or centred across the frame at its top, middle or bottom. */
    public static final int ALIGN_RECT = 0;
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_BOTTOM = 3;

    /** Widget states (getAdsStatus); STATUS_NONE for an unknown id. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_LOADED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_SHOWING = 5;

    private static volatile FeedAdsManager instance;

    private final Map<Integer, Widget> widgets = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextId = 1;
    private Activity activity;
    private FrameLayout frame;
    private FeedAdSource adSource;

    static final class Widget {
        final int id;
        final int type;
        volatile int status = STATUS_CREATED;
        int x, y, width, height;
        boolean hasRect;
        int loadWidth, loadHeight;
        int align = ALIGN_RECT;
        int zOrder;
        boolean visible = true;
        boolean shown;
        GradientDrawable background;
        int strokeWidth;
        View adView;
        FrameLayout view;

        Widget(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    public static FeedAdsManager getInstance() {
        if (instance == null) {
            synchronized (FeedAdsManager.class) {
                if (instance == null) {
                    instance = new FeedAdsManager();
                }
            }
        }
        return instance;
    }

    /** The ad source to use instead of the one registered with AppBootstrap (null: that one). */
    public synchronized void setAdSource(FeedAdSource source) {
        this.adSource = source;
    }

    /** The widgets go into layout, the game's frame; without one, into the activity's content. */
    public void init(Activity activity, FrameLayout layout) {
        FrameLayout target = layout;
        if (target == null && activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                target = (FrameLayout) content;
            }
        }
        synchronized (this) {
            this.activity = activity;
            this.frame = target;
        }
    }

    // ---- widgets of the game (Cocos2dxAdsViewHelper) ----

    /** A new feed widget, not loaded nor shown; answers its id. */
    public synchronized int createAdsWidget() {
        while (widgets.containsKey(nextId)) {
            nextId++;
        }
        int id = nextId++;
        widgets.put(id, new Widget(id, TYPE_FEED));
        return id;
    }

    /** Starts loading an ad of width x height into the widget; false when it can't be started. */
    public boolean loadAds(int adsId, int width, int height) {
        Widget w = get(adsId);
        if (w == null) {
            UserApp.LogD(TAG, "loadAds: no widget " + adsId);
            return false;
        }
        return startLoad(w, width, height);
    }

    /** As loadAds, answering the widget's state after the request (STATUS_*). */
    public int loadAdsNew(int adsId, int width, int height) {
        loadAds(adsId, width, height);
        return getAdsStatus(adsId, 0);
    }

    /** Shows a loaded widget above views of lower zoderId, at align (ALIGN_*). */
    public void showAds(int adsId, int zoderId, int align) {
        Widget w = get(adsId);
        if (w == null || !isReady(w)) {
            UserApp.LogD(TAG, "showAds: widget " + adsId + " has no ad");
            return;
        }
        synchronized (this) {
            w.zOrder = zoderId;
            w.align = align;
            w.shown = true;
            w.status = STATUS_SHOWING;
        }
        attach(w);
    }

    public void removeAdsWidget(int adsId) {
        remove(adsId, null);
    }

    /** Frame of the widget: background colour ("#RRGGBB" or "#AARRGGBB"), stroke width and colour, corner radius, in pixels. */
    public void setBigAdsViewColor(int adsId, String bgColor, int strokeWidth, int cornerRadius, int strokeColor) {
        Widget w = get(adsId);
        if (w == null) {
            return;
        }
        GradientDrawable d = new GradientDrawable();
        d.setColor(parseColor(bgColor));
        d.setCornerRadius(Math.max(0, cornerRadius));
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        synchronized (this) {
            w.background = d;
            w.strokeWidth = strokeWidth;
        }
        final Widget fw = w;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                applyBackground(fw);
            }
        });
    }

    public void setAdsVisible(int adsId, boolean isVisible) {
        final Widget w = get(adsId);
        if (w == null) {
            return;
        }
        synchronized (this) {
            w.visible = isVisible;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (w.view != null) {
                    w.view.setVisibility(w.visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /** Places the widget at x, y with width x height (pixels of the frame). */
    public void setAdsWidgetRect(int adsId, int x, int y, int width, int height) {
        final Widget w = get(adsId);
        if (w == null) {
            return;
        }
        synchronized (this) {
            w.x = x;
            w.y = y;
            w.width = width;
            w.height = height;
            w.hasRect = true;
            w.align = ALIGN_RECT;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (w.view != null && w.view.getParent() != null) {
                    w.view.setLayoutParams(layoutParams(w));
                }
            }
        });
    }

    /** As setAdsWidgetRect, for the game page actName (only logged: the widgets live in the one game frame). */
    public void setAdsWidgetRectNew(int adsId, String actName, int width, int height, int x, int y) {
        UserApp.LogD(TAG, "setAdsWidgetRectNew " + adsId + " on " + actName);
        setAdsWidgetRect(adsId, x, y, width, height);
    }

    // ---- fixed slots (Static calls, FeedAdsGameHelper) ----

    /**
     * Shows a loaded slot at align and writes where it is into the first cell of each array: x, y,
     * width, height, the distance from its bottom to the frame's bottom, and the alignment used.
     * Answers 1 when shown, 0 when the slot has no ad (the arrays are left as they are).
     */
    public int showAdsStatic(int adsId, int align, int[] x, int[] y, int[] width, int[] height,
                             int[] marginBottom, int[] surfaceAlign) {
        Widget w = get(adsId);
        if (w == null || !isReady(w)) {
            return 0;
        }
        int[] rect;
        synchronized (this) {
            w.align = align;
            w.shown = true;
            w.status = STATUS_SHOWING;
            rect = placement(w);
        }
        attach(w);
        put(x, rect[0]);
        put(y, rect[1]);
        put(width, rect[2]);
        put(height, rect[3]);
        put(marginBottom, rect[4]);
        put(surfaceAlign, align);
        return 1;
    }

    public void removeAdsWidgetStatic(int adsId) {
        remove(adsId, null);
    }

    public int getAdsStatus(int adsId, int adsType) {
        Widget w = get(adsId);
        return w == null ? STATUS_NONE : w.status;
    }

    public void setAdsVisibleStatic(int adsId, boolean isVisible) {
        setAdsVisible(adsId, isVisible);
    }

    /** Binds the slots to the main game activity when init was not called. */
    public void initGameOverBigAdsStatic() {
        synchronized (this) {
            if (frame != null) {
                return;
            }
        }
        Object main = UserAppHelper.getInstance().getMainAct();
        if (main instanceof Activity) {
            init((Activity) main, null);
        }
    }

    /** Loads every slot that has no ad and is not loading (new ones and failed ones). */
    public void requestGameOverBigAdsStatic() {
        List<Widget> toLoad = new ArrayList<>();
        synchronized (this) {
            for (Widget w : widgets.values()) {
                if (w.status == STATUS_CREATED || w.status == STATUS_FAILED) {
                    toLoad.add(w);
                }
            }
        }
        for (Widget w : toLoad) {
            startLoad(w, w.loadWidth, w.loadHeight);
        }
    }

    /** 1 when the slot has an ad ready to show, 0 otherwise. */
    public int canLoadAdsDataStatic(int adsId, int adsType) {
        Widget w = get(adsId);
        return w != null && isReady(w) ? 1 : 0;
    }

    /** Opens the slot adsId of type adsType (TYPE_*) when it is not open yet, and loads it. */
    public void initFeedAdsStatic(int adsId, int adsType) {
        Widget w;
        synchronized (this) {
            w = widgets.get(adsId);
            if (w == null) {
                w = new Widget(adsId, adsType);
                widgets.put(adsId, w);
            }
        }
        if (w.status == STATUS_CREATED || w.status == STATUS_FAILED) {
            startLoad(w, w.loadWidth, w.loadHeight);
        }
    }

    /** Removes the slot; its view leaves viewGroup (when given) as well as the frame. */
    public void removeAdsStatic(int adsId, int adsType, ViewGroup viewGroup) {
        remove(adsId, viewGroup);
    }

    // ---- internals ----

    private synchronized Widget get(int adsId) {
        return widgets.get(adsId);
    }

    private static boolean isReady(Widget w) {
        return w.status == STATUS_LOADED || w.status == STATUS_SHOWING;
    }

    private FeedAdSource source() {
        synchronized (this) {
            if (adSource != null) {
                return adSource;
            }
        }
        return AppBootstrap.getInstance().getProvider(FeedAdSource.class);
    }

    /** width / height 0: as wide as the frame / as high as the ad needs. */
    private boolean startLoad(final Widget w, int width, int height) {
        Context context;
        synchronized (this) {
            if (w.status == STATUS_LOADING) {
                return true;
            }
            w.loadWidth = width;
            w.loadHeight = height;
            context = activity;
        }
        FeedAdSource source = source();
        if (context == null || source == null) {
            UserApp.LogD(TAG, "load " + w.id + ": " + (context == null ? "not initialised" : "no ad source"));
            w.status = STATUS_FAILED;
            notifyEngine(w.id, false);
            return false;
        }
        w.status = STATUS_LOADING;
        source.load(context, w.id, w.type, width, height, new FeedAdSource.LoadCallback() {
            @Override
            public void onLoaded(final View adView) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (get(w.id) != w) {
                            return; // removed meanwhile
                        }
                        w.adView = adView;
                        w.status = w.shown ? STATUS_SHOWING : STATUS_LOADED;
                        if (w.view != null) {
                            fill(w);
                        }
                        notifyEngine(w.id, true);
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                UserApp.LogD(TAG, "load " + w.id + " failed: " + reason);
                if (get(w.id) == w) {
                    w.status = STATUS_FAILED;
                    notifyEngine(w.id, false);
                }
            }
        });
        return true;
    }

    private static void notifyEngine(int adsId, boolean ret) {
        try {
            Cocos2dxAdsViewHelper.nativeExecuteLoadAdsCallback(adsId, ret);
        } catch (UnsatisfiedLinkError e) {
            UserApp.LogD(TAG, "no native engine for the load result of " + adsId);
        }
    }

    private void attach(final Widget w) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FrameLayout target;
                synchronized (FeedAdsManager.this) {
                    target = frame;
                }
                if (target == null || get(w.id) != w) {
                    return;
                }
                if (w.view == null) {
                    w.view = new FrameLayout(target.getContext());
                    applyBackground(w);
                    fill(w);
                }
                if (w.view.getParent() != target) {
                    detach(w.view);
                    target.addView(w.view, layoutParams(w));
                } else {
                    w.view.setLayoutParams(layoutParams(w));
                }
                w.view.setTranslationZ(w.zOrder);
                w.view.setVisibility(w.visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void remove(int adsId, final ViewGroup viewGroup) {
        final Widget w;
        synchronized (this) {
            w = widgets.remove(adsId);
        }
        if (w == null) {
            return;
        }
        w.status = STATUS_NONE;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (w.view != null) {
                    if (viewGroup != null) {
                        viewGroup.removeView(w.view);
                    }
                    detach(w.view);
                    w.view.removeAllViews();
                }
            }
        });
    }

    private static void fill(Widget w) {
        if (w.adView == null || w.adView.getParent() == w.view) {
            return;
        }
        detach(w.adView);
        w.view.removeAllViews();
        w.view.addView(w.adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void applyBackground(Widget w) {
        if (w.view == null) {
            return;
        }
        w.view.setBackground(w.background);
        int pad = strokePadding(w);
        w.view.setPadding(pad, pad, pad, pad);
    }

    /** The stroke stays visible around the ad. */
    private static int strokePadding(Widget w) {
        return w.background == null ? 0 : Math.max(0, w.strokeWidth);
    }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    private FrameLayout.LayoutParams layoutParams(Widget w) {
        int width = w.hasRect ? w.width : (w.loadWidth > 0 ? w.loadWidth : ViewGroup.LayoutParams.MATCH_PARENT);
        int height = w.hasRect ? w.height : (w.loadHeight > 0 ? w.loadHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        switch (w.align) {
            case ALIGN_TOP:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case ALIGN_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case ALIGN_BOTTOM:
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.leftMargin = w.hasRect ? w.x : 0;
                lp.topMargin = w.hasRect ? w.y : 0;
                break;
        }
        return lp;
    }

    /** {x, y, width, height, marginBottom} of the widget in the frame, as layoutParams places it. */
    private int[] placement(Widget w) {
        int fw = 0, fh = 0;
        if (frame != null) {
            fw = frame.getWidth();
            fh = frame.getHeight();
        }
        if ((fw <= 0 || fh <= 0) && activity != null) {
            fw = activity.getResources().getDisplayMetrics().widthPixels;
            fh = activity.getResources().getDisplayMetrics().heightPixels;
        }
        int width = w.hasRect ? w.width : (w.loadWidth > 0 ? w.loadWidth : fw);
        int height = w.hasRect ? w.height : w.loadHeight;
        if (height <= 0 && w.view != null) {
            height = w.view.getHeight();
        }
        if (height <= 0 && w.adView != null) {
            // not laid out yet (the first show): as high as the ad measures at this width, stroke included
            int pad = strokePadding(w);
            w.adView.measure(View.MeasureSpec.makeMeasureSpec(width - 2 * pad, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(fh - 2 * pad, View.MeasureSpec.AT_MOST));
            height = w.adView.getMeasuredHeight() + 2 * pad;
        }
        int x, y;
        switch (w.align) {
            case ALIGN_TOP:
                x = (fw - width) / 2;
                y = 0;
                break;
            case ALIGN_CENTER:
                x = (fw - width) / 2;
                y = (fh - height) / 2;
                break;
            case ALIGN_BOTTOM:
                x = (fw - width) / 2;
                y = fh - height;
                break;
            default:
                x = w.hasRect ? w.x : 0;
                y = w.hasRect ? w.y : 0;
                break;
        }
        return new int[]{x, y, width, height, fh - (y + height)};
    }

    private static void put(int[] cell, int value) {
        if (cell != null && cell.length > 0) {
            cell[0] = value;
        }
    }

    private static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.TRANSPARENT;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
