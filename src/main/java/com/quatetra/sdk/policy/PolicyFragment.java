/*
 * Shows a policy text in a dialog and makes the agree button depend on having read it.
 * onViewCreated binds the views by resource name, starts the loading spinner, creates a
 * PolicyPresenter2 and asks it for the policy matching the "type" argument. The presenter answers
 * through showPolicy, which hides the spinner and renders the text as Markdown. When
 * "forced_reading" is set, the agree button starts dimmed with agreeEnabled false. Either the text
 * fitting inside the scroll view or a scroll reaching the bottom later sets the button to full
 * alpha and agreeEnabled to true.
 */
package com.quatetra.sdk.policy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.flow.BaseDialog3;
import com.quatetra.sdk.self.ui.policy.PolicyContract;
import com.quatetra.sdk.self.widget.SeekBar;

import io.noties.markwon.Markwon;

public class PolicyFragment extends BaseDialog3 implements PolicyContract.View{
    public Button agreeButton;
    public SeekBar progressBar;
    /**
     * Starts as the inverse of forced_reading and, within this class, only ever changes from false
     * to true.
     */
    public boolean agreeEnabled;
    public boolean policyLoaded;
    public ImageView loadingIcon;
    public TextView policyText;
    public ScrollView scrollView;
    public PolicyContract.Presenter loader;
    public Button disagreeButton;
    public Listener listener;

    /**
     * Static setter that also returns the value it stored, so assigning and testing fit in one
     * expression.
     */
    public static boolean setPolicyLoaded(PolicyFragment fragment, boolean policyLoaded) {
        fragment.policyLoaded = policyLoaded;
        return policyLoaded;
    }

    @Override
    public String getLayoutName() {
        return "qy2_fragment_policy";
    }

    @Override
    public void showPolicy(String text) {
        loadingIcon.setVisibility(View.GONE);


        Markwon.create(policyText.getContext()).setMarkdown(policyText, text);

        progressBar.setVisibility(View.VISIBLE);
        // The heights are read in a posted task so they reflect the layout after the new text.
        // Even when showPolicy is called from within onViewCreated, the task runs after the
        // forced-reading dimming there.
        policyText.post(new Runnable() {
            @Override
            public void run() {

                // 文本不足一屏时无需滚动即可同意
                int textHeight = policyText.getHeight();
                // Without a scroll view the height is 0, so the text never counts as fitting.
                // Example: 300 px of text in an 800 px view enables agreeing at once.
                int viewHeight = scrollView != null ? scrollView.getHeight() : 0;
                if (textHeight < viewHeight) {
                    agreeButton.setAlpha(1.0f);
                    agreeEnabled = true;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = getCached(Listener.class);
        // Type 2 selects the privacy policy and type 1 the service terms. Any other value sets no
        // title and loads nothing, so showPolicy is never called and the spinner stays visible.
        int type = getArguments().getInt("type");
        boolean forcedReading = getArguments().getBoolean("forced_reading");

        loadingIcon = getView().findViewById(ResourceUtils.getId(getView().getContext(),"iv_loading"));
        AnimUtils.newRotateProgressAnim(loadingIcon, 8, 1000).start();

        progressBar = getView().findViewById(ResourceUtils.getId(getView().getContext(),"seek_bar"));
        TextView tvPolicyTitle = getView().findViewById(ResourceUtils.getId(getView().getContext(),"tv_policy_title"));

        scrollView = getView().findViewById(ResourceUtils.getId(getView().getContext(),"sv_policy"));
        policyText = getView().findViewById(ResourceUtils.getId(getView().getContext(),"tv_policy"));

        disagreeButton = getView().findViewById(ResourceUtils.getId(getView().getContext(),"btn_disagree"));
        agreeButton = getView().findViewById(ResourceUtils.getId(getView().getContext(),"btn_agree"));
        loader = new PolicyPresenter2(this);
        agreeEnabled = !forcedReading;

        //设置标题
        if (type == 2){
            tvPolicyTitle.setText(getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_policy_privacy_title")));
            loader.loadPolicy(tvPolicyTitle.getContext(), "privacy");
        } else if (type == 1) {
            tvPolicyTitle.setText(getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_policy_user_title")));
            loader.loadPolicy(tvPolicyTitle.getContext(), "service");
        }



        if (forcedReading) {
            agreeButton.setAlpha(0.5f);// 置灰
            agreeEnabled = false;
        }

        // 监听滚动条变化
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView == null){
                    return;
                }
                int scrollY = scrollView.getScrollY();
                int scrollHeight = scrollView.getChildAt(0).getHeight();
                int visibleHeight = scrollView.getHeight();
                // Fraction of the scrollable range already passed. Example: scrollY 450 with a
                // 1000 px child in a 500 px view gives 450 / 500 = 0.9.
                float progress = (float) scrollY / (scrollHeight - visibleHeight);

                progressBar.setProgress(progress);

                // 检查是否滚动到底部
                if (!agreeEnabled && progress > 0.99) {
                    // Reaching the bottom (progress above 0.99, for example scrollY 500 in the
                    // case above, which gives 1.0) enables agreeing. Later scrolls skip this
                    // because agreeEnabled stays true.
                    agreeButton.setAlpha(1.0f);// 完全显示
                    agreeEnabled = true;
                }
            }
        });

        // Click handling is delegated to listener objects that receive this fragment; the agree
        // listener is also given a 2000 ms value.
        agreeButton.setOnClickListener(new DelayedClickListener(this, 2000L));
        disagreeButton.setOnClickListener(new DisagreeClickListener(this));

        progressBar.setProgressListener(new ProgressChangeListener(this));

    }

    public interface Listener {
        void onPolicyComplete();
    }
}
