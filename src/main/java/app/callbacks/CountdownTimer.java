/*
 * Drives a countdown shown in whole seconds for three kinds of owner, chosen by variant: the two
 * server URL list screens (0 and 1) and a CountdownTextView (any other value). On finish, the
 * screens clear their text, restyle their refresh control from the manual-fetch setting and drop
 * their countingDown flag. The text view instead cancels its own timer, becomes enabled again and
 * shows its normal text.
 */
package app.callbacks;

import android.os.CountDownTimer;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.server.ServerConfigUtils;
import com.chen.apilibrary.widget.CountdownTextView;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.login.serverurl.ServerUrlListActivity;

public final class CountdownTimer extends CountDownTimer {
  public final int variant;

  public final KeyEvent.Callback target;

  /**
   * Always uses variant 2, so the view gets the default branch, with a tick interval the caller
   * chooses.
   */
  public CountdownTimer(CountdownTextView view, long millisInFuture, long countdownInterval) {
    super(millisInFuture, countdownInterval);
    this.variant = 2;
    this.target = (KeyEvent.Callback) view;
  }

  /**
   * Ticks once per second. The variant must match the activity's class: 0 for
   * ServerUrlListActivityNew and 1 for ServerUrlListActivity.
   */
  public CountdownTimer(AppCompatActivity activity, long millisInFuture, int variant) {
    super(millisInFuture, 1000L);
    this.variant = variant;
    this.target = (KeyEvent.Callback) activity;
  }

  @Override
  public final void onFinish() {
    switch (this.variant) {
      case 0:
         {
          ServerUrlListActivityNew.countdownEndTime = 0L;
          ServerUrlListActivityNew activity = (ServerUrlListActivityNew) target;
          activity.countdownText.setText("");
          activity.updateRefreshStyle(ServerConfigUtils.isGetUrlListByManual());
          activity.countingDown = false;
          break;
        }
      case 1:
         {
          ServerUrlListActivity.countdownSeconds = 0;
          ServerUrlListActivity activity = (ServerUrlListActivity) target;
          activity.countdownText.setText("");
          activity.updateRefreshStyle(ServerConfigUtils.isGetUrlListByManual());
          activity.countingDown = false;
          break;
        }
      default:
         {
          CountdownTextView view = (CountdownTextView) target;
          CountDownTimer timer = view.timer;
          if (timer != null) {
            timer.cancel();
          }
          view.counting = false;
          view.setEnabled(true);
          view.setText(view.normalText);
          break;
        }
    }
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    // Integer division truncates, so 4999 ms left shows as 4S in the screen variants.
    long remainingSeconds = millisUntilFinished / 1000;
    switch (this.variant) {
      case 0:
         {
          ServerUrlListActivityNew activity = (ServerUrlListActivityNew) target;
          activity.countdownText.setText(remainingSeconds + "S");
          break;
        }
      case 1:
         {
          ServerUrlListActivity activity = (ServerUrlListActivity) target;
          activity.countdownText.setText(remainingSeconds + "S");
          // Kept in a static field so the seconds left can be read outside this timer instance;
          // onFinish resets it to 0.
          ServerUrlListActivity.countdownSeconds = (int) remainingSeconds;
          break;
        }
      default:
         {
          CountdownTextView view = (CountdownTextView) target;
          view.setText(String.format(view.tickFormat, remainingSeconds));
          break;
        }
    }
  }
}
