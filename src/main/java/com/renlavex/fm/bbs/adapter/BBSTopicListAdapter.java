/*
 * Binds a list of forum threads to list rows, reusing recycled rows through a ViewHolder stored as
 * the row's tag. getView inflates a row and fills its holder once through initView. It then calls
 * setupViews, which fills the row from the thread through setView and attaches a click handler
 * that opens the thread detail by its tid. setView turns the numeric string fields (topped,
 * digest, locked, ifupload) into icons, a title prefix and visibility, picks a channel or grade
 * flag, and looks up the member's level title in the level list given at construction. Avatars
 * load through one shared AsyncImageLoader.
 */
package com.renlavex.fm.bbs.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.AsyncImageLoader;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.bbs.hunluan.Level;
import com.renlavex.fm.bbs.model.Threads;

import java.util.List;

public class BBSTopicListAdapter extends BaseAdapter {
	/**
	 * getCount, getItem, setupViews and the click handler all index this list by row position.
	 */
	private final List<Threads> data;

	private final LayoutInflater inflater;

	private final Context mContext;

	private List<Level> mListLevel;// 用户等级

	/**
	 * title and nicename are scratch values that each setView call overwrites, so they only hold
	 * the last bound row's values.
	 */
	private String title;

	private String nicename;

	/**
	 * One loader serves every row of this adapter.
	 */
	private final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private CommonUtil commonUtil;
	private Commons commons;

	public BBSTopicListAdapter(Context context, List<Threads> data,
			List<Level> listLevel) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		mContext = context;
		mListLevel = listLevel;
		commonUtil = new CommonUtil();
		commons = new Commons();
	}

	@Override
	public int getCount() {

		// A null list makes size() throw; the exception is caught, so the count is 0 and no rows
		// are shown.
		int i = 0;
		try {
			i = data.size();
		} catch (NullPointerException e) {

		}
		return i;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries the holder that was stored as its tag when it was first
		// inflated.
		if (convertView != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = inflater.inflate(R.layout.item_bbs_topic, null, false);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}

		setupViews(holder, convertView, position);

		return convertView;
	}

	private void setupViews(ViewHolder holder, View output, int position) {

		Threads base = data.get(position);

		/* 填充数据 */
		setView(holder, base);

		/* 设置监听 */
		setListener(output, base, position);
	}

	static class ViewHolder {
		ImageView ivHead;
		ImageView ivFlag;
		TextView tvTitle;
		TextView tvNicenameTime;
		TextView tvNum;
		ImageView ivTopOrChoice;
		ImageView ivPic;
		TextView tvLevel;
	}

	/* 初始化控件 */
	public ViewHolder initView(ViewHolder holder, View output) {

		holder.ivTopOrChoice = (ImageView) output.findViewById(R.id.bbs_articallevel);
		holder.ivHead = (ImageView) output.findViewById(R.id.iv_avatar);
		holder.tvTitle = (TextView) output.findViewById(R.id.tv_title);

		holder.ivFlag = (ImageView) output.findViewById(R.id.bbs_topiclist_flag);
		holder.tvNicenameTime = (TextView) output
				.findViewById(R.id.tv_nickname_and_time);
		holder.tvNum = (TextView) output.findViewById(R.id.tv_comments_count);
		holder.ivPic = (ImageView) output.findViewById(R.id.iv_pic);
		holder.tvLevel = (TextView) output.findViewById(R.id.tv_level);
		return holder;
	}

	/* 填充数据 */
	public void setView(ViewHolder holder, Threads base) {
		try {
			// Integer.valueOf throws on null or non-numeric text. The catch at the end then skips
			// every later step, so the rest of the row keeps what it showed before.
			int toped = Integer.valueOf(base.getTopped());// 置顶
			int digest = Integer.valueOf(base.getDigest());// 精华
			String ifUpload = base.getIfupload();
			

			String memberId = base.getMemberid();
			// Topped wins over digest: topped=2, digest=1 gives artical_level1; topped=0, digest=1
			// gives artical_level2; both 0 clears the image; a pair such as topped=0, digest=2
			// leaves the icon as it was.
			if (toped >= 1) {
				holder.ivTopOrChoice.setImageResource(R.drawable.artical_level1);
			} else if (digest == 1) {
				holder.ivTopOrChoice.setImageResource(R.drawable.artical_level2);
			} else if (toped == 0 && digest == 0) {
				holder.ivTopOrChoice.setImageResource(0);
			}
			int locked = Integer.valueOf(base.getLocked());// lock
			// Only locked=1 adds the "[锁] " prefix to the subject.
			if (locked == 1) {
				title = "[锁] "+base.getSubject();
			} else {
				title = base.getSubject();
			}

			// 昵称截取
			nicename = base.getAuthor();

			// A name longer than seven characters keeps its first eight plus "...": "abcdefghij"
			// becomes "abcdefgh...", an eight-character name only gains "...", and "abcdefg" stays
			// as it is.
			nicename = (nicename.length() > 7) ? nicename.substring(0, 8)
					+ "..." : nicename;

			String groupId = base.getGroupid();
			String channel = base.getChannel();
			// For channel "default", or a channel with no "<channel>.png" in assets, the flag
			// comes from showGrade and is visible only when that returns true; otherwise the asset
			// is decoded into a bitmap and shown.
			if (channel.equals("default")
					|| commonUtil.getFromAssets(mContext, channel + ".png") == null) {
				commons.showGrade(groupId, holder.ivFlag);
				boolean isGrade = commons.showGrade(groupId, holder.ivFlag);
				if (isGrade) {

					holder.ivFlag.setVisibility(View.VISIBLE);
				} else {

					holder.ivFlag.setVisibility(View.INVISIBLE);
				}
			} else {

				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setImageBitmap(BitmapFactory
						.decodeStream(commonUtil
								.getFromAssets(mContext, channel + ".png")));
			}

			holder.tvTitle.setText(title);
			// Fake bold is applied through the TextView's paint rather than through a typeface.
			holder.tvTitle.getPaint().setFakeBoldText(true);

			holder.tvNum.setText(base.getReplies());
			String timeformat = commonUtil.timeFormatConversion(base.getPostdate());
			holder.tvNicenameTime.setText(nicename + " | " + timeformat);
			// 头像
			loadImage(base.getIcon(), R.id.iv_avatar, holder);

			// A null or empty ifupload leaves ivPic's visibility unchanged; 1 shows it and any
			// other number hides it.
			if ((ifUpload != null) && (!ifUpload.equals(""))) {
				if (Integer.valueOf(ifUpload) == 1) {
					holder.ivPic.setVisibility(View.VISIBLE);
				} else {
					holder.ivPic.setVisibility(View.GONE);
				}
			}

			// 等级
			String grouptitle = commons.levelValue(mListLevel, memberId);
			// A null or empty level title leaves tvLevel's text as it was.
			if (grouptitle != null && (!grouptitle.equals(""))) {

				holder.tvLevel.setText(grouptitle);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 添加监听 */
	public void setListener(View output, final Threads base, final int position) {

		// The handler looks up data at the row's position when it is clicked, so it opens
		// whichever thread sits there at that moment.
		output.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commons.gotoBBSDetail(mContext, data.get(position).getTid());
			}
		});

	}

	private void loadImage(String url, int id, ViewHolder holder) {
		// the row's avatar now; a download for a thread the row showed before is not set on it
		holder.ivHead.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, holder.ivHead,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageUrl.equals(imageView.getTag())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// Until the async callback fires, a cache miss shows the default avatar. The callback then
		// sets the image on the view passed to loadDrawable, while that view still shows this url.
		if (cachedImage == null) {
			holder.ivHead.setImageResource(R.drawable.img_avatar_default);
		} else {
			holder.ivHead.setImageDrawable(cachedImage);
		}
	}

}
