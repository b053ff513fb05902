/*
 * Consent page with two check boxes whose confirm button is enabled only while both are checked.
 * The constructor copies the initial flags into the boxes, attaches toggle listeners that store
 * the new flag, report it to the StateChangeListener and refresh the button, then sets the initial
 * button state. initContent picks a portrait or landscape layout into contentFrame and fills the
 * texts. scaleContent adds this page's views to the base scaling.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wedobest.dl.R;

public class GdprPage1 extends GdprBasePage
{
    /**
     * Step codes sent to StateChangeListener: the first box reports CHECK_STEP_2 and the second
     * CHECK_STEP_3.
     */
    public static final int CHECK_STEP_2 = 1;
    public static final int CHECK_STEP_3 = 2;

    public interface StateChangeListener
    {
        void stateChange(int checkStep, boolean checked);
    }

    private CustomImageView check1Box;
    private CustomImageView check2Box;
    private TextView check1Text;
    private TextView check2Text;
    private boolean check1Checked;
    private boolean check2Checked;
    private StateChangeListener stateListener;

    public GdprPage1(final Context context
            , boolean check1
            , boolean check2
            , final PageCallback callback
            , StateChangeListener stateChangeListener)
    {
        super(context, callback);
        check1Checked = check1;
        check2Checked = check2;
        stateListener = stateChangeListener;

        // The boxes are used right after super returns, so they must already have been found by
        // initContent.
        check1Box.setChecked(check1);
        check2Box.setChecked(check2Checked);

        check2Box.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean checked) {

                // With a null listener a toggle changes neither the stored flag nor the button
                // state.
                if (stateListener != null) {
                    check2Checked = checked;
                    stateListener.stateChange(CHECK_STEP_3, checked);
                    refreshButtonState();
                }
            }
        });
        check1Box.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean checked) {

                if (stateListener != null) {
                    check1Checked = checked;
                    stateListener.stateChange(CHECK_STEP_2, checked);
                    refreshButtonState();
                }
            }
        });
        // Sets the starting state from the constructor flags, e.g. check1 true and check2 false
        // leaves confirm disabled.
        refreshButtonState();
    }

    @Override
    protected void scaleContent(float ratio, View parent) {
        super.scaleContent(ratio, parent);
        LinearLayout groupL = (LinearLayout) parent.findViewById(R.id.group_l);
        LinearLayout groupLL = (LinearLayout) parent.findViewById(R.id.group_ll);
        LinearLayout group2L = (LinearLayout) parent.findViewById(R.id.group2_l);

        scaleViews(ratio, check1Text, check2Text, check2Box, check1Box, groupL, groupLL, group2L);
    }

    @Override
    protected void initContent()
    {
        super.initContent();
        
        // The inflated layout must contain check1, check2, check1Msg and check2Msg, or the lookups
        // leave fields null.
        getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page1
                : R.layout.gdpr_page1_l, contentFrame);
        check1Box = contentFrame.findViewById(R.id.check1);
        check2Box = contentFrame.findViewById(R.id.check2);
        check1Text = contentFrame.findViewById(R.id.check1Msg);
        check2Text = contentFrame.findViewById(R.id.check2Msg);

        // isAppVersion swaps in the _app variants of the title, subtitle, second box text and
        // confirm label.
        titleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_1_app : R.string.COM_GDPR_PAGE1_1);
        subTitleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_2_app : R.string.COM_GDPR_PAGE1_2);
        check1Text.setText(R.string.COM_GDPR_PAGE1_3);
        check2Text.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_4_app : R.string.COM_GDPR_PAGE1_4);
        confirmButton.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_5_app : R.string.COM_GDPR_PAGE1_5);
        lookMoreButton.setText(R.string.COM_GDPR_PAGE1_6);
    }

    /**
     * Both flags true enables confirm with the normal colour; any other combination disables it
     * and applies the pressed colour.
     */
    void refreshButtonState()
    {
        if (check1Checked && check2Checked)
        {
            confirmButton.setEnabled(true);
            applyButtonColor();
        }
        else
        {
            confirmButton.setEnabled(false);
            applyPressedButtonColor();
        }
    }
}
