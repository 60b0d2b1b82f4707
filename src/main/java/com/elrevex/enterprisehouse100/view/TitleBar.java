/*
 * Looks up the views of the toolbar included in an activity's layout and exposes them as public
 * fields. The setTitle overloads set the title, icons, texts and click listeners on them. The
 * constructor must run after the activity's content view is set, because every view comes from
 * findViewById. The richer overloads first apply the two-argument form, then show either the right
 * icon or the right text.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * Binds the toolbar include (layout_toolbar) of a screen: title, left icon, right icon or text.
 */
public class TitleBar {
    public View toolbarLayout;
    public ImageView leftIcon;
    public TextView titleText;
    public View rightLayout;
    public ImageView rightIcon;
    public TextView rightText;

    public TitleBar(Activity activity) {
        this(activity, true);
    }

    public TitleBar(Activity activity, boolean showBack) {
        toolbarLayout = activity.findViewById(R.id.toolbar_contain);
        leftIcon = activity.findViewById(R.id.toolbar_iv_left);
        titleText = activity.findViewById(R.id.toolbar_title);
        rightIcon = activity.findViewById(R.id.toolbar_iv_right);
        rightText = activity.findViewById(R.id.toolbar_tv_right);
        // Taken as the right icon's parent rather than looked up by id.
        rightLayout = (View) rightIcon.getParent();
        // The one-argument constructor passes true, so the left icon shows unless a caller asks
        // otherwise.
        leftIcon.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title, View.OnClickListener leftListener) {
        titleText.setText(title);
        leftIcon.setOnClickListener(leftListener);
    }

    public void setTitle(String title, int leftIconRes, View.OnClickListener leftListener,
                         int rightIconRes, View.OnClickListener rightListener) {
        setTitle(title, leftListener);
        leftIcon.setImageResource(leftIconRes);
        rightIcon.setImageResource(rightIconRes);
        // Only the right icon is made visible here. The right text keeps the visibility it already
        // has.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(rightListener);
    }

    public void setTitle(String title, int leftIconRes, View.OnClickListener leftListener,
                         String right, View.OnClickListener rightListener) {
        setTitle(title, leftListener);
        leftIcon.setImageResource(leftIconRes);
        rightText.setText(right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(rightListener);
    }
}
