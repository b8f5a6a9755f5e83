/*
 * Binds a list of VideoBeen records to ListView rows, one row per element of the list given to the
 * constructor. getView inflates the row layout only when no recycled view is passed in, and keeps
 * the row's child views in a ViewHolder stored as the view's tag so later binds skip the lookups.
 * Each bind sets the title, intro and start-time text and shows a live-status badge only when
 * videoType is "1". It then hands appPicUrl to the shared ImageLoader, using options built once in
 * the constructor.
 */
package com.renrirex.livevr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrirex.livevr.R;
import com.renrirex.livevr.been.VideoBeen;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * This holds the caller's list reference itself, so changes to that list appear on the next
     * getCount or getView. A null list makes getCount throw.
     */
    private List<VideoBeen> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public VideoListAdapter(Context ctx, ArrayList<VideoBeen> list) {
        this.ctx = ctx;
        this.list = list;

        // The options are built once and shared by every row. One placeholder drawable covers
        // loading, an empty URI and failure.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .showImageOnLoading(R.drawable.onloading)  //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.onloading)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.onloading)        //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                .considerExifParams(false)                    //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();                                    //构建完成

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //辅助类中控件的缓存
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its children
        // are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            // 参一为Context，参二为null
            convertView = LayoutInflater.from(ctx).inflate(R.layout.video_list_item, null);
            holder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.tv_video_titles);
            holder.videoDesc = (TextView) convertView.findViewById(R.id.tv_video_descs);
            holder.videoTime = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.iv_video_live_status = (ImageView) convertView.findViewById(R.id.iv_video_live_status);
            // 将holder与转化视图进行绑定
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set as its tag in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        //setText, setImgUrl
        holder.videoTitle.setText(list.get(position).title);
        holder.videoDesc.setText(list.get(position).intro);
        holder.videoTime.setText("开始时间：" + list.get(position).liveBeginTime);

        // Rows are recycled, so both branches set the badge visibility. Otherwise a badge from an
        // earlier item would stay visible on a non-live row.
        if ("1".equals(list.get(position).videoType)) {
            //显示直播状态
            holder.iv_video_live_status.setVisibility(View.VISIBLE);
            if ("0".equals(list.get(position).liveStatus)) {
                holder.iv_video_live_status.setImageResource(R.drawable.ready);
            } else if ("1".equals(list.get(position).liveStatus)) {
                holder.iv_video_live_status.setImageResource(R.drawable.start);
            } else if ("2".equals(list.get(position).liveStatus)) {
                holder.iv_video_live_status.setImageResource(R.drawable.end);
            }
        } else {
            holder.iv_video_live_status.setVisibility(View.GONE);
        }

        // This runs on every bind, recycled rows included, so the image view always gets the
        // current item's URL. An empty URL shows the loading drawable through
        // showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(list.get(position).appPicUrl, holder.videoPic,options);

        return convertView;
    }

    // 辅助类
    class ViewHolder {
        /**
         * These are the cached child views of one row, filled when the row is inflated and reused
         * for every later bind of that view.
         */
        ImageView videoPic;
        TextView videoTitle;
        TextView videoDesc;
        TextView videoSize;
        TextView videoTime;
        /**
         * 点播直播状态
         */
        ImageView iv_video_live_status;
    }

}
