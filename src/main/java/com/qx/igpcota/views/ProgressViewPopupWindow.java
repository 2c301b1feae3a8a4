/*
 * Shows a full-screen popup over a translucent gray background, holding a ProgressView and a
 * TextView from its layout. setProgress forwards a value to the ring, and setMessage sets the
 * text.
 */
package com.qx.igpcota.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.igpcota.R;

public class ProgressViewPopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;
    public ProgressView pv_progress;
    public TextView tv_progress;

    public ProgressViewPopupWindow(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.update_popupwindow_layout,null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//宽度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//高度
        // 设置透明度
        ColorDrawable colorDrawable = new ColorDrawable(mContext.getColor(R.color.gray));
        // Alpha 50 out of 255, about a fifth opaque.
        colorDrawable.setAlpha(50);
        setBackgroundDrawable(colorDrawable);
        //获取焦点
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        initView();
    }

    /**
     * Runs after setContentView in the constructor, so both fields are set before any setter can
     * be called.
     */
    private void initView() {
        pv_progress = mView.findViewById(R.id.pv_progress);
        tv_progress = mView.findViewById(R.id.tv_progress);
    }

    public void setProgress(int value){
        pv_progress.setmProgress(value);
        // An empty label makes the next onDraw show the percentage for the value just set.
        pv_progress.setmText("");
    }

    public void setMessage(String msg){
        tv_progress.setText(msg);
    }
}
