/*
 * Second GDPR page. It inflates its own portrait or landscape body into the base page's content
 * frame and fills the title, subtitle, data description, three descriptions and both buttons from
 * string resources. When isAppVersion is set, it picks the _app variants for the title, subtitle
 * and first description. It extends the scaling to its three groups, their sub-groups and icons,
 * and its text views.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wedobest.dl.R;

public class GdprPage2 extends GdprBasePage {
    private TextView dataDescView;
    private TextView desc1View;
    private TextView desc2View;
    private TextView desc3View;

    @Override
    protected void scaleContent(float scaleValue, View rootView) {
        // The description views are already assigned here because the base createView runs
        // initContent before scaleLayout.
        super.scaleContent(scaleValue,rootView);
        View group1 = rootView.findViewById(R.id.group1);
        View group2 = rootView.findViewById(R.id.group2);
        View group3 = rootView.findViewById(R.id.group3);
        View subGroup1 = rootView.findViewById(R.id.group_sub1);
        View subGroup2 = rootView.findViewById(R.id.group_sub2);
        View subGroup3 = rootView.findViewById(R.id.group_sub3);
        View imageV1 = rootView.findViewById(R.id.imageV1);
        View imageV2 = rootView.findViewById(R.id.imageV2);
        View imageV3 = rootView.findViewById(R.id.imageV3);
        scaleViews(scaleValue, group1, group2, group3, subGroup1,
                subGroup2, subGroup3, imageV1, imageV2, imageV3,
                desc1View, desc2View, desc3View, dataDescView);
    }

    @Override
    protected void initContent() {
        super.initContent();
        int layoutRes = isPortrait() ? R.layout.gdpr_page2 : R.layout.gdpr_page2_l;
        // Inflating with a parent attaches the page body to contentFrame, so the findViewById
        // calls below find its views there.
        getActivity().getLayoutInflater().inflate(layoutRes, contentFrame);
        dataDescView = contentFrame.findViewById(R.id.dataDesc);
        desc1View = contentFrame.findViewById(R.id.desc1Msg);
        desc2View = contentFrame.findViewById(R.id.desc2Msg);
        desc3View = contentFrame.findViewById(R.id.desc3Msg);
        titleView.setText(isAppVersion ?
                R.string.COM_GDPR_PAGE2_1_app : R.string.COM_GDPR_PAGE2_1);
        subTitleView.setText(isAppVersion ?
                R.string.COM_GDPR_PAGE2_2_app : R.string.COM_GDPR_PAGE2_2);
        dataDescView.setText(R.string.COM_GDPR_PAGE2_3);
        desc1View.setText(isAppVersion ?
                R.string.COM_GDPR_PAGE2_4_app : R.string.COM_GDPR_PAGE2_4);
        desc2View.setText(R.string.COM_GDPR_PAGE2_5);
        desc3View.setText(R.string.COM_GDPR_PAGE2_6);
        confirmButton.setText(R.string.COM_GDPR_PAGE2_7);
        lookMoreButton.setText(R.string.COM_GDPR_PAGE2_8);
    }

    public GdprPage2(final Context context, PageCallback callback) {
        super(context, callback);
    }
}
