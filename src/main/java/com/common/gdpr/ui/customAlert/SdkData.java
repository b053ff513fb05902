/*
 * Renders the partner list of consent page 3 as rows of single-line, underlined company names for
 * an adapter view. The caller hands over the parsed entries and an Activity through setData, and
 * can change the size with setScaleRatio at any time; both notify the view so rows are redrawn.
 * Each row's text is the entry's name, and getItem returns the whole SdkItem, policy link
 * included, for the caller to use.
 */
package com.common.gdpr.ui.customAlert;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner companies listed on consent page 3 (from asset GDPR.json), each with its privacy
 * policy link.
 */
public class SdkData {

    /**
     * Keeps its own list of the entries; the scale ratio multiplies both the text size and the
     * padding of each row.
     */
    public static class SdkAdapter extends BaseAdapter {
        private static final float TEXT_SIZE_SP = 12f;
        private static final int PADDING_DP = 4;

        /**
         * Filled by addAll in setData, so later changes to the caller's list do not show until
         * setData is called again.
         */
        private final List<SdkItem> items = new ArrayList<>();
        /**
         * 1 means unscaled; at 1.5 a row gets 18sp text and padding from 6dp.
         */
        private float scaleRatio = 1f;
        /**
         * Context for new rows; when null, the parent view's context is used instead.
         */
        private Activity activity;

        public SdkAdapter() {
        }

        public void setScaleRatio(float ratio) {
            this.scaleRatio = ratio;
            notifyDataSetChanged();
        }

        /**
         * May be called after the adapter was set on its grid, so it notifies.
         */
        public void setData(List<SdkItem> data, Activity activity) {
            this.activity = activity;
            items.clear();
            // Null data leaves the list empty, so getCount returns 0 and no rows are drawn.
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SdkItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Only a TextView is reused; gravity, single line, ellipsis and underline are set once
            // on creation, while padding, size, color and text are set on every call so a recycled
            // row picks up a new ratio or theme.
            if (convertView instanceof TextView) {
                tv = (TextView) convertView;
            } else {
                tv = new TextView(activity != null ? activity : parent.getContext());
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            int pad = GdprBasePage.dpToPx(tv.getContext(), PADDING_DP * scaleRatio);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * scaleRatio);
            String color = GdprBasePage.themeColor;
            // An empty theme color falls back to the fixed default color.
            tv.setTextColor(TextUtils.isEmpty(color) ? Color.parseColor("#4159EB") : Color.parseColor(color));
            tv.setText(items.get(position).getName());
            return tv;
        }

        /**
         * One company: its name and privacy policy address.
         */
        public static class SdkItem {
            private String name;
            private String policyUrl;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPolicyUrl() {
                return policyUrl;
            }

            public void setPolicyUrl(String policyUrl) {
                this.policyUrl = policyUrl;
            }
        }
    }
}
