/*
 * Base activity that subclasses configure through two hooks. onCreate sets the content view only
 * when getLayoutResId returns something other than -1, and then always calls initViews, so
 * subclasses can look up views after the layout is set. It also holds at most one loading dialog,
 * shown through the framework fragment manager and dropped on dismiss. A helper hides the
 * navigation bar in a way that depends on the API level.
 */
package com.soltevo.instadrum;

import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soltevo.instadrum.ui.LoadingProgressDialog;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    private LoadingProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means the subclass sets no layout here, but initViews still runs.
        if (getLayoutResId() != -1) {
            setContentView(getLayoutResId());
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        // A second request while a dialog is already showing is ignored, so dialogs never stack.
        if (dialog != null && dialog.isDialogShowing()) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        dialog = new LoadingProgressDialog();
        dialog.show(fragmentManager, "loading");
    }

    protected void dismissDialog() {
        if (dialog == null) {
            return;
        }
        dialog.dismissDialog();
        // Cleared so that the next showProgressDialog builds a fresh dialog instead of testing the
        // old one.
        dialog = null;
    }

    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // Between Honeycomb and KitKat only the hide-navigation flag is set, on the decor
            // view.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, fullscreen and sticky immersive flags are added through the window
            // attributes. Older devices get no change.
            Window _window = getWindow();
            WindowManager.LayoutParams params = _window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            _window.setAttributes(params);
        }
    }

    /**
     * 设置布局
     * @return -1 默认不设置布局，子类需重写方法进行绑定自己布局
     */
    protected int getLayoutResId (){
        return -1;
    }

    /**
     * 初始化控件
     */
    protected void initViews () {}
}
