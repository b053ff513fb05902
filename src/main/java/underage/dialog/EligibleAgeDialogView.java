/*
 * Age-protection dialog with a title, scrollable content and a close button. Its view is inflated
 * and its widgets found during the base constructor, while title and content are still null. The
 * constructor therefore applies the text afterwards through the widget fields, which keep their
 * values because they have no initializers. Width is 89.2% of the screen, and content height is
 * capped at 59% of the screen height.
 */
package underage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.eligibleage.MaxHeightScrollerView;
import com.wedobest.dl.R;

/**
 * 未成年保护弹框控件
 */
public class EligibleAgeDialogView extends BaseAgeDialogView {
    private TextView titleView;
    private TextView contentView;
    private ImageView closeButton;
    private MaxHeightScrollerView contentScroller;
    private String content;
    private String title;
    protected SizeSpec sizeSpec;

    /**
     * By the time super returns, createView has already run with title and content still null, so
     * the text is set below instead.
     */
    public EligibleAgeDialogView(Context context, String title, String content, ViewDismissListener viewDismissListener) {
        super(context, viewDismissListener);
        this.title = title;
        // Turns literal backslash-n pairs into real newlines. A null content stays null.
        this.content = content == null ? null : content.replace("\\n", "\n");
        // titleView is non-null here because createView assigned it during the super call, and the
        // field has no initializer to reset it.
        if (titleView != null && !TextUtils.isEmpty(this.title))
            titleView.setText(this.title);
        if (contentView != null && !TextUtils.isEmpty(this.content))
            contentView.setText(this.content);

    }

    /**
     * 获取布局文件ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.eligible_age_alert_layout;
    }

    /**
     * Callback type that UnderageLimitHelper stores and calls once when the dialog closes.
     */
    public interface EligibleDismissListener {
        void onDismissed();
    }


    @Override
    public View createView(Context context) {
        View rootView = super.createView(context);
        // getActivity works here because the base constructor sets activityRef before it calls
        // createContentView.
        closeButton = rootView.findViewById(R.id.eligible_close_iv);
        titleView = rootView.findViewById(R.id.eligible_title_tv);
        contentView = rootView.findViewById(R.id.eligible_content_tv);
        contentScroller = rootView.findViewById(R.id.eligible_sv);
        //title显示
        if (title != null && !TextUtils.isEmpty(title))
            titleView.setText(title);
        //content显示
        if (content != null && !TextUtils.isEmpty(content))
            contentView.setText(content);
        //content的ScollerView高度控制
        int maxHeight = (int) (BaseAgeDialog.getScreenHeight(getActivity()) * 0.59f);
        // The cap is 59% of the screen height; for example, a 2000 px screen gives (int)(2000 *
        // 0.59f) = 1180 px.
        contentScroller.setMaxHeight(maxHeight);
        //设置关闭按钮点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() fires the dialog's dismiss listener, which reaches the
                // ViewDismissListener.
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * 创建调用者view的尺寸
     */
    @Override
    protected SizeSpec createSize() {
        // Called from the base constructor. Because sizeSpec has no initializer, the value cached
        // here survives the subclass constructor.
        if (sizeSpec == null) {
            // For example, a 1080 px wide screen gives (int)(1080 * 0.892f) = 963 px. The height
            // of 0 is never read, since the base uses WRAP_CONTENT.
            int width = (int) (BaseAgeDialog.getScreenWidth(getActivity()) * 0.892f);
            int height = 0;
            sizeSpec = new SizeSpec(width, height);
        }
        return sizeSpec;
    }


    @Override
    protected boolean isCanceledOnTouchOutside() {
        // Both a tap outside the dialog and the back key close it.
        return true;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }



}
