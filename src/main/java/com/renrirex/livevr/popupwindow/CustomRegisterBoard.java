/*
 * Shows the registration popup built from the custom_register layout. When its phone-number row is
 * tapped, it opens PhoneNumberLoginActivity from the owning activity and closes itself. The
 * constructor inflates the view and sets every window option, so the popup is ready to show as
 * soon as it is built.
 */
package com.renrirex.livevr.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renrirex.livevr.R;
import com.renrirex.livevr.activity.PhoneNumberLoginActivity;

public class CustomRegisterBoard extends PopupWindow implements View.OnClickListener {

    /**
     * Owner activity, used as the launch context in onClick.
     */
    private Activity mActivity;
    private LinearLayout ll_phonenumber;
    private ImageButton ib_sina,ib_wechat,ib_qq;

    public View rootView;

    public CustomRegisterBoard(Activity activity) {
        this.mActivity=activity;
        this.rootView=initView(activity);
    }

    private View initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.custom_register, null);
        ll_phonenumber= (LinearLayout)rootView.findViewById(R.id.ll_phonenumber);
        ll_phonenumber.setOnClickListener(this);

        this.setContentView(rootView);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background lets the focusable popup close on outside touches and the back key
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ll_phonenumber:
                Intent registerIntent=new Intent();
                registerIntent.setAction("");
                registerIntent.setClass(mActivity, PhoneNumberLoginActivity.class);
                mActivity.startActivity(registerIntent);
                // Dismissed after the launch so the popup does not stay over the activity when the
                // user comes back.
                dismiss();
                break;

        }
    }
}
