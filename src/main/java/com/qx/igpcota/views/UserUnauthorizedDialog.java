/*
 * Shows a dialog with an optional icon and title, a message, an optional cancel button and a
 * confirm button. The constructor only stores the texts, icon and cancel flag; onCreate inflates
 * the layout, binds the views and applies the stored values. Both buttons share one click handler,
 * which calls doCancel or doConfirm on the listener given to setClicklistener. That listener must
 * be set before either button is tapped, and the dialog does not dismiss itself.
 */
package com.qx.igpcota.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.igpcota.R;

/**
 * Description: 用户未被授权Dialog
 */
public class UserUnauthorizedDialog extends Dialog {

        private Context context;
        private String message;
        private String title;
        private Drawable icon;
        private ClickListenerInterface clickListenerInterface;
        private Button dialog_btn_cancel;
        private Button dialog_btn_sure;
        private ImageView dialog_icon;
        private TextView dialog_title;
        private TextView dialog_message;
        private boolean isBtnCancelVisible;

        public interface ClickListenerInterface {
            void doConfirm();
            void doCancel();
        }

        /**
         * Only stores the values; no view exists until onCreate runs.
         */
        public UserUnauthorizedDialog(Context context, String title,String message,Drawable icon,boolean isBtnCancelVisible) {
            super(context);
            this.context = context;
            this.title = title;
            this.message = message;
            this.icon = icon;
            this.isBtnCancelVisible = isBtnCancelVisible;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.user_unauthorized_dialog, null);
            // The content view is sized WRAP_CONTENT in both directions.
            setContentView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

            // A transparent window background means only the layout's own background shows.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog_icon = findViewById(R.id.dialog_icon);
            dialog_title = findViewById(R.id.dialog_title);
            dialog_message= findViewById(R.id.dialog_message);
            dialog_btn_cancel= findViewById(R.id.dialog_btn_cancel);
            dialog_btn_sure= findViewById(R.id.dialog_btn_sure);
            // A null title hides both the icon and the title, so the icon is shown only when a
            // title is given.
            if (title != null){
                dialog_icon.setImageDrawable(icon);
                dialog_title.setText(title);
            }else{
                dialog_icon.setVisibility(View.GONE);
                dialog_title.setVisibility(View.GONE);
            }
            // Appending an empty string shows a null message as the text null.
            dialog_message.setText(message + "");
            // A hidden cancel button still gets a click handler; it simply cannot be tapped.
            if (!isBtnCancelVisible){
                dialog_btn_cancel.setVisibility(View.GONE);
            }
            dialog_btn_cancel.setOnClickListener(new clickListener());
            dialog_btn_sure.setOnClickListener(new clickListener());

        }

        public void setClicklistener(ClickListenerInterface clickListenerInterface) {
            this.clickListenerInterface = clickListenerInterface;
        }

        @Override
        public void show() {
            super.show();
        }

    /**
     * One instance per button, dispatching on the clicked view's id.
     */
    private class clickListener implements View.OnClickListener {

       @Override
        public void onClick(View v) {
           switch (v.getId()){
               case R.id.dialog_btn_cancel:
                   clickListenerInterface.doCancel();
                   break;
               case R.id.dialog_btn_sure:
                   clickListenerInterface.doConfirm();
                   break;
           }
       }
    };
 }
