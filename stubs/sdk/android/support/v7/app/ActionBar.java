// Stand-in for the Android Support Library's android.support.v7.app.ActionBar, named by the served
// JiaoZi player 6.2.12 (cn.jzvd) when it hides or shows the action bar around full screen.
package android.support.v7.app;

public abstract class ActionBar {

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void show();

    public abstract void hide();
}
