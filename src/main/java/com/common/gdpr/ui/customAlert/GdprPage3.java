/*
 * Detailed consent page with two check boxes, an SDK grid, an optional coin tip and an HTML footer
 * whose links are clickable. The constructor restores the box states, wires toggles to the
 * StateChangeListener, fills the grid from sdkItems and routes grid taps to the ItemClickListener.
 * Confirm reports a code built from the boxes: 10 for the first, 100 for the second, so both give
 * 110 and neither gives 0. A footer link tap reports 1000 through the same onButtonClick path.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wedobest.dl.R;

import java.util.List;

public class GdprPage3 extends GdprBasePage
{
	public interface ItemClickListener
	{
		void itemClick(SdkData.SdkAdapter.SdkItem item, int position);
	}

	private CustomImageView check1Box;
	private CustomImageView check2Box;
	private TextView sdkListText;
	private TextView check1Text;
	private TextView check2Text;
	private TextView privacyDesc;
	private TextView bottomText;
	private GridView  sdkGrid;
	/**
	 * Stays null until scaleContent runs; kept so a ratio applied before the adapter exists can be
	 * passed on to it.
	 */
	private Float     lastRatio;
	private TextView  coinTips;
	private boolean   check1Checked;
	private boolean   check2Checked;
	private GdprPage1.StateChangeListener stateListener;
	private List<SdkData.SdkAdapter.SdkItem>     sdkItems;

	/**
	 * The second box's flag comes before the first's in this parameter list.
	 */
	public GdprPage3(Context context
			, boolean check2
			, boolean check1
			, String coinTips
			, List<SdkData.SdkAdapter.SdkItem> items
			, PageCallback clickCallback
			, GdprPage1.StateChangeListener stateChangeListener
			, ItemClickListener      itemClickListener)
	{
		super(context, clickCallback);
		check1Checked = check1;
		check2Checked = check2;
		stateListener = stateChangeListener;
		sdkItems = items;

		check2Box.setChecked(check2Checked);
		check1Box.setChecked(check1Checked);
		// Unlike GdprPage1, the first box here reports CHECK_STEP_3 and the second CHECK_STEP_2,
		// and neither toggle changes the confirm button.
		check1Box.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
			@Override
			public void onCheckStateChanged(boolean checked) {
				
				if (stateListener != null) {
					check1Checked = checked;
					stateListener.stateChange(GdprPage1.CHECK_STEP_3, checked);
				}
			}
		});
		check2Box.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
			@Override
			public void onCheckStateChanged(boolean checked) {

				if (stateListener != null) {
					check2Checked = checked;
					stateListener.stateChange(GdprPage1.CHECK_STEP_2, checked);
				}
			}
		});

		// For null or empty tips the view keeps whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(coinTips)) {
			this.coinTips.setVisibility(View.VISIBLE);
			this.coinTips.setText(coinTips);
		}

		SdkData.SdkAdapter adapter = new SdkData.SdkAdapter();
		sdkGrid.setAdapter(adapter);
		sdkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes sdkItems directly, so the grid must show exactly that list,
				// which setData below supplies.
				SdkData.SdkAdapter.SdkItem item = sdkItems.get(position);
				itemClickListener.itemClick(item, position);
			}
		});
		// Applied before setData so the items are laid out with the recorded scale.
		if(lastRatio != null) {
			adapter.setScaleRatio(lastRatio);
		}
		adapter.setData(sdkItems, getActivity());
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: only the second box checked gives 0 + 100 = 100.
				int result = 0;
				if(check1Checked) {
					result += 10;
				}
				if(check2Checked)
				{
					result += 100;
				}
				onButtonClick(v, result);
			}
		});

		// Landscape layout: the title keeps a 5 dp bottom margin and the subtitle is hidden; this
		// cast requires the title to sit in a LinearLayout.
		if(!isPortrait()){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			layoutParams.bottomMargin = dpToPx(getActivity(), 5);
			titleView.setLayoutParams(layoutParams);
			subTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses with compact mode on Android N and later and the legacy parser otherwise, then lays a
	 * ClickableSpan over each URLSpan's range with the same flags, leaving the URLSpan in place.
	 */
	private CharSequence linkifyHtml(String html) {
		CharSequence text;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
		} else {
			text = Html.fromHtml(html);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		URLSpan[] urlSpans = ssb.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			addLinkSpan(ssb, urlSpan);
		}
		return ssb;
	}

	private void addLinkSpan(SpannableStringBuilder style, URLSpan urlSpan) {  
        int start = style.getSpanStart(urlSpan);  
        int end = style.getSpanEnd(urlSpan);  
        int flags = style.getSpanFlags(urlSpan);  
        style.setSpan(new ClickableSpan() {  
            @Override  
            public void onClick(View widget) {
				// Code 1000 marks a footer link tap, distinct from the 0 to 110 confirm codes.
				onButtonClick(widget, 1000);
            }  
        }, start, end, flags);  
    }  

	@Override
	protected void scaleContent(float ratio, View parent) {
		super.scaleContent(ratio, parent);

		// Recorded for the constructor, which hands it to the grid adapter.
		this.lastRatio = ratio;
		View rl1 = parent.findViewById(R.id.rl1);
		View rl2 = parent.findViewById(R.id.rl2);
		scaleViews(ratio, sdkListText, bottomText, coinTips, check2Text, check1Text, rl1, rl2, privacyDesc, check2Box, check1Box);
	}

	@Override
	protected void initContent()
	{
		super.initContent();

		getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page3 : R.layout.gdpr_page3_l, contentFrame);

		check2Box = contentFrame.findViewById(R.id.check2);
		check1Box = contentFrame.findViewById(R.id.check1);
		bottomText = contentFrame.findViewById(R.id.checkBottomMsg);
		privacyDesc = contentFrame.findViewById(R.id.privacyDesc);
		sdkListText = contentFrame.findViewById(R.id.sdkList);
		sdkGrid = contentFrame.findViewById(R.id.gridView);
		coinTips = contentFrame.findViewById(R.id.coinTips);
		check1Text = contentFrame.findViewById(R.id.check1Msg);
		check2Text = contentFrame.findViewById(R.id.check2Msg);

		titleView.setText(R.string.COM_GDPR_PAGE3_1);
		privacyDesc.setText(R.string.COM_GDPR_PAGE3_2);
		check1Text.setText(R.string.COM_GDPR_PAGE3_3);
		check2Text.setText(R.string.COM_GDPR_PAGE3_4);

		String str = getActivity().getResources().getString(R.string.COM_GDPR_PAGE3_5);
		bottomText.setText(linkifyHtml(str));
		// Without LinkMovementMethod the TextView does not forward taps to the clickable spans.
		bottomText.setMovementMethod(LinkMovementMethod.getInstance());

		sdkListText.setText(R.string.COM_GDPR_PAGE3_6);
		confirmButton.setText(R.string.COM_GDPR_PAGE3_7);
		lookMoreButton.setText(R.string.COM_GDPR_PAGE3_8);

		// When the second box's text is longer than the first's and coinTips sits in a
		// RelativeLayout, the tip is moved to the right of rl2.
		if (check2Text.getText().length() > check1Text.getText().length() && coinTips.getLayoutParams() instanceof RelativeLayout.LayoutParams)
		{
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) coinTips.getLayoutParams();
			rlp.addRule(RelativeLayout.RIGHT_OF, R.id.rl2);
			coinTips.setLayoutParams(rlp);
		}

	}
}
