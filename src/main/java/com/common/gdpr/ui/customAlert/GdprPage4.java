/*
 * Information-only page with no check boxes. It reuses the GdprPage1 title, subtitle and confirm
 * strings, hides the look-more button and shows the bottom tips view. scaleContent additionally
 * scales the xx container.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.wedobest.dl.R;

public class GdprPage4 extends GdprBasePage
{

	public GdprPage4(Context context, PageCallback callback)
	{
		super(context, callback);
	}

	@Override
	protected void scaleContent(float ratio, View parent) {
		super.scaleContent(ratio, parent);
		LinearLayout xx = (LinearLayout) parent.findViewById(R.id.xx);
		scaleViews(ratio, xx);
	}
	
	@Override
	protected void initContent()
	{
		super.initContent();
			
		getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page4 : R.layout.gdpr_page4_l, contentFrame);
			
		titleView.setText(R.string.COM_GDPR_PAGE1_1);
		subTitleView.setText(R.string.COM_GDPR_PAGE1_2);
		confirmButton.setText(R.string.COM_GDPR_PAGE1_5);
		lookMoreButton.setVisibility(View.GONE);
		bottomTipsView.setVisibility(View.VISIBLE);
		String s1 = getActivity().getResources().getString(R.string.COM_GDPR_PAGE1_3);
		String s2 = getActivity().getResources().getString(R.string.COM_GDPR_PAGE1_4);
		// The two strings are joined with no separator, so any spacing must come from the
		// resources.
		bottomTipsView.setText(s1 + s2);
	}
}
