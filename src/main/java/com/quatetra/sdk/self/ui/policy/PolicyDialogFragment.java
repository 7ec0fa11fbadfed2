/*
 * Shows the user or privacy agreement as Markdown and reports acceptance through
 * Listener.onPolicyAgreed. onViewCreated finds the views and then asks a PolicyPresenter to load
 * the text, which comes back through showPolicy. With forced reading, the agree button starts
 * locked and unlocks when the text is scrolled past 99% or fits without scrolling; a locked click
 * shows a toast instead. The seek bar and the scroll view drive each other. Declining opens a
 * PolicyDisagreedDialog while this dialog stays open.
 */
package com.quatetra.sdk.self.ui.policy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.widget.SeekBar;

import io.noties.markwon.Markwon;

/**
 * 协议对话框。显示用户须知或隐私条款。
 */
public class PolicyDialogFragment extends BaseDialogFragment implements PolicyContract.View {
    /**
     * Argument values for newInstance; onViewCreated maps them to the presenter's "service" and
     * "privacy" request types.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_PRIVACY = 2;

    private static final String ARG_TYPE = "type";
    private static final String ARG_FORCED_READING = "forced_reading";

    private ImageView mIvLoading;
    private TextView mTvPolicy;
    private SeekBar mSeekBar;
    private Button mBtnDisagree;
    private Button mBtnAgree;
    private ScrollView mSvPolicy;

    private PolicyContract.Presenter mPresenter;
    private Listener mListener;

    private boolean mIsDisagreed;
    /* 是否可以点击“同意”按钮 */
    private boolean mAgreeClickable;

    public static PolicyDialogFragment newInstance(int type, boolean forcedReading) {
        PolicyDialogFragment fragment = new PolicyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_FORCED_READING, forcedReading);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_policy";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);

        // A type other than TYPE_USER or TYPE_PRIVACY sets no title and loads nothing, which
        // leaves the loading animation running.
        int type = getArguments().getInt(ARG_TYPE);
        boolean isForcedReading = getArguments().getBoolean(ARG_FORCED_READING);

        mIvLoading = findViewById("iv_loading");
        AnimUtils.newRotateProgressAnim(mIvLoading, 8, 1000).start();

        mSeekBar = findViewById("seek_bar");
        TextView tvTitle = findViewById("tv_policy_title");
        mSvPolicy = findViewById("sv_policy");
        mTvPolicy = findViewById("tv_policy");
        mBtnDisagree = findViewById("btn_disagree");
        mBtnAgree = findViewById("btn_agree");

        // Views must be looked up before this point, because the presenter may call showPolicy
        // synchronously from an asset before loadPolicy returns.
        mPresenter = new PolicyPresenter(this);
        mAgreeClickable = !isForcedReading;
        if (type == TYPE_PRIVACY) {
            tvTitle.setText(getString("qy2_policy_privacy_title"));
            mPresenter.loadPolicy(tvTitle.getContext(), PolicyPresenter.TYPE_PRIVACY);
        } else if (type == TYPE_USER) {
            tvTitle.setText(getString("qy2_policy_user_title"));
            mPresenter.loadPolicy(tvTitle.getContext(), PolicyPresenter.TYPE_USER);
        }

        // This runs after loadPolicy but cannot undo an unlock by showPolicy, because that check
        // is posted and runs later.
        if (isForcedReading) {
            setAgreeClickable(false);
        }

        // 更新拖动条进度
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mSvPolicy == null) {
                    return;
                }
                // Example: content 3000 px tall in a 1000 px viewport gives a range of 2000, and
                // scrollY 1990 gives 0.995, which is above 0.99, so agree unlocks. This listener
                // only ever unlocks, so scrolling back up keeps agree open.
                int height = mSvPolicy.getChildAt(0).getHeight() - mSvPolicy.getHeight();
                float percent = (float) mSvPolicy.getScrollY() / height;
                mSeekBar.setProgress(percent);

                if (!mAgreeClickable && percent > 0.99) {
                    setAgreeClickable(true);
                }
            }
        });

        initListener();
    }

    private void initListener() {
        // The button stays enabled while locked so that clicks still reach this listener, which
        // can then explain why nothing happened.
        mBtnAgree.setOnClickListener(new OnFilteredClickListener(2000L) {
            @Override
            public void onFilteredClick(View v) {
                if (!mAgreeClickable) {
                    Toast.makeText(v.getContext(), "请认真并仔细阅读用户服务协议与隐私政策全部内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                mListener.onPolicyAgreed();
            }
        });
        mBtnDisagree.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mIsDisagreed = true;
                new PolicyDisagreedDialog(v.getContext()).show();
            }
        });
        // Dragging the bar scrolls mSvPolicy, which fires the scroll listener set in
        // onViewCreated, so dragging to the end can also unlock agree.
        mSeekBar.setProgressListener(new SeekBar.ProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                // 滚动 mSvPolicy 到对应位置: progress is a share of the scrollable range, as in
                // the scroll listener above.
                mSvPolicy.scrollTo(0, (int) ((mSvPolicy.getChildAt(0).getHeight() - mSvPolicy.getHeight()) * progress));
                mSvPolicy.fling(0);
            }
        });
    }

    @Override
    public void showPolicy(String content) {
        // The loading icon is hidden and the seek bar shown only once text arrives, whether that
        // text is from an asset, from the server or is the failure message.
        mIvLoading.setVisibility(View.GONE);
        Markwon.create(mTvPolicy.getContext()).setMarkdown(mTvPolicy, content);
        mSeekBar.setVisibility(View.VISIBLE);

        // 如果没有滚动条出现，直接开放“同意”按钮
        mTvPolicy.post(new Runnable() {
            @Override
            public void run() {
                if (mTvPolicy.getHeight() < mSvPolicy.getHeight()) {
                    setAgreeClickable(true);
                }
            }
        });
    }

    private void setAgreeClickable(boolean isClickable) {
        // The locked state is shown only as half opacity; the click handler checks
        // mAgreeClickable, not the alpha.
        mBtnAgree.setAlpha(isClickable ? 1.0f : 0.5f);
        mAgreeClickable = isClickable;
    }

    public interface Listener {
        /**
         * 用户同意协议。
         */
        void onPolicyAgreed();
    }
}
