/*
 * Binds a list of Story objects to rows built by StoryView and plays the list starting from the
 * tapped row. A tap logs a "Play_History" analytics event, reads the Wi-Fi-only flag from the
 * "PLAY_SHEZHI" preferences and starts playback only when AttributeUtil.isWifiOnlyBlocked returns
 * false. mEditList is created only when displayCheckBox is true, and it is passed to each row
 * view.
 */
package com.renlavex.fm.news.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.StoryBiz;
import com.renlavex.fm.news.view.StoryView;
import com.renlavex.fm.util.AttributeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given. A null list counts as 0 rows, so getItem is not called.
     */
    public List<Story> mResult;
    private Context mContext;

    /**
     * Null when check boxes are off, and an empty list when they are on.
     */
    private List<Story> mEditList;
    private ImageLoader mImageLoader;
    SharedPreferences spfPlay;

    public StoryAdapter(Context context, List<Story> result, ImageLoader imageLoader,
            boolean displayCheckBox) {
        mResult = result;
        mContext = context;
        mImageLoader = imageLoader;
        if (displayCheckBox) {
            mEditList = new ArrayList<Story>();
        } else {
            mEditList = null;
        }
        spfPlay = mContext.getSharedPreferences("PLAY_SHEZHI", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not an id taken from the Story.
        return position;
    }

    public List<Story> getEditList() {
        return this.mEditList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Story item = (Story) getItem(position);
        // A new StoryView is made for every call; convertView is passed on to setView.
        StoryView storyView = new StoryView(mContext);

        View view = storyView.setView(convertView, mImageLoader, item, mEditList);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "Play_History");
                boolean isWifi = spfPlay.getBoolean("PLAY_SHEZHT_WIFI", false);

                boolean state = AttributeUtil.isWifiOnlyBlocked(
                        mContext,
                        isWifi,
                        "已设置只能在WIFI状态下播放,请在设置页面更改 ",
                        item);

                // isWifiOnlyBlocked returning true blocks playback, with the given message as the reason.
                if (!state) {
                    StoryBiz storyBiz = new StoryBiz();
                    // The whole list and the tapped position go to the service, so the service
                    // receives the full list and the starting point.
                    storyBiz.startMediaServiceToPlay(mContext, mResult, position);
                }
            }
        });


        return view;
    }

}
