/*
 * Builds and immediately shows a PopupWindow holding the given layout, docked to the bottom of the
 * activity's screen. The window spans the full display width and a quarter of its height, slides
 * in with the bottom animation style, and is returned so the caller can dismiss it later.
 */
package com.velmelix.hivi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velmelix.hivi.R;

public class BottomPopupHelper {

    public static PopupWindow showBottomPopup(Activity context, ViewGroup popupContentLayout) {

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();

        int screenHeight = display.getHeight();

        // A quarter of the display height; for example, 1920 px gives 480 px.
        int popHieght = (int) (screenHeight * 0.25f);

        // 设置内容布局的参数
        popupContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // creat PopWindow
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(popHieght);
        // The white drawable set a few lines below replaces this one, so the popup ends up with a
        // white background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        popupWindow.setContentView(popupContentLayout);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // white background, bottom animation, shown at the bottom of the screen
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupContentLayout, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

}
