/*
 * Shows one of two policy texts in a dialog. The integer given to newInstance picks the title and
 * the policy type that a PolicyPresenter loads. A spinning loading image runs until the presenter
 * calls back showPolicy, which hides the spinner and renders the text as Markdown into the content
 * view. Closing, whether by the title bar back icon or the back key, is passed to the host through
 * Listener.onClose.
 */
package com.quatetra.sdk.self.ui.policysimple;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.ui.policy.PolicyContract;
import com.quatetra.sdk.self.ui.policy.PolicyPresenter;

import io.noties.markwon.Markwon;

public class PolicySimpleDialogFragment extends BaseDialogFragment implements PolicyContract.View {

    public static final int TYPE_USER = 1;
    public static final int TYPE_PRIVACY = 2;

    private static final String ARG_TYPE = "type";

    private TextView mTvContent;
    private ImageView mIvLoading;

    public interface Listener {
        void onClose();
    }
    private Listener mListener;

    /**
     * The type is kept in the arguments bundle rather than in a field, so onViewCreated can still
     * read it back after the system recreates the fragment.
     */
    public static PolicySimpleDialogFragment newInstance(int type) {
        PolicySimpleDialogFragment fragment = new PolicySimpleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);
        int type = getArguments().getInt(ARG_TYPE);

        ViewGroup layoutTitle = findViewById("layout_title");
        ImageView ivBack = findViewById(layoutTitle, "iv_back");
        TextView tvTitle = findViewById(layoutTitle, "tv_title");
        mTvContent = findViewById("tv_content");
        mIvLoading = findViewById("iv_loading");

        // View.setElevation takes pixels, so this shadow is six pixels whatever the screen
        // density.
        layoutTitle.setElevation(6);

        AnimUtils.newRotateProgressAnim(mIvLoading, 8, 1000).start();

        PolicyPresenter presenter = new PolicyPresenter(this);
        // Any type other than the two constants sets no title and starts no load, so the spinner
        // keeps running and showPolicy is never reached.
        if (type == TYPE_PRIVACY) {
            tvTitle.setText(getString("qy2_policy_privacy_title"));
            presenter.loadPolicy(tvTitle.getContext(), PolicyPresenter.TYPE_PRIVACY);
        } else if (type == TYPE_USER) {
            tvTitle.setText(getString("qy2_policy_user_title"));
            presenter.loadPolicy(tvTitle.getContext(), PolicyPresenter.TYPE_USER);
        }

        ivBack.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View view) {
                mListener.onClose();
            }
        });
    }

    @Override
    public void showPolicy(String content) {
        mIvLoading.setVisibility(View.GONE);
        // A new Markwon instance is built on every call, from the content view's context.
        Markwon markwon = Markwon.create(mTvContent.getContext());
        markwon.setMarkdown(mTvContent, content);
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        mListener.onClose();
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_policy_simple";
    }
}
