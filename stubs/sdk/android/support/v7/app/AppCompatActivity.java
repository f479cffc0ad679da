// Stand-in for the Android Support Library's android.support.v7.app.AppCompatActivity, which the
// served JiaoZi player 6.2.12 (cn.jzvd) still names (the app's activities are AndroidX ones, so
// JZUtils falls back to the plain Activity for orientation and window calls).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return null;
    }
}
