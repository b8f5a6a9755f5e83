/*
 * Lets a logged-in user send a feedback text of at most 100 characters. onCreateView inflates the
 * layout, reads the stored user_uuid, looks up the views, then wires the send button. The button
 * belongs to the hosting MainActivity, so initView must run before initListener. On click the text
 * is checked, then posted with the uuid and an empty contact. A reply with status 200 shows a
 * confirmation toast, and page start and end are reported to analytics on resume and pause.
 */
package com.renrirex.livevr.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：意见反馈
 */

public class FeedbackFragment extends Fragment {

    private TextView textSend;
    private String user_uuid;
    private EditText et_submit_content;
    /**
     * The full endpoint is fixed when the fragment is constructed, as the base address plus the
     * submit path.
     */
    private String submitUrl = Constants.BASEURLV1 + Constants.SUBMIT;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, null);
        initData();
        initView(view);
        initListener();
        return view;
    }

    private void initData() {
        user_uuid = SharedPreferenceUtils.getValue(getActivity(), "user_uuid", "");
    }


    private void initListener() {


        // setOnClickListener replaces whatever listener the activity's shared view held before.
        textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String content = et_submit_content.getText().toString();

                // The empty check comes before the length check. For example, 100 characters pass
                // and 101 show the limit toast; length counts UTF-16 units.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "请输入您的意见！", Toast.LENGTH_SHORT).show();
                    return;
                } else if(content.length() > 100) {

                    Toast.makeText(getActivity(), "100个字符以内", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> params = new HashMap<>();
                // The uuid is read from preferences at click time, not from the field set in
                // initData. It is an empty string when none is saved.
                params.put("user_uuid", SharedPreferenceUtils.getValue(getActivity(), "user_uuid", ""));
                params.put("content", content);
                params.put("contact", "");
                VolleyUtils.postVolley3(getActivity(), submitUrl, params, true, new VolleyUtils.ResponsedResult() {
                    @Override
                    public void getResult(String result) {
                        //处理请求的结果
                        handleSubmit(result);
                    }
                });
            }
        });
    }

    /**
     * Only a non-empty reply that parses with an integer status of 200 shows a message. Other
     * statuses and empty replies stay silent. A missing status or bad JSON throws JSONException,
     * which is only printed.
     */
    private void handleSubmit(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    Toast.makeText(getActivity(), "您的意见管理员已经收到了！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(View view) {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        textSend = ((MainActivity) getActivity()).getTextSend();
        et_submit_content = (EditText) view.findViewById(R.id.et_submit_content);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedbackFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedbackFragment");
    }
}
