/*
 * Base GDPR consent page with a title, subtitle, confirm and look-more buttons and a bottom tip,
 * placed around a content frame that subclasses fill in initContent. createView finds the shared
 * views, tints the confirm button with themeColor and wires both buttons to onButtonClick. It then
 * lets initContent fill the page and shrinks the content when the screen is shorter than the
 * design height. Portrait and landscape use different layouts and design heights. The static
 * themeColor is shared with CustomImageView, and an empty value leaves the default colors.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.wedobest.dl.R;

import scaling.ViewScaler;

public class GdprBasePage extends AbstractGdprPage {
    protected TextView titleView;
    protected TextView subTitleView;
    protected Button lookMoreButton;
    protected Button confirmButton;
    protected TextView bottomTipsView;

    protected FrameLayout contentFrame;
    protected FrameLayout contentView;
    protected RelativeLayout fatherView;
    protected boolean isAppVersion = false;

    /**
     * A color string in a form Color.parseColor accepts, such as #RRGGBB; an empty value disables
     * every tint that reads it.
     */
    public static String themeColor = "";

    public GdprBasePage(final Context context, PageCallback callback) {
        super(context, callback);
        // titleView is assigned only in createView, so this relies on createView having run inside
        // the super constructor; landscape titles get a 10 dp bottom margin.
        if (!isPortrait()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.
                    LayoutParams) (titleView.getLayoutParams());
            layoutParams.bottomMargin = GdprBasePage.dpToPx(getActivity(), 10);
            titleView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected boolean isCancelable() {
        // Both cancel options follow isCustomLayout, which is false here, so the base page is
        // neither cancelable nor closed by an outside touch unless a subclass returns true.
        return isCustomLayout();
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return isCustomLayout();
    }

    protected boolean isCustomLayout() {
        return false;
    }

    @Override
    protected GdprDialog.PageState createState() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        if (isPortrait()) {
            return R.layout.gdpr_page_main;
        }
        return R.layout.gdpr_page_main_l;
    }

    protected void scaleViews(float scaleValue, View... views) {
        ViewScaler.scale(scaleValue, views);
    }

    protected void scaleContent(float scaleValue, View rootView) {
        LinearLayout topLayout = rootView.findViewById(R.id.contentV_L);
        ImageView imageView = rootView.findViewById(R.id.imageV);
        LinearLayout titleLayout = rootView.findViewById(R.id.titleLL);
        LinearLayout bottomLayout = rootView.findViewById(R.id.bottom_l);
        scaleViews(scaleValue, topLayout, imageView, titleLayout, titleView, subTitleView,
                bottomTipsView, bottomLayout, confirmButton, lookMoreButton);
        // The landscape layout has the extra lll container, which also needs scaling.
        if (!isPortrait()) {
            LinearLayout lll = rootView.findViewById(R.id.lll);
            scaleViews(scaleValue, lll);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
    }
    protected void applyButtonColor() {
        final String mainColor = themeColor;
        if (TextUtils.isEmpty(mainColor)) {
            return ;
        }
        // Assumes the confirm button background is a StateListDrawable; only the drawable for its
        // current state is recolored, fill and a 1 px stroke alike.
        StateListDrawable sd = (StateListDrawable) confirmButton.getBackground();
        Drawable current = sd.getCurrent();
        if (current instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) current;
            final int mainColorInt = Color.parseColor(mainColor);
            gd.setStroke(1, mainColorInt);
            gd.setColor(mainColorInt);

        }
    }

    protected void applyPressedButtonColor() {
        final String mainColor = themeColor;
        if (TextUtils.isEmpty(mainColor)) {
            return ;
        }
        StateListDrawable sd = (StateListDrawable) confirmButton.getBackground();
        Drawable current = sd.getCurrent();
        if (current instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) current;
            // Inserting 88 after # turns a six-digit color into ARGB with alpha 0x88, about 53%
            // opaque: #FF5500 becomes #88FF5500.
            String filteredColor = mainColor.replace("#","#88");
            final int mainColorInt = Color.parseColor(filteredColor);
            gd.setStroke(1, mainColorInt);
            gd.setColor(mainColorInt);

        }
    }

    /**
     * which is 1 for confirm and 2 for look-more. The page closes only when itemClick returns
     * true; viewDismiss then runs once, from the dismiss listener.
     */
    void onButtonClick(View view, int which) {
        if (callback.itemClick(view.getId(), which)) {
            this.dismiss();
        }
    }

    @Override
    public View createView(Context context) {
        View rootView = super.createView(context);
        contentView = rootView.findViewById(R.id.contentV);
        fatherView = rootView.findViewById(R.id.fatherView);
        contentFrame = rootView.findViewById(R.id.contentFrameView);
        titleView = contentView.findViewById(R.id.title);
        subTitleView = contentView.findViewById(R.id.subTitle);
        confirmButton = contentView.findViewById(R.id.confirmBtn);
        // Must come after confirmButton is found, so the button shows the theme color from the
        // start.
        applyButtonColor();
        lookMoreButton = contentView.findViewById(R.id.lookMoreBtn);
        bottomTipsView = contentView.findViewById(R.id.bottomTips);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view, 1);
            }
        });
        lookMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view, 2);
            }
        });
        // initContent runs before scaleLayout because subclasses create and store their own views
        // there, and their scaleContent then scales those views.
        initContent();
        scaleLayout(rootView);
        return rootView;
    }

    protected void initContent() {
        // Game builds get the game texts, and the SwitchGdprAppToGame config flag forces the game
        // texts for app builds too.
        isAppVersion = !UserAppHelper.getInstance().isGameApp();
        if (AppConfig2.getBoolean("SwitchGdprAppToGame", false)) {
            isAppVersion = false;
        }
    }

    protected boolean isPortrait() {
        return (getOrientation() == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    protected void scaleLayout(View rootView) {
        if (isPortrait()) {
            int dpHeight = getScreenHeightDp(getActivity());
            int designMinimumHeight = 763;
            // Only shrinks, never enlarges: a 700 dp tall portrait screen gives 700 / 763 ≈ 0.917,
            // while an 800 dp screen leaves the layout unscaled.
            if(dpHeight < designMinimumHeight) {
                float scaleValue = (float) (dpHeight * 1.0 / designMinimumHeight);
                scaleContent(scaleValue,rootView);
            }
        } else {
            int dpHeight = getScreenHeightDp(getActivity());
            int designMinimumHeight = 360;
            // Landscape example: a height of 320 dp scales by 320 / 360 ≈ 0.889.
            if(dpHeight < designMinimumHeight) {
                float scaleValue = (float) (dpHeight * 1.0 / designMinimumHeight);
                scaleContent(scaleValue,rootView);
            }
        }
    }

    protected int getScreenHeightDp(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        // Rounds to the nearest dp: 2000 px at density 2.75 is 727.27, giving 727.
        int screenDp = (int) (screenHeight/density +0.5f);
        return screenDp;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive values: 10 dp at density 2.75 is 27.5 px, giving 28.
        return (int) ((dp * density) + 0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
