/*
 * Packs many small jobs into one Runnable, with type choosing the job and target holding the
 * object it works on, so one class can be posted to handlers, threads or runOnUiThread. The jobs
 * cover one-tap login views, server delay checks, camera preview restarts, deferred resource
 * execution, wallet countdowns, an order-page polling loop, wake-lock timeouts, cancel callbacks,
 * request timeouts and session flushing. Type 2 instances also wrap an ImmersionBar for an
 * activity and offer apply, update and destroy methods for it.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.client.SessionLogger;
import app.common2.TaskCallback;
import app.dispatch.DispatchRunnable;
import app.scheduler.ResourceHolder;
import app.scheduler.ResourceWrapper;
import app.server.ServerConfigUtils;
import app.session.SessionController;
import app.session.SessionListener;
import app.stats.WakeLockHolder;
import app.tasks.CallbackHolder;
import com.google.android.gms.tasks.OnCanceledListener;
import app.tasks.ResponseHandler;
import app.trade.OrderFormatter;
import app.trade.TimeFormat;
import app.ui.dialog.ServerDelayCallback;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.WalletSecureActivity;

import com.chen.apilibrary.http.NetworkUtils;
import com.gyf.immersionbar.OSUtils;
import com.journeyapps.barcodescanner.CameraPreview;
import com.calviro.im.login.newui.ServerUrlView;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import java.io.IOException;
import java.util.ArrayList;

public final class TaskRunnable2 implements Runnable {
  /**
   * Selects the run branch; target must be of the type that branch casts to, or run throws
   * ClassCastException.
   */
  public final int type;

  /**
   * Not final, because destroyImmersion clears it; for type 2 it holds the ImmersionBar.
   */
  public Object target;

  /** The activity whose ImmersionBar the type-2 task holds. */
  private Activity activity;

  public TaskRunnable2(Object target, int type) {
    this.type = type;
    this.target = target;
  }

  /**
   * Throws NullPointerException when the bar's params are null and has no other effect.
   */
  public void checkState() {
    com.gyf.immersionbar.ImmersionBar t = (com.gyf.immersionbar.ImmersionBar) this.target;
    if (t != null) {
      t.getBarParams().getClass();
    }
  }

  /**
   * ImmersionBar.init() applies the bar settings, the EMUI 3.x navigation bar included.
   */
  public void applyImmersion() {
    com.gyf.immersionbar.ImmersionBar t = (com.gyf.immersionbar.ImmersionBar) this.target;
    if (t != null) {
      t.init();
      checkState();
    }
  }

  public void destroyImmersion() {
    com.gyf.immersionbar.ImmersionBar t = (com.gyf.immersionbar.ImmersionBar) this.target;
    if (t != null) {
      if (this.activity != null) {
        // The library's destroy removes the keyboard listener and the bar observers and restores
        // a parent bar's settings.
        com.gyf.immersionbar.ImmersionBar.destroy(this.activity, null);
      }

      // Clearing target makes later apply, update, destroy and type-2 run calls skip their bar
      // work, since each checks for null.
      this.target = null;
    }
  }

  public void updateImmersion() {
    com.gyf.immersionbar.ImmersionBar t = (com.gyf.immersionbar.ImmersionBar) this.target;
    if (t != null) {
      // Re-initialises only on the system isEMUI3_x detects, and only when the bar was set up for
      // its navigation bar; otherwise it does nothing.
      if (OSUtils.isEMUI3_x() && t.getBarParams().navigationBarWithEMUI3Enable) {
        t.init();
      }
    }
  }

  @Override
  public final void run() {
    int t = this.type;
    switch (t) {
      // PreMobileNumberListener posts this when the number prefetch fails: the stored number is
      // dropped and the phone-login text is hidden.
      case 0:
         {
          ((PreMobileNumberListener)this.target).activity.currentPhoneNumber = null;
          ((PreMobileNumberListener)this.target).activity.loginByPhoneText.setVisibility(View.GONE);
          break;
        }
      case 1:
         {
          // DispatchRunnable type 5 runs on a new thread rather than on the calling one.
          int defaultState = ServerUrlView.defaultState;
          (new Thread((Runnable) (new DispatchRunnable((ServerUrlView) this.target, 5)))).start();
          break;
        }
      case 2:
         {
          com.gyf.immersionbar.ImmersionBar bar = (com.gyf.immersionbar.ImmersionBar) this.target;
          if (bar != null) {
            Activity activity = this.activity;
            if (activity != null) {
              com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(activity);
              throw null;
            }
          }
          break;
        }
      case 3:
         {
          // The display rotated: an open preview is reopened so the camera follows it.
          CameraPreview preview = (CameraPreview) ((TaskCallback)this.target).target;
          if (!preview.isCameraClosed()) {
            preview.pause();
            preview.resume();
          }
          break;
        }
      case 4:
         {
          ResourceHolder resourceHolder = ((ResourceWrapper)this.target).holder;
          // The flag is cleared before execute, so it already reads false while execute runs.
          resourceHolder.scheduled = false;
          resourceHolder.execute();
          break;
        }
      case 5:
         {
          WalletRedPacketActivity activity = (WalletRedPacketActivity) this.target;
          int pageMode = WalletRedPacketActivity.clinitTrigger;
          activity.updateCountdown();
          // Reposting itself makes the countdown refresh every second for as long as this runnable
          // stays queued on mainHandler.
          activity.mainHandler.postDelayed((Runnable) this, 1000L);
          break;
        }
      case 6:
         {
          WalletTradeOrdersActivity activity = (WalletTradeOrdersActivity) this.target;
          Handler handler = activity.mainHandler;
          // Removing any queued copy first means each run leaves at most one copy pending, since
          // several branches below repost it.
          handler.removeCallbacks((Runnable) this);
          // The loop stops with nothing reposted while the activity is not resumed, has no order,
          // or is paused.
          if (activity.resumed && activity.order != null && !activity.paused) {
            long timeMillis = activity.getRemainingMillis();
            // Once the order is no longer payable for the current time value, the payment sheet is
            // dismissed.
            if (!OrderFormatter.isPayable(activity.order, timeMillis)) {
              activity.dismissSheet();
            }

            int orderStatus = OrderFormatter.getOrderPhase(activity.order, timeMillis);
            // A phase change re-renders the order and posts nothing further from this run.
            if (orderStatus != activity.orderStatusMethod) {
              activity.renderOrder();
            } else {
              // t becomes 1 only when no load, payment or pull-to-refresh is in progress
              t = 0;
              if (!activity.loadingMore) {
                RequestController payTask = activity.payTask;
                if ((payTask == null || !payTask.inFlight) && !activity.refreshLayout.isRefreshing()) {
                  t = 1;
                }
              }

              // Phase 3 reloads at most twice while the page is idle: once right away with
              // retryCount at 0, and again after 3000 ms have passed since that load. For example,
              // a load at 0 ms sets retryCount to 1. Runs at 500 to 2500 ms skip, and the run at
              // 3000 ms loads and sets retryCount to 2, so polling stops.
              if (orderStatus == 3) {
                long now = SystemClock.elapsedRealtime();
                if (t != 0) {
                  int retryCount = activity.retryCount;
                  if (retryCount == 0 || retryCount == 1 && now - activity.lastLoadMillis >= 3000L) {
                    activity.retryCount = retryCount + 1;
                    activity.lastLoadMillis = now;
                    activity.refreshData();
                  }
                }

                if (activity.retryCount < 2) {
                  handler.postDelayed((Runnable) this, 500L);
                }
              } else {
                TextView countdownView = activity.countdownView;
                if (countdownView != null) {
                  countdownView.setText((CharSequence) OrderFormatter.formatCountdown(activity.order, orderStatus, timeMillis));
                }

                if (orderStatus == 4 && OrderFormatter.isBuyer(activity.order) && !activity.paused) {
                  long appealAvailableAt = TimeFormat.parseIsoTime(WalletSecureActivity.stringOrEmpty(activity.order, "buyerAppealAvailableAt"));
                  // A parsed time of 0 or less counts as already available; setting paused makes
                  // the next run stop at the guard above.
                  if (appealAvailableAt <= 0L || timeMillis >= appealAvailableAt) {
                    activity.paused = true;
                    if (t != 0) {
                      activity.refreshData();
                      // The break skips the repost below, so the loop ends after this refresh.
                      break;
                    }
                  }
                }

                // Phases 1, 2, 4 and 5 keep polling every 500 ms, reloading while idle once
                // elapsedRealtime reaches lastUpdateMillis; any other phase ends the loop.
                if (orderStatus == 1 || orderStatus == 2 || orderStatus == 4 || orderStatus == 5) {
                  if (t != 0 && SystemClock.elapsedRealtime() >= activity.lastUpdateMillis) {
                    activity.refreshData();
                  }

                  handler.postDelayed((Runnable) this, 500L);
                }
              }
            }
          }
          break;
        }
      case 7:
         {
          try {
            com.calviro.im.widget.ServerUrlView view = (com.calviro.im.widget.ServerUrlView) this.target;
            int initialState = com.calviro.im.widget.ServerUrlView.INITIAL_STATE;
            // Measures the delay to the current server URL, with ServerDelayCallback receiving the
            // result for the view; any exception is only printed.
            NetworkUtils.getNetworkDelay(ServerConfigUtils.getCurrentServerUrl(), new ServerDelayCallback(view));
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        }
      case 8:
         {
          WakeLockHolder wakeLock = (WakeLockHolder) this.target;
          Object lock = wakeLock.lock;
          // The wake lock's own lock guards both the held check and the release.
          synchronized (lock) {
            if (wakeLock.isHeld()) {
              String tag = wakeLock.tag;
              Log.e("WakeLock", String.valueOf(tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
              wakeLock.forceRelease();
              // A lock that is still held after the forced release is marked, and another release
              // is scheduled rather than leaving it held.
              if (wakeLock.isHeld()) {
                wakeLock.forcedState = 1;
                wakeLock.scheduleRelease();
              }
            }
          }
          break;
        }
      case 9:
         {
          CallbackHolder holder = (CallbackHolder) this.target;
          Object lock = holder.lock;
          synchronized (lock) {
            OnCanceledListener listener = (OnCanceledListener) holder.listener;
            listener.onCanceled();
          }
          break;
        }
      case 10:
         {
          // Fails the pending request with an IOException whose message is TIMEOUT; the warning is
          // logged only when handleFailure returns true.
          if (((ResponseHandler)this.target).handleFailure(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
          }
          break;
        }
      case 11:
         {
          ((SessionController) this.target).flush();
          break;
        }
      case 12:
         {
          // Here target is a wrapper whose own target is the SessionController.
          SessionController controller = (SessionController) ((android.support.v4.media.c_2) this.target).target;
          SessionLogger logger = controller.logger;
          String message = logger.getClass().getName().concat(" disconnecting because it was signed out.");
          logger.log(message);
          break;
        }
      default:
         {
          throw null;
        }
    }
  }

  public TaskRunnable2(SessionListener listener, SessionTask task) {
    this.type = 13;
    this.target = task;
  }

  public TaskRunnable2(Activity activity) {
    this.type = 2;
    // Without an activity the bar is never created, so target stays null and every immersion
    // method and the type-2 run do nothing.
    if (activity != null && (com.gyf.immersionbar.ImmersionBar) this.target == null) {
      this.activity = activity;
      this.target = com.gyf.immersionbar.ImmersionBar.with(activity);
    }
  }
}
