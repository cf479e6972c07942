/*
 * Renders search-result comments as list rows, recycling rows through a ViewHolder kept in the
 * view tag. Each row shows the author's avatar and name, a shortened post time, the content and
 * any quoted reply with emoji turned into spans, and a line of baby info plus city. An optional
 * thumbnail shows the first attachment. The city comes from an area database looked up by the
 * comment's home id. Tapping the thumbnail loads the first attachment's full image into it and
 * opens BBSSwitchImgActivity with every attachment URL; tapping the avatar opens
 * InfoPostMessageActivity for the author.
 */
package com.renlavex.fm.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.BBSSwitchImgActivity;
import com.renlavex.fm.bbs.activity.InfoPostMessageActivity;
import com.renlavex.fm.bbs.hunluan.Areas;
import com.renlavex.fm.bbs.hunluan.AreasDaoImpl;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.bbs.hunluan.ShowPic;
import com.renlavex.fm.bbs.loadimg.ImageLoader;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.media.util.Tools;

import java.util.List;

public class SearchDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Comment> mCommentList;
    /**
     * location and baby are scratch values that each getView call overwrites.
     */
    private String location;
    private ImageLoader mImageLoader;
    private String baby;

    // commonutil工具
    private CommonUtil commonUtil;

    // commons通用工具类
    private Commons commons;
    /**
     * One area DAO per adapter, queried once for every row bound.
     */
    private final AreasDaoImpl dao;

    public SearchDetailAdapter(Context context, List<Comment> commentList) {
        mContext = context;
        mCommentList = commentList;
        dao = new AreasDaoImpl(mContext);
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(mContext);
        commonUtil = new CommonUtil();
        commons = new Commons();

    }

    class ViewHolder {

        ImageView ivAvatar;
        ImageView ivPic;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvReplyContent;
        TextView tvBaby;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_detail_item, null);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvReplyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
            // 添加孩子信息所在地
            holder.tvBaby = (TextView) convertView.findViewById(R.id.tv_baby);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String avatarUrl = mCommentList.get(position).getIcon();
        ShowPic.showPic(avatarUrl,holder.ivAvatar);

        final String name = mCommentList.get(position).getAuthor();
        holder.tvName.setText(name);
        String time = commonUtil.timeFormatConversion(mCommentList.get(position).getPostdate());
        // Drops the last three characters of the formatted time; a 16-character result keeps its
        // first 13. A result shorter than three characters makes subSequence throw.
        holder.tvTime.setText(time.subSequence(0, time.length() - 3));
        String content = mCommentList.get(position).getContent();
        SpannableString contentSpan = Tools.emojiToString_base(mContext, content);
        holder.tvContent.setText(contentSpan);

        String replyContent = mCommentList.get(position).getReplyfor();
        // A null or empty reply hides the reply view, so a recycled row does not keep showing an
        // earlier reply.
        if (replyContent != null && !replyContent.equals("")) {
            holder.tvReplyContent.setVisibility(View.VISIBLE);
            SpannableString replyContentSpan = Tools.emojiToString_base(mContext, replyContent);
            holder.tvReplyContent.setText(replyContentSpan);
        } else {
            holder.tvReplyContent.setVisibility(View.GONE);
        }
        // 获得所在地
        Areas area = dao.get(Integer.valueOf(mCommentList.get(position).getHome()));
        // The home id was parsed with Integer.valueOf, so it must be numeric or getView throws;
        // the area found is reduced here to a city name.
        location = commons.getCityFromArea(area);
        // 获得baby
        baby = commons.getBabyInfoString(mCommentList.get(position).getBabys());
        // Baby info and city are joined with no separator between them.
        holder.tvBaby.setText(baby + location);

        // The attachment count is taken at bind time and captured by the click handler below.
        final int picCount = mCommentList.get(position).getAttachs().size();
        if (picCount > 0) {
            // The anonymous listener can only capture a final variable, so the holder is copied
            // here.
            final ViewHolder holder1 = holder;
            // The thumbnail uses the first attachment's mini URL.
            String url = mCommentList.get(position).getAttachs().get(0).getMiniurl();
            holder.ivPic.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(url, holder.ivPic, mContext);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comment comment = mCommentList.get(position);
                    String url = comment.getAttachs().get(0).getUrl();
                    // On click the same view is first reloaded with the full-size URL of the first
                    // attachment.
                    holder1.ivPic.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(url, holder1.ivPic, mContext);
                    // Collects the full URLs of the first picCount attachments in order: three
                    // attachments give a three-element array, sent as the "attach" extra.
                    String arrayPic[] = new String[picCount];
                    for (int i = 0; i < picCount; i++) {
                        arrayPic[i] = comment.getAttachs().get(i).getUrl();
                    }
                    mContext.startActivity(new Intent(mContext, BBSSwitchImgActivity.class).putExtra(
                            "attach", arrayPic));
                }
            });
        } else {
            // A comment with no attachments hides the picture view.
            holder.ivPic.setVisibility(View.GONE);
        }

        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the "nickname" and the "subject" extras carry the author's name.
                mContext.startActivity(new Intent(mContext, InfoPostMessageActivity.class)
                        .putExtra("nickname", name).putExtra("subject", name));
            }
        });

        return convertView;
    }

}
