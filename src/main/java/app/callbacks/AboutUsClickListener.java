/*
 * Routes the about screen's clicks to one of five actions, chosen by the kind given at
 * construction. The actions close the screen, check for a newer app version, or open one of three
 * fixed web pages through the activity's openLink. One instance is made per control, each with its
 * own kind.
 */
package app.callbacks;

import android.view.View;

import com.chen.apilibrary.http.HttpClient;
import com.calviro.im.login.newui.NewAboutUsActivity;

import app.connection.TaskDispatcher;
import app.update.UpdateTask;
import app.update.AppConfig;

public final class AboutUsClickListener implements View.OnClickListener {
    public final NewAboutUsActivity activity;
    public final int kind;

    public AboutUsClickListener(NewAboutUsActivity screen, int action) {
        this.kind = action;
        this.activity = screen;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 closes, 1 checks for updates, and 2 and 3 open the home and terms pages. Every
        // other value falls to the default, which opens the privacy page.
        switch (this.kind) {
            case 0:
                int dropUnknownGroup = NewAboutUsActivity.DEFAULT_CODE;
                NewAboutUsActivity that = this.activity;
                that.finish();
                break;
            case 1:
                NewAboutUsActivity that1 = this.activity;
                TaskDispatcher helper = that1.helper;
                UpdateTask updateTask = new UpdateTask(helper, 1);
                int value = AppConfig.value;
                // The version request is sent with code 1. Its answer goes to a TaskDispatcher
                // built from the activity, an UpdateTask wrapping the activity's helper, and code
                // 13.
                HttpClient.getLastVersionQuietly(new TaskDispatcher((Object) that1, (Object) updateTask, 13), 1);
                break;
            case 2:
                int dropUnknownGroup2 = NewAboutUsActivity.DEFAULT_CODE;
                NewAboutUsActivity that2 = this.activity;
                String homeUrl = "https://app.example/";
                that2.openLink(homeUrl);
                break;
            case 3:
                int dropUnknownGroup3 = NewAboutUsActivity.DEFAULT_CODE;
                NewAboutUsActivity that3 = this.activity;
                String termsUrl = "https://app.example/terms-of-service";
                that3.openLink(termsUrl);
                break;
            default:
                int dropUnknownGroup4 = NewAboutUsActivity.DEFAULT_CODE;
                NewAboutUsActivity that4 = this.activity;
                String privacyUrl = "https://app.example/privacy-policy";
                that4.openLink(privacyUrl);
                break;
        }
    }
}
