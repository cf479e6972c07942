/*
 * Shows one post found by search: a header with author, time, place, title, body, like and reply
 * counts and a first picture, then a paged list of replies above a loading footer. onCreate reads
 * the "tid" and "type" extras and builds the views. A worker thread then fetches the post and the
 * first page of replies, and the results reach the UI thread as Handler messages: 0 fills the
 * header, while 1 to 3 add replies and update the footer. The footer spinner's visibility acts as
 * the busy flag, so refresh, the order toggle, comment and forward only act while it is invisible.
 */
package com.renlavex.fm.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.adapter.SearchDetailAdapter;
import com.renlavex.fm.bbs.hunluan.Areas;
import com.renlavex.fm.bbs.hunluan.AreasDaoImpl;
import com.renlavex.fm.bbs.hunluan.CommonShare;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.bbs.hunluan.Config;
import com.renlavex.fm.bbs.hunluan.PublicMethod;
import com.renlavex.fm.bbs.loadimg.ImageLoader;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.ThreadPic;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.util.Tools;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.RenlavexSettings;
import com.renlavex.fm.util.web.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Also handles clicks on the title bar icons, the header avatar and picture, and the footer;
 * onClick dispatches on the view id.
 */
public class SearchDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout rlLayout;
	private ImageView ivClose, ivComment, ivForward, ivOrder, ivUserLevel,
			ivAvatar, ivLandlordPic;
	private TextView tvName, tvTime, tvNameAddress, tvLikeNum,
			tvCommentNum;

	private RelativeLayout rlGame, rlBBs, rlNews;
	private TextView tvGameContent, tvNewsTitle;
	private WebView webview;

	private TextView tvTitle, tvContent;
	
	private ListView listView;
	private View headView;
	private Dialog dialog;	
	private RelativeLayout rlFooterView;
	ProgressBar pbLoading;
	TextView txLoading,txLoaded;
	
	private PublicMethod publicMethod;
	private CommonUtil commonUtil;
	private Commons commons;
	private ImageLoader mImageLoader;

	/**
	 * Slot 0 holds the list of MyThread rows and slot 1 the picture list, as getArtical and the
	 * iv_pic click read them.
	 */
	private Object[] threadContent = new Object[2];
	private SearchDetailAdapter adapter;
	private List<ThreadPic> pic = new ArrayList<ThreadPic>();

	/**
	 * The adapter is built on this same list, so addAll followed by notifyDataSetChanged shows a
	 * new page; clearing it makes getComment treat the next load as a first page.
	 */
	private List<Comment> commentList;
	private AreasDaoImpl dao;
	private String name, time, baby = "", location = "", likeNum, title,
			replicesNum, avatarurl;
	private SpannableString content;
	/**
	 * Either 0 or 1; it is passed to Comment.getcomments and flipped by the order icon, where 0 is
	 * stored as setBbsCommontOrder(true).
	 */
	private int order = 0;
	private String tid, type;
	private String url;
	private String filepath;
	private String contentStr;
	private String groupId;
	private List<Comment> pageComments;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_search_detail);
		mContext = this;
		commonUtil = new CommonUtil();
		commons = new Commons();
		publicMethod = new PublicMethod();
		mImageLoader = new ImageLoader(mContext);
		order = publicMethod.setOrder(mContext);
		dao = new AreasDaoImpl(mContext);
		commentList = new ArrayList<Comment>();
		// getIntentValue must run before setView, which reads type, and setView before
		// threadValue, because the handler writes into the views it finds.
		getTid();
		getIntentValue();
		setView();
		threadValue();
	}

	private void getTid() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both loads run in turn on one thread, so message 0 for the header is queued before the first
	 * reply message.
	 */
	private void threadValue() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getArtical();
				getComment();
			}
		}).start();
	}

	private void getIntentValue() {
		// tid keys every fetch and the share file name, and it is passed on to the comment and
		// share screens.
		tid = this.getIntent().getExtras().getString("tid");
		type = this.getIntent().getExtras().getString("type");
	}

	/**
	 * 显示界面
	 */
	private void showView(int news, int game, int bbs) {
		rlNews.setVisibility(news);
		rlGame.setVisibility(game);
		rlBBs.setVisibility(bbs);
	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		rlLayout = (RelativeLayout) findViewById(R.id.title_bar);
		ivClose = (ImageView) rlLayout.findViewById(R.id.iv_close);
		ivComment = (ImageView) rlLayout.findViewById(R.id.iv_comment);
		ivForward = (ImageView) rlLayout.findViewById(R.id.iv_forward);
		ivOrder = (ImageView) rlLayout.findViewById(R.id.iv_order);
		headView = View.inflate(mContext, R.layout.search_detail_head, null);
		ivUserLevel = (ImageView) headView.findViewById(R.id.iv_user_level);
		ivAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		tvName = (TextView) headView.findViewById(R.id.tv_name);
		tvTime = (TextView) headView.findViewById(R.id.tv_time);
		tvNameAddress = (TextView) headView.findViewById(R.id.tv_name_address);
		tvTitle = (TextView) headView.findViewById(R.id.tv_title);
		tvContent = (TextView) headView.findViewById(R.id.tv_content);
		ivLandlordPic = (ImageView) headView.findViewById(R.id.iv_pic);
		tvLikeNum = (TextView) headView.findViewById(R.id.tv_like_num);
		tvCommentNum = (TextView) headView.findViewById(R.id.tv_comment_num);
		rlGame = (RelativeLayout) headView.findViewById(R.id.rl_game);
		rlBBs = (RelativeLayout) headView.findViewById(R.id.rl_non_news);
		rlNews = (RelativeLayout) headView.findViewById(R.id.rl_news);
		// type must be non-null here; any value other than the three leaves each block with its
		// layout visibility.
		if (type.equals("news")) {
			showView(View.VISIBLE, View.GONE, View.GONE);
		} else if (type.equals("game")) {
			showView(View.GONE, View.VISIBLE, View.GONE);
		} else if (type.equals("bbs")) {
			showView(View.GONE, View.GONE, View.VISIBLE);
		}
		tvGameContent = (TextView) headView.findViewById(R.id.tv_game_content);
		tvNewsTitle = (TextView) headView.findViewById(R.id.tv_news_title);
		webview = (WebView) headView.findViewById(R.id.webview);


		listView = (ListView) findViewById(R.id.listview);
		// Adding the header before any adapter makes it list position 0; the adapter stays null
		// until message 1 sets it.
		listView.addHeaderView(headView);
		footerView = View.inflate(this, R.layout.footer_loading, null);
		rlFooterView = (RelativeLayout) footerView
				.findViewById(R.id.rl_loading_container);
		pbLoading = (ProgressBar) footerView.findViewById(R.id.pb_loading);
		txLoading = (TextView) footerView.findViewById(R.id.tv_loading);
		txLoaded = (TextView) footerView.findViewById(R.id.tv_click_to_refresh);
		listView.addFooterView(footerView);
		listView.setAdapter(null);
		listViewOnItem();

		ivLandlordPic.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		ivForward.setOnClickListener(this);
		ivOrder.setOnClickListener(this);
		rlFooterView.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);

		setListener();
	}

	private void listViewOnItem(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position != 0) {
					Intent intent = new Intent();
					intent.putExtra("tid", tid);
					intent.putExtra("title", title);
					// Positions are shifted by the header, e.g. position 3 opens the reply at
					// commentList index 2.
					intent.putExtra("pid", commentList.get(position - 1).getPid());
					intent.putExtra("content", commentList.get(position - 1)
							.getContent());
					intent.putExtra("type", 2);
					intent.setClass(SearchDetailActivity.this,
							BBSPostCommentActivity.class);
					// Request code 1; onActivityResult looks only at the result code.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	/**
	 * Runs on a worker thread, filling fields and then posting message 0, but only when at least
	 * one MyThread row came back; otherwise the header is never filled.
	 */
	private void getArtical() {
		threadContent = MyThread.getThreadContent(mContext, tid);
		List<MyThread> detailInfo = new ArrayList<MyThread>();
		int what = 0;
		if (threadContent != null) {
			detailInfo = (List<MyThread>) threadContent[0];
			pic = (List<ThreadPic>) threadContent[1];
			if (detailInfo != null && !detailInfo.equals("")
					&& detailInfo.size() > 0) {
				MyThread thread = detailInfo.get(0);
				likeNum = detailInfo.get(0).getLike();
				replicesNum = thread.getReplies();
				title = thread.getSubject();
				String postdate = detailInfo.get(0).getPostdate();
				contentStr = detailInfo.get(0).getContent();
				content = Tools.emojiToString_base(mContext, contentStr);
				avatarurl = thread.getIcon();
				if (postdate != null) {
					time = commonUtil.timeFormatConversion(postdate);
				}
				// location, baby, groupId and name are set only when home is non-empty; otherwise
				// groupId keeps its earlier value (null on the first load), and a bbs post then
				// gets the dialog.
				if (thread.getHome() != null && !thread.getHome().equals("")) {
					// home holds a numeric area id, looked up through the dao and turned into a
					// city name.
					Areas area = dao.get(Integer.valueOf(thread.getHome()));
					location = commons.getCityFromArea(area);
					baby = commons.getBabyInfoString(thread.getBabys());
					groupId = thread.getGroupid();
					name = thread.getAuthor();
				}
				what = 0;
				handler.sendMessage(handler.obtainMessage(what));
			}
		}
	}

	/**
	 * Fetches 20 replies per page. The first page starts at "0" with a new adapter on commentList
	 * and gives what 1 if rows came back, else 3. Later pages start at the adapter count (with 40
	 * rows shown, the request starts at 40) and give 2 for any non-null result, even an empty one,
	 * and 3 only on null.
	 */
	private void getComment() {
		int what;
		// Emptiness of commentList, not the adapter, decides a first page, so after the order
		// toggle clears it a fresh adapter is built and set by message 1.
		if (commentList.isEmpty()) {
			Logger.d("content:"+content);
			pageComments = Comment.getcomments(mContext, tid, "0", 20, 0, order);
			adapter = new SearchDetailAdapter(mContext, commentList);
			if (pageComments != null && pageComments.size() > 0) {
				what = 1;
			} else {
				what = 3;
			}
		} else {
			int count = adapter.getCount();
			pageComments = Comment.getcomments(mContext, tid, count, 20, 0,
					order);
			if (pageComments != null) {
				what = 2;
			} else {
				what = 3;
			}
		}
		handler.sendMessage(handler.obtainMessage(what));
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread; workers set
	 * the fields before sending only a what code.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (avatarurl != null) {
					mImageLoader.displayImage(avatarurl, ivAvatar, mContext);
				}
				// url is set only when a picture exists; it is the mini picture both shown here
				// and passed on when sharing.
				if (pic != null && pic.size() != 0) {
					url = pic.get(0).getMiniurl();
					ivLandlordPic.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, ivLandlordPic, mContext);
				} else {
					ivLandlordPic.setVisibility(View.GONE);
				}
				// cachePic runs off the UI thread; its only result is filepath, which the forward
				// click reads.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (url != null && !url.equals("")) {
							cachePic(url);
						}		
					}
				}).start();			
				if (type.equals("news")) {
					tvNewsTitle.setText(title);
					// A news body is HTML shown in the WebView, and a game body is rendered with
					// Html.fromHtml; tvContent gets the emoji-converted body for every type.
					webview.loadDataWithBaseURL("fake://not/needed", contentStr, "text/html", "utf-8", "");
				} else if (type.equals("game")) {
					tvGameContent.setText(Html.fromHtml(contentStr));
				}
				tvLikeNum.setText(likeNum);
				tvCommentNum.setText(replicesNum);
				tvTime.setText(time);
				tvTitle.setText(title);
				tvContent.setText(content);
				tvNameAddress.setText(baby + location);
				if (type.equals("bbs")) {
					ivUserLevel.setVisibility(View.VISIBLE);
					tvName.setVisibility(View.VISIBLE);
					tvName.setText(name);				
					// A bbs post with no group id shows the dialog, and closing it ends the
					// activity.
					if (groupId == null) {
						dialog();
					}
				}
				break;
			case 1:
				// The first page appends, hides the spinner and attaches the adapter; case 2 only
				// notifies, since the adapter is already attached.
				commentList.addAll(pageComments);
				shwoFooterView();
				listView.setAdapter(adapter);
				break;
			case 2:
				commentList.addAll(pageComments);
				shwoFooterView();
				adapter.notifyDataSetChanged();
				break;
			case 3:
				shwoFooterView();
				// Case 3 means no more replies: the footer shows this text instead of the spinner.
				txLoaded.setText("评论已经获取到最后");
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// favor equal to "1" re-shows likeNum; any other favor value is shown as a toast
				// text.
				Bundle bundle = msg.getData();
				String favor = bundle.getString("favor");
				String type = bundle.getString("type");
				String like_count = bundle.getString("like_count");
				if (favor.equals("1")) {
					if (likeNum != null && !likeNum.equals("")) {
						int likeCount = Integer.valueOf(likeNum);
						tvLikeNum.setText(likeNum);
					}
				} else {
					publicMethod.showTextToast(mContext,favor);
				}
				break;
			}
		}
	};

	/**
	 * The positive button dismisses the dialog and finishes the activity.
	 */
	private void dialog() {
		dialog = new AlertDialog.Builder(this)
				.setMessage("该版块不存在")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	/**
	 * For example, tid 123 gives APP_FILE_PATH + "/share/123.jpg"; filepath is set only when the
	 * download succeeds, so forward passes null until then.
	 */
	private void cachePic(String picUrl) {
		// 帖子第一张图存到本地，分享时一起带上
		String path = RenlavexSettings.APP_FILE_PATH + "/share/" + tid + ".jpg";
		if (URLHelper.getFileByUrl(picUrl, path)) {
			filepath = path;
		}
	}
	
	View footerView;
	/**
	 * Leaving the spinner INVISIBLE is what the refresh and click guards test for "not loading".
	 */
	private void shwoFooterView() {
		pbLoading.setVisibility(View.INVISIBLE);
		txLoading.setVisibility(View.INVISIBLE);
		txLoaded.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_loading_container:
			refresh();
			break;
		case R.id.iv_comment:
			// A comment can only be started while no reply page is loading.
			if (pbLoading.getVisibility() == View.INVISIBLE) {
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("title", title);
				intent.putExtra("type", 1);
				intent.setClass(this, BBSPostCommentActivity.class);
				startActivityForResult(intent, 1);
			} else {
				publicMethod.showTextToast(mContext,"正在加载，请稍后...");
			}
			break;
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_order:
			if (pbLoading.getVisibility() == View.INVISIBLE) {
				// Toggles between 0 and 1. It clears the list so the next getComment loads a first
				// page in the new order, and saves the choice with saveSetting.
				if (order == 0) {
					order = 1;
				} else {
					order = 0;
				}
				commentList.clear();
				Config cf = new Config();
				if (order == 0) {
					cf.setBbsCommontOrder(true);
					publicMethod.showTextToast(mContext,"最先回复");
				} else if (order == 1) {
					cf.setBbsCommontOrder(false);
					publicMethod.showTextToast(mContext,"最新回复");
				}
				cf.saveSetting(mContext);
				if (adapter != null) {
					adapter.notifyDataSetInvalidated();
				}
				// the first page loads: the spinner shows, as in refresh, so no second load starts
				pbLoading.setVisibility(View.VISIBLE);
				txLoading.setVisibility(View.VISIBLE);
				txLoaded.setVisibility(View.INVISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						getComment();
					}
				}).start();
			}else {
				publicMethod.showTextToast(mContext,"正在加载，请稍后...");
			}
			break;
		case R.id.iv_pic:
			// Passes every picture's full url, read straight from threadContent slot 1, to the
			// image viewer.
			List<ThreadPic> picList = (List<ThreadPic>) threadContent[1];
			String arrayPic[] = new String[picList.size()];
			for (int i = 0; i < picList.size(); i++) {
				arrayPic[i] = picList.get(i).getUrl();
			}
			startActivity(new Intent(this, BBSSwitchImgActivity.class)
					.putExtra("attach", arrayPic));
			break;
		case R.id.iv_forward:
			if (pbLoading.getVisibility() == View.INVISIBLE) {
				// Needs a connection before sharing tid, body, cached file, title, a fixed text
				// and the mini url.
				if (publicMethod.hasInternetConnection(mContext)) {
					if (pbLoading.getVisibility() == View.INVISIBLE) {
							CommonShare.gotoShareActivity(mContext, tid, contentStr, filepath, title, "分享自专业的育儿软件@宝贝全计划", url);
					}else {
						publicMethod.showTextToast(mContext,"正在加载，请稍后...");
					}
				} else {
					publicMethod.showTextToast(mContext,"没有网络，请连接网络后再试");
				}
			}  else {
				publicMethod.showTextToast(mContext,"正在加载，请稍后...");
			}
			break;
		case R.id.iv_avatar:
			// The author name goes in as both nickname and subject.
			mContext.startActivity(new Intent(mContext,
					InfoPostMessageActivity.class)
					.putExtra("nickname", name).putExtra("subject", name));
			break;
		}
	}
	
	private void setListener() {
		AbsListView.OnScrollListener osListener = new AbsListView.OnScrollListener() {
			// The list position of the last visible row, with the header and footer counted as
			// rows.
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					// header view shifts the last index by one
					int count = adapter.getCount();
					count = count + 1;
					// With 20 replies the adapter count is 20, which becomes 21: the header is 0,
					// replies are 1 to 20 and the footer is 21, so the next page loads once the
					// footer is visible and scrolling stops.
					if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
						refresh();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		};
		listView.setOnScrollListener(osListener);
	}

	public void refresh() {
		// The spinner stays visible until the handler's message 1, 2 or 3 hides it again; while
		// it shows, a page is on its way and no second load starts.
		if (pbLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		// The spinner is shown before the thread starts, so a second trigger already sees it and
		// returns.
		pbLoading.setVisibility(View.VISIBLE);
		txLoading.setVisibility(View.VISIBLE);
		txLoaded.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getComment();
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// RESULT_OK reruns onCreate, which replaces commentList with an empty list and reloads
			// the post and replies from the first page; other result codes change nothing.
			onCreate(null);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
