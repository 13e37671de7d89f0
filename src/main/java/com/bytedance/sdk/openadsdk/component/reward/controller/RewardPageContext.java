/*
 * Builds and holds the shared state of a full-screen video ad page. The constructor turns the ad
 * model and settings into flags, then creates each helper with this context, so the helpers read
 * and change the same public fields. When a previous context is given, its express container and
 * express loader are attached to this one instead of being built again. The private show order,
 * reward state and end-card type are written through setters and read back when report parameters
 * are built. The timing methods add up visible time across pauses.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.activity.single.PageBehavior;
import com.bytedance.sdk.openadsdk.activity.single.SingleActivityBase;
import com.bytedance.sdk.openadsdk.activity.single.SingleActivityImpl;
import com.bytedance.sdk.openadsdk.component.reward.RewardSlotHelper;
import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;
import com.bytedance.sdk.openadsdk.component.reward.top.TopBarHelper;
import com.bytedance.sdk.openadsdk.component.reward.view.CountdownView;
import com.bytedance.sdk.openadsdk.component.reward.view.ExpressContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.NativeVideoContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.PlayableVideoContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.VideoContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.VideoView;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoPlayConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.sound.SoundHelper;
import com.bytedance.sdk.openadsdk.stats.AdShowTime;
import com.bytedance.sdk.openadsdk.utils.ForceButtonHelper;
import com.bytedance.sdk.openadsdk.utils.ShowListener;
import com.bytedance.sdk.openadsdk.utils.ViewHelper;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频/插屏视频页面上下文
 * 统一持有页面所有资源、状态和核心Handler依赖，作为数据枢纽
 */
public class RewardPageContext {

  // --- 核心基础资源 ---
  public final Context context;
  @NonNull
  public final Activity activity;
  public final PageCallback listener;
  @Nullable
  public SingleActivityBase activityBase;
  public AdModel adModel;
  /**
   * Page style: 0 counts as both video and playable style, 1 as video only, and 2 as playable
   * only; type 2 also gets the playable video container.
   */
  public final int type;
  public final WeakHandler handler;

  /**
   * One-shot page events are AtomicBooleans, so a check and a set can happen in one step even
   * across threads.
   */
  public final AtomicBoolean pageShown = new AtomicBoolean(false);
  public final AtomicBoolean videoReady = new AtomicBoolean(false);
  public final AtomicBoolean rewardSent = new AtomicBoolean(false);
  public final AtomicBoolean skipClicked = new AtomicBoolean(false);
  public final AtomicBoolean pauseCalled = new AtomicBoolean(false);
  public final AtomicBoolean barShown = new AtomicBoolean(false);
  public final AtomicBoolean replayCalled = new AtomicBoolean(false);
  public final AtomicBoolean skipCalled = new AtomicBoolean(false);
  public final AtomicBoolean closeCalled = new AtomicBoolean(false);
  public final AtomicBoolean errorCalled = new AtomicBoolean(false);
  public final AtomicBoolean finishCalled = new AtomicBoolean(false);
  public final AtomicBoolean dismissCalled = new AtomicBoolean(false);
  public final AtomicBoolean dislikeShowing = new AtomicBoolean(false);
  public final AtomicBoolean endCardShowing = new AtomicBoolean(false);
  public final AtomicBoolean videoCompleted = new AtomicBoolean(false);
  public boolean pageVisible;

  public boolean isFinished;
  public boolean hasStarted;
  public boolean isPaused;
  public boolean isMuted;
  public boolean isSkipped;
  public boolean isLoaded;
  public boolean isNotified = false;
  public int pageState = 1;
  public long lastTime = 0;

  public boolean isVideoStyle;
  public boolean hasPrev;
  public boolean isExpress;
  public boolean cacheEnabled;
  public final boolean settingEnabled;
  public boolean isCountdownEnabled;
  /**
   * True only when the slot's duration slot type is 7; it picks the adType string sent in reports.
   */
  public final boolean rewardedVideo;
  public String rewardInfo;
  public final String adType;
  public int playCount;
  public int playStatus;
  public int clickCount;
  /**
   * Used as a string key in the cache and settings lookups, so page type 3 is looked up as "3".
   */
  public final int pageType;
  public int mode;
  public boolean isReplayed;
  public boolean isDebugMode;
  public boolean isEnabled = true;
  public int retryCount = 0;
  public int errorCount = 0;

  // --- Handlers / Helpers (业务组件) ---
  @NonNull
  public final ScreenLayoutHelper screenHelper;
  public final VideoContainer videoContainer;
  public final VideoView videoView;
  @NonNull
  public final VideoController videoController;
  public final PageLoader pageLoader;
  public final FeedbackHandler feedbackHandler;
  public final ExpressContainer expressContainer;
  public final EndCardHandler endCardHandler;
  public final ProgressTracker progressTracker;
  @NonNull
  public final BarHandler barHandler;
  public final LayoutHelper layoutHelper;
  public final EndPageHelper endPageHelper;
  public final ExpressLoader expressLoader;
  public final PageBinder pageBinder;
  public SoundHelper soundHelper;

  public float ratio;
  public int orientation;
  public boolean immersive;
  public int width;
  public int height;
  public PageBehavior dialog;
  public boolean skipPadding;
  public boolean isFullScreen = false;
  public boolean isStopped = false;

  public TopBarHelper topBarHelper;
  public ViewHelper viewHelper;
  public RewardSlotHelper slotHelper;
  public RewardRenderer renderer;
  /** The page's own view: its video frame, and the template view of an express ad, are in it. */
  public final FrameLayout rootView;
  /**
   * Comes from the chosen video container, so it is always the same object as
   * videoContainer.countdown.
   */
  public final CountdownView countdownTimer;
  public final VideoPlayConfig playConfig;
  /** The page of a dynamic-link show this context serves, when it serves one. */
  public PageConfig pageInfo;

  /**
   * Same as passing a null previous context, so a new express container and a new express loader
   * are built.
   */
  public RewardPageContext(@NonNull Activity activity, WeakHandler handler, @NonNull AdModel adModel, PageCallback listener, int type) {
    this(activity, handler, adModel, listener, type, null);
  }

  /**
   * Helpers get this before rootView, countdownTimer and playConfig are assigned, so those final
   * fields are still null inside any helper's constructor.
   */
  public RewardPageContext(@NonNull Activity activity, WeakHandler handler, @NonNull AdModel adModel, PageCallback listener, int type, @Nullable RewardPageContext prev) {
    this.activity = activity;
    this.listener = listener;
    this.context = AdSdkContext.getContext();
    this.adModel = adModel;
    this.type = type;
    // A non-null prev means this page follows another one and reuses that page's express objects.
    this.hasPrev = prev != null;
    this.isVideoStyle = (type == 0 || type == 1);
    this.isPlayableStyle = (type == 0 || type == 2);
    this.handler = handler;
    this.rewardedVideo = adModel.getAdSlot().getDurationSlotType() == 7;
    this.adType = rewardedVideo ? "rewarded_video" : "fullscreen_interstitial_ad";
    this.isExpress = adModel.isExpressAd();
    this.pageType = adModel.getPageType();
    this.cacheEnabled = AdSdkContext.getConfig().isCacheEnabled(String.valueOf(pageType));
    this.settingEnabled = SettingsHolder.getInstance().isEnabled(String.valueOf(pageType));

    // 按 type 选容器：type 2 用 PlayableVideoContainer，其余看是否 express
    this.screenHelper = new ScreenLayoutHelper(this);
    // For example, type 1 with a non-express ad gets a NativeVideoContainer, and type 2 gets the
    // playable container whether or not the ad is express.
    this.videoContainer = (type == 2) ? new PlayableVideoContainer(this) : (adModel.isExpressAd() ? new VideoContainer(this) : new NativeVideoContainer(this));
    this.videoView = new VideoView(this);
    this.videoController = new VideoController(this);
    this.pageLoader = new PageLoader(adModel, adType, context, activity);
    this.feedbackHandler = new FeedbackHandler(this, adModel);
    // The shared container is attached again so that its callbacks reach this context rather than
    // the previous one.
    this.expressContainer = prev != null ? prev.expressContainer : new ExpressContainer(this);
    this.expressContainer.attach(this);
    this.endCardHandler = new EndCardHandler(this);
    this.progressTracker = new ProgressTracker(this);
    this.barHandler = new BarHandler(this);
    this.layoutHelper = new LayoutHelper(this);
    this.endPageHelper = new EndPageHelper(this);
    this.expressLoader = prev != null ? prev.expressLoader : new ExpressLoader(this);
    this.expressLoader.attach(this);
    this.pageBinder = new PageBinder(this);
    this.soundHelper = new SoundHelper(this.context);
    this.rootView = new FrameLayout(activity);
    // Read only after videoContainer has been built, because the countdown view belongs to the
    // container.
    this.countdownTimer = videoContainer.countdown;
    this.playConfig = new VideoPlayConfig(adModel.getVideoUrl(), false);

    // --- 强制按钮初始化与跟踪 ---
    setupForceButton();
  }
    /**
     * True for type 0 or 2. It is assigned in the constructor even though it is declared after it.
     */
    private final boolean isPlayableStyle;

  /**
   * Creates the force-button view helper. The button anchors to the video container's anchor view,
   * and clicks go to the bar handler. Each time the button is shown, a "show" event is sent under
   * "force_button_tracker" with this ad.
   */
  private void setupForceButton() {
    //  强制按钮逻辑
    viewHelper = ForceButtonHelper.create(this.activity, new ForceButtonHelper.Callback() {
      @Override
      public View getAnchorView() {
        return videoContainer != null ? videoContainer.getAnchorView() : null;
      }

      @Override
      public void onForceClick() {
        if (barHandler != null) {
          barHandler.onForceButtonClick();
        }
      }
    });

    viewHelper.setShowListener(new ShowListener() {
      @Override
      public void onShow() {
        //  发送强制按钮展示上报
        AdEventReporter.sendEvent("force_button_tracker", "show", adModel);
      }
    });
  }

  /**
   * -1 means no show order has been set, and an end-card type of 0 means none; setRewardState sets
   * the last three together.
   */
  private int adShowOrder = -1;
  private int rewardState = -1;
  private String rewardMessage = "";
  private int endCardType = 0;

  public int getAdShowOrder() {
    return adShowOrder;
  }

  public boolean hasEndCardType() {
    return endCardType != 0;
  }
  /**
   * A startTime of 0 means timing has not started; accumulatedTime holds the spans already closed
   * by accumulateTime.
   */
  private long startTime = 0;
  private long accumulatedTime = 0;

  /**
   * Uses elapsedRealtime, which is monotonic, so changes to the wall clock do not affect timing.
   */
  public void recordStartTime() {
    this.startTime = android.os.SystemClock.elapsedRealtime();
  }

  /**
   * Only reads the activity's allowed flag when the countdown is enabled and activityBase is a
   * SingleActivityImpl; in every other case the answer is true.
   */
  public boolean isAllowed() {
    if (isCountdownEnabled && activityBase != null && activityBase instanceof SingleActivityImpl) {
      return ((SingleActivityImpl) activityBase).allowed;
    }
    return true;
  }

  /**
   * Stores the flag and also pushes it to the bar handler, so the mute control matches the state.
   */
  public void setMuted(boolean muted) {
    this.isMuted = muted;
    barHandler.updateMuteState(muted);
  }

  public void markClicked() {
    clickCount++;
  }

  /**
   * Adds the span since startTime and then moves startTime to now, so the next call counts only
   * new time. For example, start 1000 and a call at 4000 add 3000 and leave start at 4000. An
   * unset start is set to now first, so that call adds about 0.
   */
  public void accumulateTime() {
    if (startTime <= 0) startTime = android.os.SystemClock.elapsedRealtime();
    accumulatedTime += android.os.SystemClock.elapsedRealtime() - startTime;
    startTime = android.os.SystemClock.elapsedRealtime();
  }

  // 把广告展示顺序写入 pag_json_data
  public void appendShowOrder(Map<String, Object> extraParams) {
    // A null map is left untouched and nothing is reported.
    if (extraParams == null) return;
    int showOrder = -1;
    // With the countdown enabled, the 0-based showIndex becomes 1-based, so index 0 gives order 1.
    // Otherwise the stored order is used only if it is positive.
    if (isCountdownEnabled && activityBase != null) {
      showOrder = activityBase.showIndex + 1;
    } else {
      showOrder = getAdShowOrder() > 0 ? getAdShowOrder() : -1;
    }
    // A non-positive order writes nothing, so pag_json_data is left as it was.
    if (showOrder > 0) {
      org.json.JSONObject json = new org.json.JSONObject();
      Object jsonObj = extraParams.get("pag_json_data");
      // The existing value is parsed from its string form so its keys are kept. If parsing fails,
      // the error is reported and the code goes on with an empty object, so the old keys are
      // dropped.
      if (jsonObj != null) {
        try {
          json = PangleNetworkBridge.jsonObjectInit(jsonObj.toString());
        } catch (org.json.JSONException e) {
          ErrorReporter.report(e, "", "",
                  "", 199, "");
        }
      }
      try {
        json.put("ad_show_order", showOrder);
        // Written back as a JSON string, not as a JSONObject.
        extraParams.put("pag_json_data", json.toString());
      } catch (org.json.JSONException e) {
        ErrorReporter.report(e, "", "",
                "", 205, "");
      }
    }
  }

  /**
   * Adds the closed spans to the running span and changes no state. For example, accumulated 3000,
   * start 4000 and now 6000 give 5000.
   */
  public long getElapsedTime() {
    return accumulatedTime + (android.os.SystemClock.elapsedRealtime() - startTime);
  }

  /**
   * Only ads of dynamic type 2 get dynamic_show_type and every key of the container's report JSON
   * copied into the flat map. The show order is added only when the stored order is positive, even
   * though appendShowOrder may take the number from showIndex instead.
   */
  public Map<String, Object> buildReportParams() {
    Map<String, Object> params = new HashMap<>();
    if (expressContainer != null && adModel != null && adModel.getDynamicType() == 2) {
      params.put("dynamic_show_type", expressContainer.getDynamicShowType());
      JSONObject extraJson = expressContainer.buildReportJson(null);
      if (extraJson != null) {
        Iterator<String> keys = extraJson.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          try {
            // A key that fails to read is reported and skipped, and the loop goes on with the next
            // key.
            params.put(key, extraJson.get(key));
          } catch (JSONException e) {
            ErrorReporter.report(e, "", "",
                    "", 314, "");
          }
        }
      }
    }
    if (adShowOrder > 0) {
      appendShowOrder(params);
    }
    return params;
  }

  /**
   * Uses the express view's own show-time record when one exists. Otherwise it makes a new record
   * stamped with the current wall-clock time in milliseconds and 1.0f.
   */
  public AdShowTime getAdShowTime() {
    AdShowTime showTime;
    if (adModel.isExpressAd() && expressContainer != null && expressContainer.getExpressView() != null) {
      showTime = expressContainer.getExpressView().getAdShowTime();
    } else {
      showTime = new AdShowTime();
      showTime.record(System.currentTimeMillis(), 1.0f);
    }
    return showTime;
  }

  public int getEndCardType() {
    return this.endCardType;
  }

  public int getRewardState() {
    return this.rewardState;
  }

  public void setRewardState(int state, String message, int endCardType) {
    this.rewardState = state;
    this.rewardMessage = message;
    this.endCardType = endCardType;
  }

  /**
   * A value of 0 or less stops buildReportParams from adding ad_show_order.
   */
  public void setAdShowOrder(int adShowOrder) {
    this.adShowOrder = adShowOrder;
  }

}
