/*
 * Lists notification messages. Each row shows the sender's avatar, name, content and formatted
 * time, and a tap opens InfoPostMessageActivity with the sender as nickname and the message title
 * as subject. getView reuses a recycled LinearLayout or inflates one. setupViews then points the
 * adapter's view fields at that row's children, fills them from the message, and sets the click
 * listener. The view fields are shared by all rows and refer to the row being bound only until the
 * next getView call.
 */
package com.renlavex.fm.my.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.InfoPostMessageActivity;
import com.renlavex.fm.bbs.hunluan.AsyncImageLoader;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.model.Message;

import java.util.List;

/**
 * 通知信息adapter
 */
public class InfoMessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Message> data;
	/**
	 * These are shared across rows. initView points them at the current row's children, and
	 * getData and loadImage use them right after, within the same getView call.
	 */
	ImageView ivHead;
	TextView tvNicename;
	TextView tvCreateat;
	TextView tvContent;
	ImageView ivLooked;
	private String avatar_url;
	private String created_at;
	private String content;
	private String nicename;
	private Context context;
	/**
	 * loadImage treats a null return from this loader as no image yet and shows the default
	 * avatar. A non-null return is set at once.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); // 异步加载图片

	public InfoMessageListAdapter(Context context, List<Message> messageList) {
		inflater = LayoutInflater.from(context);
		data = messageList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives 0 here rather than throwing.
		int size = 0;
		try{
			size = data.size();
		}catch(NullPointerException e){
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout output = (LinearLayout) convertView;
		if (null == output) {
			output = (LinearLayout) inflater.inflate(
					R.layout.item_info_message, null);
		}
		setupViews(output, position);
		return output;
	}

	private void setupViews(LinearLayout output, int position) {
		final Message base = data.get(position);
		initView(output);
		getData(base);
		setListener(output, base);
	}

	private void initView(LinearLayout output) {
		ivHead = (ImageView) output.findViewById(R.id.iv_avatar);
		tvNicename = (TextView) output.findViewById(R.id.tv_nickname);
		tvCreateat = (TextView) output.findViewById(R.id.tv_created_at);
		tvContent = (TextView) output.findViewById(R.id.tv_content);
	}

	private void getData(Message base) {
		// The steps run in order inside one try. If timeFormatConversion throws, the name and
		// content are already set, but the time view keeps its old text and loadImage is skipped.
		try {
			avatar_url = base.getFace();
			created_at = base.getCreatedtime();
			nicename = base.getSender();
			content = base.getContent();
			tvNicename.setText(nicename);
			tvContent.setText(content);
			tvCreateat
					.setText(new CommonUtil()
							.timeFormatConversion(created_at));
			// This loads into ivHead, which at this point is the avatar view of the row being
			// bound.
			loadImage(avatar_url, R.id.iv_avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener(LinearLayout output, final Message base) {
		output.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// If reading the sender or title throws, the activity still opens, with whatever
				// extras were put before the failure.
				try {
					intent.putExtra("nickname", base.getSender());
					intent.putExtra("subject", base.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setClass(context, InfoPostMessageActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private void loadImage(String head_url, final int viewId) {
		// The callback sets the drawable on the ImageView handed back to it, which is the ivHead
		// passed at this call.
		Drawable cachedImage = asyncImageLoader.loadDrawable(head_url, ivHead,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cachedImage == null) {
			ivHead.setImageResource(R.drawable.ic_avatar);
		} else {
			ivHead.setImageDrawable(cachedImage);
		}
	}
}
