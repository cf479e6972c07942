/*
 * Shows the stories of one book, named by the bookId, titile and desctext intent extras. A
 * StoryTask first shows the stories already stored under the book title. It then fetches the
 * book's stories in the background, saves the ones not yet stored and shows the combined list.
 * Each fetch arms a 10-second timer: if the list is still empty by then, handler message 7 closes
 * the progress dialog and shows the no-network panel, whose reload image starts another fetch. The
 * most recently created instance writes its timestamp to the "BABYFM_DATA" preferences as
 * StoryActivitySign, and an instance shows its progress dialog or the message 22 retry dialog only
 * when that value matches its own sign.
 */
package com.renlavex.fm.news.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialogList;
import com.renlavex.fm.my.activity.biz.task.DownloadAllTask;
import com.renlavex.fm.news.activity.adapter.StoryAdapter;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.StoryBiz;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.news.view.Slide;
import com.renlavex.fm.util.DialogUtil;
import com.renlavex.fm.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


public class StoryActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    ListView lv;

    StoryAdapter mStoryAdapter;

    /**
     * Null until the first StoryTask's onPreExecute reads the store. onResume reloads it only once
     * it is non-null, and the create-list row hands it to the favorites dialog.
     */
    List<Story> mStoryList;

    TextView tvTop;
    TextView tvCreateList;
    private RelativeLayout rlCreateList;

    TextView tvDesctext;

    SharedPreferences spfStory;

    /**
     * bBookId is passed to every StoryTask. bTitile is the key for every local lookup through
     * getListByBookname.
     */
    int bBookId;
    String bTitile;

    private RelativeLayout noNetwork;
    private ImageView reload;
    Dialog dialog;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_story);
        TextView tvTop = (TextView) findViewById(R.id.top);
        lv = (ListView) findViewById(R.id.listview);
        List<Story> storyList = new ArrayList<Story>();
        // An empty adapter is installed at once so that the getCount checks in onRestart and in
        // the timer work before any fetch has finished.
        mStoryAdapter = new StoryAdapter(mContext, storyList, mImageLoader, false);
        lv.setAdapter(mStoryAdapter);
        tvCreateList = (TextView) findViewById(R.id.tv_create_list);
        rlCreateList = (RelativeLayout) findViewById(R.id.rl_create_list);
        tvDesctext = (TextView) findViewById(R.id.tv_desctext);

        noNetwork = (RelativeLayout) findViewById(R.id.rl_wanglibugeili);
        reload = (ImageView) findViewById(R.id.iv_wanglibugeili_cxjz);

        noNetwork.setVisibility(View.GONE);

        ivIconLabel = (ImageView) findViewById(R.id.iv_icon_label_story);

        mContext = this;
        spfStory = mContext.getSharedPreferences("BABYFM_DATA", MODE_PRIVATE);
        spfPlay = getSharedPreferences("PLAY_SHEZHI", MODE_PRIVATE);

        // Timestamp identifying this instance; later compared to decide whether dialogs belong to it
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        String date = sDateFormat.format(new Date());
        sign = date;

        // Committed before the StoryTask below starts. execute runs onPreExecute at once on this
        // thread, and onPreExecute compares this stored value with sign to decide whether to show
        // the progress dialog.
        SharedPreferences.Editor ed = spfStory.edit();
        ed.putString("StoryActivitySign", date);
        ed.commit();

        Bundle extras = getIntent().getExtras();
        bBookId = extras.getInt("bookId");
        Log.d("VIEW", "JSON数据保错：" + bBookId);
        bTitile = extras.getString("titile");
        String desctext = extras.getString("desctext");
        tvTop.setText(bTitile);
        tvDesctext.setText(desctext);

        // getInt returns 0 when the extra is missing, so a missing or zero id starts no fetch and
        // only shows a toast.
        if (bBookId != 0) {
            new StoryTask().execute(bBookId);
        } else {
            Toast.makeText(mContext, "请重新点击...", 2000).show();
        }

        // onPreExecute has already run, so mStoryList here holds the stories stored for the title,
        // or null. Stories whose download path is non-empty are left out of needDownloadList.
        needDownloadList = new ArrayList<Story>();
        if (mStoryList != null) {
            for (Story story : mStoryList) {
                if (story.getDownloadPath() != null && !story.getDownloadPath().equals("")) {
                    continue;
                }
                needDownloadList.add(story);
            }
        }

        rlCreateList.setOnClickListener(this);
        reload.setOnClickListener(this);

        Slide slide = new Slide();
        slide.slidingControl(mContext, ivIconLabel);
        ivIconLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Slide slide = new Slide();
                slide.onClickView(ivIconLabel);
            }
        });
        conservedPlayList();

    }

    private void conservedPlayList() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to a list that is still empty, the panel is shown at once instead of after
        // the timer.
        if (lv.getAdapter().getCount() <= 0) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlCreateList) {
            // The dialog opens only when isNullShowErrorMessage returns false for the list. With
            // no connection, a toast is shown first and the dialog still opens.
            if (!isNullShowErrorMessage(mStoryList)) {
                if (!isConnected()) {
                    new ToastUtil().showTextToast(mContext, "");
                }
                Dialog dialog = new AddFavoriteListDialogList(mContext, mStoryList);
                dialog.show();
            }
        } else if (v == reload) {
            // A new fetch hides the panel again in onPreExecute and re-arms the 10-second timer.
            new StoryTask().execute(bBookId);
        }
    }

    /**
     * Fires once, 10 s (1000 * 10 ms) after each fetch starts, on the timer thread. It posts
     * message 7 so the panel and dialog are changed on the main thread. Every fetch creates a new
     * Timer in place of the last fetch's, and onDestroy cancels the last one.
     */
    private void openTiming() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lv.getAdapter().getCount() <= 0) {
                    handler.sendEmptyMessage(7);
                }
            }
        }, 1000 * 10);
    }

    private class StoryTask extends AsyncTask<Integer, Integer, List<Story>> {
        private int id = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            openTiming();
            noNetwork.setVisibility(View.GONE);
            StoryDaoImpl dao = new StoryDaoImpl(mContext);
            mStoryList = dao.getListByBookname(bTitile);
            if (mStoryList != null && mStoryList.size() > 0) {
                mStoryAdapter = new StoryAdapter(mContext, mStoryList, mImageLoader, false);
                lv.setAdapter(mStoryAdapter);
            } else {
                // The progress dialog is shown only when nothing is stored and this instance's
                // sign is still the saved one. A newer instance of this activity therefore
                // suppresses it here.
                String savedSign= spfStory.getString("StoryActivitySign", "");
                if(savedSign.equals(sign)) {
                    progressDialog = ProgressDialog.show(mContext, "请稍等...", "获取数据中...", true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The back key can dismiss it, but a touch outside cannot.
                    progressDialog.setCancelable(true);
                }
            }

        }

        @Override
        protected void onPostExecute(List<Story> result) {
            // result is the stored list plus the new stories. On a null or empty result, the progress
            // dialog and panel are left alone here. The 10-second check then hides the dialog and
            // shows the panel if the list is still empty.
            if (result!=null && result.size() > 0) {
                mStoryList=result;
                mStoryAdapter = new StoryAdapter(mContext, result, mImageLoader, false);
                lv.setAdapter(mStoryAdapter);
                noNetwork.setVisibility(View.GONE);
                DialogUtil.dissmiss(progressDialog);
            } else {
            	// On failure the adapter is kept, but mStoryList is re-read from the store so that
            	// onResume and the create-list dialog use current data.
            	StoryDaoImpl dao = new StoryDaoImpl(mContext);
                mStoryList = dao.getListByBookname(bTitile);
                if(mStoryList != null){
                	mStoryList.size();
                }
            }
        }

        @Override
        protected List<Story> doInBackground(Integer... params) {
            id = params[0];
            StoryDaoImpl dao = new StoryDaoImpl(mContext);
            List<Story> result = new StoryBiz().getStory(params[0]);
            if (result != null && result.size() > 0) {
                // Store only the stories not already saved for this book
                List<Story> storedList = dao.getListByBookname(result.get(0).getBookname());
                result.removeAll(storedList);
                storedList.addAll(dao.insertAll(result));
                result = storedList;
            } else {
                // Null covers both a failed and an empty fetch, and sends onPostExecute to its
                // else branch.
                result = null;
            }
            return result;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mStoryList != null) {
            StoryDaoImpl dao = new StoryDaoImpl(mContext);
            mStoryList = dao.getListByBookname(bTitile);
            mStoryAdapter = new StoryAdapter(mContext, mStoryList, mImageLoader, false);
            lv.setAdapter(mStoryAdapter);
            noNetwork.setVisibility(View.GONE);
        }
        Slide slide = new Slide();
        slide.onResumeView(mContext, ivIconLabel);
    }

    private ImageView ivIconLabel;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending check from posting message 7 to the handler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there even when the timer
     * thread posts the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    DialogUtil.dissmiss(progressDialog);
                    noNetwork.setVisibility(View.VISIBLE);
                    break;
                // Builds a retry dialog whose image closes the dialog and starts a new StoryTask
                // for the same book.
                case 22:
                    String savedSign = spfStory.getString("StoryActivitySign", "");
                    Log.d("VIEW", "StoryActivitySign连接失败:"+sign+ "现在----------------的id："+savedSign);
                    dialog = new Dialog(mContext, R.style.customDialog);
                    dialog.setContentView(R.layout.mydialog);
                    iv_custom = (ImageView) (dialog.findViewById(R.id.iv_custom_img));
                    iv_custom.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            new StoryTask().execute(bBookId);
                        }
                    });

                    // Show the retry dialog only when this instance is the one in the foreground
                    ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);  
                        // The dialog is shown only when the top task's activity is this class and
                        // no newer instance has overwritten the saved sign. Both checks must pass.
                        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                        String topClassName = runningTasks.get(0).topActivity.getClassName();
                        String tag = "com.renlavex.fm.news.activity.StoryActivity";     
                        if(topClassName.equals(tag) && savedSign.equals(sign)) { 
                            	Log.d("QND", "是当前的Activty");
                                dialog.show();
                        }
                        else {     
                           Log.d("QND", "不是当前的Activty");
                    }
                    break;
            }
        }
    };
    ProgressDialog progressDialog;
    private SharedPreferences spfPlay;
    ArrayList<Story> needDownloadList;
    DownloadAllTask downloadAllTask;

    private ImageView iv_custom;
    /**
     * Starts empty and is set in onCreate. A differing saved value means a later instance has been
     * created since.
     */
    String sign="";
}
