/*
 * Runs the SDK's own channel: login, payment and notices are handed to FlowManager flows, and
 * their outcomes come back through mBusinessCallback, which forwards them to the SDK callback and
 * adds side effects. After login, a timer polls a single-sign-on endpoint and forces a logout when
 * the server reports result code 101. A floating view with a red dot is shown only while logged
 * in. Role uploads are deduplicated and spaced out, and each successful upload triggers a gift
 * check that may show a toast. The shared state includes mLastRole, mCurrentTotalUnreceived, the
 * floating view objects and the static SELF_DATA, and clearUser resets all of it on logout.
 */
package com.quatetra.sdk.self;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.GiftOverview;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.ui.singlesign.SingleSignDialog;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.widget.FloatingView;
import com.quatetra.sdk.self.widget.FloatingViewWmAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelfImpl extends Channel {
  /**
   * Identifier returned by getSymbol for this channel.
   */
  public static final String SYMBOL = "qyhj";
  private final SdkConfig mConfig;
  /**
   * Started from onLoggedIn and cancelled in clearUser, so polling runs only while a user is
   * logged in.
   */
  private final SingleLoginTimer mSingleLoginTimer = new SingleLoginTimer();
  /**
   * Static, so every SelfImpl instance shares the same permission flags and user info.
   */
  private static final SelfData SELF_DATA = new SelfData();
  private static final String TAG = "SelfImpl";
  /**
   * Request code matched in onRequestPermissionsResult, which then re-reads the permission flags.
   */
  public static final int CODE_REQUEST_PERMISSIONS = 628951477;
  /**
   * Copy of the last role sent. uploadRole uses it to drop repeats, and checkGiftAndToast uses it
   * for server and role ids. It is cleared after a failed upload or in clearUser, which lets the
   * same role be sent again and pauses gift checks.
   */
  private QiyuRole mLastRole;
  /**
   * Role waiting in a delayed level-up upload. Later level-ups in the same window overwrite it, so
   * only the newest role is sent.
   */
  private QiyuRole mDelayedRole;
  private static final long UPLOAD_LEVEL_UP_MIN_INTERVAL = 10 * 1000;
  /**
   * Null until the first immediate upload, so the first level-up is never delayed.
   */
  private Long mUploadTime;
  /**
   * Set in the constructor and replaced with the callback passed to init.
   */
  private ChannelCallback mSdkCallback;
  private FloatingView mFloatingView;
  /**
   * True only between loginSuccess and clearUser; onResume reads it to decide whether to re-add
   * the floating view.
   */
  private boolean mCanShowFloatingView;
  private FloatingViewWmAdapter mFloatingViewInWm;
  private RedDotControl mRedDotControl;
  /**
   * Count of unreceived gifts last seen by the gift check, used as the baseline for deciding
   * whether to toast.
   */
  private int mCurrentTotalUnreceived = 0;
  private SingleSignDialog mSingleSignDialog;

  private final BusinessCallback mBusinessCallback = new BusinessCallback() {
    @Override
    public void initSuccess() {
      mSdkCallback.initSuccess();
    }

    @Override
    public void initFailed() {
      mSdkCallback.initFailed();
    }

    @Override
    public void onLoggedIn(User user) {
      // The server wait time serves as both the first delay and the polling period; start ignores
      // this call while a timer already runs.
      mSingleLoginTimer.start(QiyuSdkImpl.instance().getInitInfo().getWaitMillis(), user);
    }

    @Override
    public void loginSuccess(Object data) {
      if (!(data instanceof User)) {
        return;
      }
      User user = (User) data;
      mSdkCallback.loginSuccess(user);
      setCanShowFloatingView(true);
      // The notice check runs after the floating view is enabled, and its failures are left to
      // RequestListener's default handling.
      CommonRequests.notice(user, new RequestListener<Result<List<Notice>>>() {
        @Override
        public void onSuccess(Result<List<Notice>> listResult) {
          List<Notice> notices = listResult.getData();
          if (notices != null) {
            // The flow starts once when any notice is unread.
            for (Notice notice : notices) {
              if (!notice.isRead()) {
                FlowManager.instance().startFlow(getActivity(), FlowManager.FLOW_NOTICE);
                break;
              }
            }
          }
        }
      });
    }

    @Override
    public void paySuccess() {
      mSdkCallback.paySuccess();
    }

    @Override
    public void payFailed(String msg) {
      mSdkCallback.payFailed(msg);
    }

    @Override
    public void payCancel() {
      mSdkCallback.payCancel();
    }

    @Override
    public void logout() {
      // clearUser runs before the SDK is told, so the floating view, timer and role state are
      // already reset when the host reacts.
      clearUser();
      mSdkCallback.logout();
    }

    @Override
    public void exit() {
      mSdkCallback.exit();

      // 杀死进程
      android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onFloatingViewContentClosed() {
      // Refreshes the gift baseline without toasting, so a later upload toasts only for gifts
      // added after this point.
      checkGiftAndToast(false, false);
      if (mRedDotControl != null) {
        mRedDotControl.checkUnreadStrategies(QiyuSdkImpl.instance().getUser());
      }
    }
  };

  /**
   * The callback may be replaced in init.
   */
  public SelfImpl(SdkConfig config, ChannelCallback callback) {
    mConfig = config;
    mSdkCallback = callback;
  }

  @Override
  public void init(final Activity activity, ChannelCallback callback) {
    super.init(activity, callback);
    mSdkCallback = callback;
    // Reads permission state at init; onRequestPermissionsResult refreshes it after a permission
    // dialog.
    setPermissionGrantState(activity);
    FlowManager.instance().startFlow(activity, FlowManager.FLOW_INIT);
  }

  @Override
  public void login(final Activity activity) {
    super.login(activity);
    if (!QiyuPrefs.isPolicyAccepted(activity)) {
      // The exception is only passed to the log so that it carries a stack trace; login returns
      // without starting a flow.
      Log.e(TAG, "用户协议未接受，无法登录", new IllegalStateException());
      return;
    }
    // While the single-sign dialog is showing, the login flow is deferred until that dialog is
    // dismissed.
    if (mSingleSignDialog != null && mSingleSignDialog.isShowing()) {
      mSingleSignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          FlowManager.instance().startFlow(activity, FlowManager.FLOW_LOGIN);
        }
      });
    } else {
      FlowManager.instance().startFlow(activity, FlowManager.FLOW_LOGIN);
    }
  }

  @Override
  public void uploadRole(final Activity activity, final QiyuRole qiyuRole) {
    super.uploadRole(activity, qiyuRole);
    // Drops an upload identical to the last one sent; mLastRole is its own object, updated through
    // set.
    if (qiyuRole.equals(mLastRole)) {
      Log.d(TAG, "uploadRole: 角色信息无变化");
      return;
    }
    Log.d(TAG, "uploadRole: type=" + qiyuRole.getUploadTypeString());
    if (mLastRole == null) {
      mLastRole = new QiyuRole();
    }
    // Updated before a delayed upload too, so a repeat of the same role during the wait is
    // dropped.
    mLastRole.set(qiyuRole);
    final long now = System.currentTimeMillis();
    // 升级类型的上传在最小间隔内需要延迟
    boolean delayed = qiyuRole.getUploadType() == QiyuRole.TYPE_LEVEL_UP && mUploadTime != null
        && (now - mUploadTime <= UPLOAD_LEVEL_UP_MIN_INTERVAL);
    if (delayed) {
      // Only the first role in a window schedules the runnable; later ones just replace
      // mDelayedRole.
      if (mDelayedRole == null) {
        long delay = UPLOAD_LEVEL_UP_MIN_INTERVAL - (now - mUploadTime);
        // Moves the upload time to when the scheduled upload fires, keeping at least 10 s between
        // uploads.
        mUploadTime += UPLOAD_LEVEL_UP_MIN_INTERVAL;
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Reads the field when it runs, so it sends the newest role stored during the wait;
            // runs on the UI thread through the decor view.
            realUploadRole(mDelayedRole);
            mDelayedRole = null;
          }
        }, delay);
        Log.d(TAG, "uploadRole: 延迟" + (int) (delay / 1000) + "秒");
      }
      mDelayedRole = qiyuRole;
    } else {
      //不延迟
      //上次上传时间
      mUploadTime = now;
      realUploadRole(qiyuRole);
    }
  }

  /**
   * Builds the signed role-submit parameters and expects a logged-in user, whose fields are read
   * directly.
   */
  private Map<String, String> createRoleMap(QiyuRole role) {
    User user = QiyuSdkImpl.instance().getUser();

    Map<String, String> roleMap = new HashMap<>();
    roleMap.put("cp_server_id", role.getServerId());
    roleMap.put("cp_server_name", role.getServerName());
    roleMap.put("cp_role_id", role.getRoleId());
    roleMap.put("cp_role_name", role.getRoleName());
    roleMap.put("cp_role_level", role.getRoleLevel());
    roleMap.put("cp_role_balance", role.getRoleBalance());
    roleMap.put("cp_role_vip", role.getRoleVip());
    roleMap.put("cp_role_party", role.getRoleParty());
    roleMap.put("reincarnation", role.getReincarnation());
    roleMap.put("fighting_capacity", role.getFightingCapacity());
    roleMap.put("profession", role.getProfession());
    roleMap.put("sex", role.getSex());
    roleMap.put("user_id_mini", String.valueOf(user.getUserMiniId()));
    roleMap.put("token", String.valueOf(user.getToken()));
    roleMap.put("app_id", QiyuSdkImpl.instance().getConfig().getAppId());
    // Unix time in seconds.
    roleMap.put("submit_time", String.valueOf(System.currentTimeMillis() / 1000));
    // The signature covers only the fields added so far; the common parameters are added after
    // signing, so they are not part of it.
    roleMap.put("qyhj_sign", ParamsUtils.genQyhjSignByValues(roleMap,
        QiyuSdkImpl.instance().getConfig().getServerKey()));
    ParamsUtils.addCommonParams(roleMap);
    return roleMap;
  }

  private void realUploadRole(final QiyuRole role) {
    Map<String, String> params = createRoleMap(role);
    MyVolley.newGsonRequest(Result.class, Void.class)
        .method(Request.Method.POST)
        .url("https://game-sdk.example/v1/game/game_user_role/roleSubmit")
        .params(params)
        .setListener(new RequestListener<Result<Void>>() {
          @Override
          public void onSuccess(Result<Void> result) {
            super.onSuccess(result);
            // Only code 200 counts as success; any other code is handled like a network failure.
            if (Integer.valueOf(200).equals(result.getCode())) {
              Log.d(TAG, "上传角色成功");
              Activity activity = getActivity();
              if (activity != null) {
                // The gift check runs 3 s after a successful upload; an enter-game upload resets
                // the baseline, so any unreceived gift causes a toast.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    checkGiftAndToast(true, role.getUploadType() == QiyuRole.TYPE_ENTER_GAME);
                  }
                }, 3000);
              }
            } else {
              Log.e(TAG, "上传角色失败：" + result.getMsg());
              mLastRole = null;
            }
          }

          @Override
          public void onFailed(VolleyError e) {
            super.onFailed(e);
            Log.e(TAG, "上传角色失败：" + e.getMessage());
            mLastRole = null;
          }
        })
        .request();
  }

  /**
   * Asks the server for the current role's unreceived-gift count. It skips when another channel is
   * enabled or when there is no role or user. It toasts only when the count rose above the
   * baseline: a baseline of 2 and a server count of 3 gives a toast, and the baseline becomes 3.
   */
  private void checkGiftAndToast(final boolean canToast, boolean resetCount) {
    if (QiyuSdkImpl.instance().hasEnabledChannel()) {
      return;
    }
    final User user = QiyuSdkImpl.instance().getUser();
    if (mLastRole == null || user == null) {
      return;
    }
    if (resetCount) {
      mCurrentTotalUnreceived = 0;
    }
    Map<String, String> params = new HashMap<>();
    params.put("cp_server_id", mLastRole.getServerId());
    params.put("cp_role_id", mLastRole.getRoleId());
    params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
    params.put("token", String.valueOf(user.getToken()));
    ParamsUtils.addCommonParams(params);
    MyVolley.newGsonRequest(Result.class, GiftOverview.class)
        .method(Request.Method.POST)
        .url("https://game-sdk.example/v1/game/game_gift/giftInit")
        .params(params)
        .setListener(new RequestListener<Result<GiftOverview>>() {
          @Override
          public void onSuccess(Result<GiftOverview> giftOverviewResult) {
            super.onSuccess(giftOverviewResult);
            if (Integer.valueOf(200).equals(giftOverviewResult.getCode())) {
              GiftOverview data = giftOverviewResult.getData();
              Activity activity = getActivity();
              if (canToast && (data.getTotalUnreceivedCount() > mCurrentTotalUnreceived)
                  && activity != null) {
                Toast.makeText(
                    activity,
                    ResourceUtils.getString(activity, "qy2_toast_gift_not_received"), Toast.LENGTH_SHORT)
                    .show();
              }
              Log.d(TAG, "检查礼包成功: " + mCurrentTotalUnreceived + " -> " + data.getTotalUnreceivedCount());
              // The baseline follows the server even when it drops, so a later rise is still
              // noticed.
              mCurrentTotalUnreceived = data.getTotalUnreceivedCount();
            } else {
              Log.e(TAG, "检查礼包失败: " + giftOverviewResult.getMsg());
            }
          }

          @Override
          public void onFailed(VolleyError error) {
            super.onFailed(error);
            Log.d(TAG, "检查礼包失败: " + error.getMessage());
          }
        })
        .request();
  }

  @Override
  public void pay(final Activity activity, QiyuOrder order) {
    super.pay(activity, order);
    Map<String, String> params = ParamsUtils.genPayParams(
        QiyuSdkImpl.instance().getConfig(),
        QiyuSdkImpl.instance().getUser(),
        order);
    MyVolley.newGsonRequest(Result.class, OrderInfo.class)
        .method(Request.Method.POST)
        .url("https://pay-sdk.example/v1/order/game_recharge_info/gameCreateOrder")
        .params(params)
        .setListener(new RequestListener<Result<OrderInfo>>() {
          @Override
          public void onSuccess(Result<OrderInfo> result) {
            OrderInfo orderInfo = result.getData();
            if (orderInfo == null) {
              mSdkCallback.payFailed(result.getMsg());
              return;
            }
            FlowManager.instance().startFlowForPay(activity, orderInfo);
          }

          @Override
          public void onFailed(VolleyError error) {
            mSdkCallback.payFailed("");
          }
        })
        .request();
  }

  @Override
  public void logout() {
    // Clears the stored login token, then the in-memory login state. This path does not call
    // mSdkCallback.logout.
    super.logout();
    Activity activity = getActivity();
    if (activity != null) {
      QiyuPrefs.setLoggedInToken(activity, null);
    }
    clearUser();
  }

  @Override
  public void onBackPressed(final Activity activity) {
    super.onBackPressed(activity);
    // On confirm, the activity finishes and the process exits; cancel only closes the dialog.
    new AlertDialog.Builder(activity).setTitle("提示").setMessage("您确定要退出游戏吗？").
        setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            activity.finish();
            System.exit(0);
          }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    }).show();
  }

  @Override
  public void onResume(Activity activity) {
    // 开始轮询红点
    // 添加悬浮窗

    super.onResume(activity);
    // Re-attaches the floating view to the resumed activity only while logged in.
    if (mCanShowFloatingView) {
      addFloatingView();
    }
  }

  @Override
  public void onPause(Activity activity) {
    // 停止轮询红点
    // 移除悬浮窗
    super.onPause(activity);
    // Detaches the view and stops red-dot polling on every pause, logged in or not.
    removeFloatingView();
  }

  @Override
  public void onRequestPermissionsResult(Activity activity, int requestCode,
                                         String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    if (requestCode == CODE_REQUEST_PERMISSIONS) {
      setPermissionGrantState(activity);
    }
  }

  /**
   * Saves the storage and phone-state grants into the shared SelfData.
   */
  private void setPermissionGrantState(Activity activity) {
    getSelfData().setStoragePmGranted(
        PermissionUtils.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    getSelfData().setPhonePmGranted(
        PermissionUtils.isGranted(activity, Manifest.permission.READ_PHONE_STATE));
  }

  /**
   * Resets all login-bound state: hides the view, clears user info, stops single-sign polling,
   * forgets the role and zeroes the gift baseline.
   */
  private void clearUser() {
    // 隐藏悬浮窗
    setCanShowFloatingView(false);
    SELF_DATA.setUserInfo(null);
    mSingleLoginTimer.cancel();
    mLastRole = null;
    mCurrentTotalUnreceived = 0;
  }

  private void setCanShowFloatingView(boolean canShowFloatingView) {
    mCanShowFloatingView = canShowFloatingView;
    if (mCanShowFloatingView) {
      addFloatingView();
    } else {
      removeFloatingView();
    }
  }

  /**
   * The cast chain requires the decor view's first child to hold a ViewGroup at index 1; the
   * floating view is attached there in non-window-manager mode.
   */
  private ViewGroup getContentView(Activity activity) {
    return (ViewGroup) ((ViewGroup) ((ViewGroup)
        activity.getWindow().getDecorView()).getChildAt(0)).getChildAt(1);
  }

  /**
   * Creates the floating view once and reuses it across activities. The first layout pass places
   * it at the left edge and half height in portrait, or at the top edge and half width in
   * landscape; for example, a 1080x1920 portrait screen gives (0, 960).
   */
  private void addFloatingView() {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (mFloatingView == null) {
      mFloatingView = new FloatingView(activity);
      mFloatingView.setOnClickListener(new OnFilteredClickListener() {
        @Override
        public void onFilteredClick(View v) {
          FlowManager.instance().startFlow(getActivity(), FlowManager.FLOW_FLOATING_VIEW_CONTENT);
        }
      });
      // Kept invisible until the posted runnable runs after layout, when the decor view size is
      // known and the position can be set.
      mFloatingView.setVisibility(View.INVISIBLE);
      mFloatingView.post(new Runnable() {
        @Override
        public void run() {
          mFloatingView.setVisibility(View.VISIBLE);
          int orientation = activity.getResources().getConfiguration().orientation;
          boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
          int screenW = activity.getWindow().getDecorView().getWidth();
          int screenH = activity.getWindow().getDecorView().getHeight();
          int x = portrait ? 0 : screenW / 2;
          int y = portrait ? screenH / 2 : 0;
          mFloatingView.getViewPropertyListener().setPosition(x, y);
        }
      });
      mRedDotControl = new RedDotControl(mFloatingView);

    }
    // The window-manager adapter is created once and wraps the same floating view.
    if (mFloatingViewInWm == null && mConfig.isUseWindowManagerFloatingView()) {
      mFloatingViewInWm = new FloatingViewWmAdapter(activity, mFloatingView);
    }

    Log.d(TAG, "addFloatingView: " + activity);
    if (mConfig.isUseWindowManagerFloatingView()) {
      mFloatingViewInWm.addView(activity);
    } else {
      // A view can have only one parent, so it is detached from the previous activity's layout
      // before being added again.
      ViewGroup parent = (ViewGroup) mFloatingView.getParent();
      if (parent != null) {
        parent.removeView(mFloatingView);
      }
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      mFloatingView.setLayoutParams(params);
      getContentView(activity).addView(mFloatingView);
    }
    // The red dot starts hidden each time, and RedDotControl restarts for the current user.
    mFloatingView.setRedDotVisible(false);
    mRedDotControl.start(QiyuSdkImpl.instance().getUser(), SELF_DATA.getUserInfo());
  }

  private void removeFloatingView() {
    Activity activity = getActivity();
    if (activity == null || mFloatingView == null) {
      return;
    }
    Log.d(TAG, "removeFloatingView: " + activity);
    if (mConfig.isUseWindowManagerFloatingView()) {
      // The adapter exists here, because addFloatingView creates it together with mFloatingView
      // under the same final config flag.
      mFloatingViewInWm.removeView();
    } else {
      ViewGroup parent = (ViewGroup) mFloatingView.getParent();
      if (parent != null) {
        parent.removeView(mFloatingView);
      }
    }
    // Stops red-dot polling so that it runs only while the view is attached.
    mRedDotControl.stop();
  }

  public RedDotControl getRedDotControl() {
    return mRedDotControl;
  }

  public SelfData getSelfData() {
    return SELF_DATA;
  }

  public BusinessCallback getBusinessCallback() {
    return mBusinessCallback;
  }

  public QiyuRole getLastRole() {
    return mLastRole;
  }

  @Override
  public String getSplashLayout() {
    return "qy2_layout_splash";
  }

  @Override
  public String getSymbol() {
    return SYMBOL;
  }

  /**
   * Adds two events to ChannelCallback: a login that starts single-sign polling, and the closing
   * of the floating view's content.
   */
  interface BusinessCallback extends ChannelCallback {
    void onLoggedIn(User user);

    void onFloatingViewContentClosed();
  }

  /**
   * Polls on java.util.Timer's background thread; each tick sends one request with the user
   * captured at start.
   */
  private class SingleLoginTimer {
    private Timer mTimer;
    private final RequestListener<Result<Void>> mRequestListener
        = new RequestListener<Result<Void>>() {
      @Override
      public void onSuccess(Result<Void> voidResult) {
        int code = voidResult.getCode();
        // Only result code 101 forces a logout; any other code leaves the session alone.
        if (code != 101) {
          return;
        }
        // Order: all flows are closed, the stored token is cleared, the dialog is shown, then the
        // logout callback clears state and cancels this timer, and logout runs its own cleanup.
        FlowManager.instance().dismissAll();
        Activity activity = getActivity();
        if (activity != null) {
          QiyuPrefs.setLoggedInToken(activity, null);
          // Made again for a new activity, so it is never shown on a destroyed one's window.
          if (mSingleSignDialog == null || mSingleSignDialog.getOwnerActivity() != activity) {
            mSingleSignDialog = new SingleSignDialog(activity);
            mSingleSignDialog.setOwnerActivity(activity);
          }
          mSingleSignDialog.show();
        }
        mBusinessCallback.logout();
        logout();
      }
    };

    public void start(long delay, final User user) {
      // Repeat calls are ignored until cancel, so the delay and user from the first call stay in
      // effect.
      if (mTimer != null) {
        return;
      }
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          Map<String, String> params = new HashMap<>();
          params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
          params.put("token", user.getToken());
          ParamsUtils.addCommonParams(params);
          MyVolley.newGsonRequest(Result.class, Void.class)
              .method(Request.Method.POST)
              .url("https://user-sdk.example/v1/user/user/singleSignOn")
              .params(params)
              .setListener(mRequestListener)
              .request();
        }
      };
      mTimer = new Timer();
      // The first check runs after delay milliseconds, then one runs every delay milliseconds.
      mTimer.scheduleAtFixedRate(timerTask, delay, delay);
    }

    public void cancel() {
      if (mTimer != null) {
        // A cancelled Timer cannot be reused, so the field is cleared and the next start creates a
        // new one.
        mTimer.cancel();
        mTimer = null;
      }
    }
  }
}
