/*
 * Shows the video list in a ListView. Data is fetched through VolleyUtils, the JSON is parsed into
 * VideoBeen objects, and the list refreshes on each LongRunningService broadcast. A tap starts the
 * player with that row's videoUrl. The receiver is registered when the view is created and removed
 * when it is destroyed.
 */
package com.renrirex.livevr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrirex.livevr.activity.MD360PlayerActivity2;
import com.renrirex.livevr.adapter.VideoListAdapter;
import com.renrirex.livevr.been.VideoBeen;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.R;
import com.renrirex.livevr.utils.VolleyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：首页视频列表，收到LongRunningService的广播时刷新
 */
public class VideoListFragment extends Fragment {

    private ListView lv_video;
    /**
     * The same instance is given to the adapter. handleResult refills it in place and then
     * notifies, so it is never reassigned.
     */
    private ArrayList<VideoBeen> list = new ArrayList<>();
    private VideoListAdapter adapter;

    /**
     * Each broadcast triggers a full refetch.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getVideoList();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_video_list, null);
        lv_video = (ListView) view.findViewById(R.id.lv_video);
        adapter = new VideoListAdapter(getActivity(), list);
        lv_video.setAdapter(adapter);
        lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MD360PlayerActivity2.class);
                // The position indexes list directly, which matches only while the ListView has no
                // header rows.
                intent.putExtra("videoidUrl", list.get(position).videoUrl);
                startActivity(intent);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter(Constants.VIDEOLISTFRAGMENT_RECEIVER_LONGRUNNINGSERVICE_BROADCAST_UPDATE_VIDEOLIST));
        // Initial load. Later loads come from the broadcast.
        getVideoList();
        return view;
    }

    private void getVideoList() {
        // The request URL is BASEURLV1 + VIDEOURL with "1" appended.
        VolleyUtils.getData(true, Constants.BASEURLV1 + Constants.VIDEOURL + "1", null, getActivity(), false, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                handleResult(result);
            }
        });
    }

    private void handleResult(String result) {
        // An empty or null response leaves the current list untouched.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Any other status keeps the old list. A missing status throws JSONException, which is
            // caught below.
            if (jsonObject.getInt("status") == 200) {
                JSONArray videos = jsonObject.getJSONArray("data");
                // Cleared so that repeated refreshes do not duplicate rows. A missing key throws
                // in getString and ends the loop. Rows added so far stay in the list, but
                // notifyDataSetChanged is skipped.
                list.clear();
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    VideoBeen been = new VideoBeen();
                    been.id = video.getString("id");
                    been.uuid = video.getString("uuid");
                    been.name = video.getString("name");
                    been.appPicUrl = video.getString("appPicUrl");
                    been.videoUrl = video.getString("videoUrl");
                    been.intro = video.getString("intro");
                    been.pcPicUrl = video.getString("pcPicUrl");
                    been.imageUrl = video.getString("imageUrl");
                    been.liveBeginTime = video.getString("liveBeginTime");
                    been.liveEndTime = video.getString("liveEndTime");
                    been.vodTime = video.getString("vodTime");
                    been.liveStatus = video.getString("liveStatus");
                    been.title = video.getString("title");
                    been.orderNum = video.getString("orderNum");
                    been.videoType = video.getString("videoType");
                    list.add(been);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }
}
