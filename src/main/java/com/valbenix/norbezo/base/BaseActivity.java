package com.valbenix.norbezo.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import chat.service.ActivityNavigator;

/**
 * Base of every screen: keeps the navigator's activity stack, the content root and the title bar.
 */
public class BaseActivity extends Activity {
    public ViewGroup contentView;
    public NavigationBar navigationBar;
    public String className = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNavigator.activityStack.push(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentView = findViewById(android.R.id.content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityNavigator.activityStack.remove(this);
    }

    /**
     * Colours the status bar with a colour resource.
     */
    public void setThemeColor(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }
}
