/*
 * Lets a logged-in user post a comment, with an optional picked image, either on a topic or as a
 * reply to an existing comment. onCreate reads the topic id, title and type from the launching
 * Intent and then builds the views. The post button runs the upload on a background thread, which
 * reports back to the main-thread handler by message code. Picking an image goes through
 * onActivityResult, which resizes it, writes it as a JPEG and stores its path in photoFilePath, so
 * the upload can send it with its decoded width and height.
 */
package com.renlavex.fm.bbs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.bbs.hunluan.PhotoProcess;
import com.renlavex.fm.bbs.hunluan.PublicMethod;
import com.renlavex.fm.bbs.loadimg.ImageLoader;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.util.Tools;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 
 * 在版块里对某一个话题发表评论
 */
public class BBSPostCommentActivity extends BaseActivity {
	
	private Context mContext;
	private ImageLoader mImageLoader;
	
	RelativeLayout relativelayout;
	TextView tvToptitle, tvTitle, tvLabelValue;
	EditText editText; 
	ImageView ivCancel;
	private ImageView ivAddPic;
	Button btnpost;
	ProgressBar pbSending;
	TextView txSending;
	String from;
	private ProgressDialog progressDialog;
	private PublicMethod publicMethod;

	private String tid;
	private String title;
	private String pid;
	private int type;
	private String content;
	String email;
	private Commons commons;
	private String photoFilePath = "";
	/**
	 * Set before the upload thread starts and cleared only when the handler gets code 1. While it
	 * is true the post button does nothing, so a second tap cannot start a second upload.
	 */
	private boolean isPosting = false;
	/**
	 * Filled on the upload thread by getWidthAndHeight just before the request is sent, and 0
	 * until then.
	 */
	private int width = 0, height = 0;
	String topics_category_id;
	/**
	 * External storage root, joined with SAVE_PATH_IN_SDCARD to form the folder that picked images
	 * are written to.
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_PATH_IN_SDCARD = "/bodoo/babyplan/head/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_postmessage);
		mContext = this;
		mImageLoader = new ImageLoader(mContext);
		commons = new Commons();
		publicMethod = new PublicMethod();
		// 获取传值
		getData();
		initView();
		setView();
		setListener();
	}

	/**
	 * 获取传值
	 */
	private void getData() {
		// Every read goes through getExtras(), so the launching Intent must carry extras; tid,
		// title and type are read for both kinds of post.
		Intent i = this.getIntent();
		// 取主题ID
		tid = i.getExtras().getString("tid");
		title = i.getExtras().getString("title");
		type = i.getExtras().getInt("type");
		// 根据跳转类型来区分 通过判断是否是主贴和回复 来确定是否显示被回复人用户名和被回复的内容
		// 类型 2 表示回复评论
		if (type == 2) {
			pid = i.getExtras().getString("pid");
			content = i.getExtras().getString("content");
		} else {
			// For a comment on the topic itself, the parent id is "0" and the header shows the
			// topic title.
			pid = "0";
			content = title;
		}

	}

	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		btnpost = (Button) findViewById(R.id.iv_confirm);
		tvToptitle = (TextView) findViewById(R.id.tv_toptitle);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLabelValue = (TextView) findViewById(R.id.tv_label_value);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		editText = (EditText) findViewById(R.id.et_content);
		ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
		
		// The header shows at most the first 15 characters, with emoji converted by
		// Tools.emojiToString; a 20-character content shows characters 0 to 14. Null or empty
		// content leaves the header unset.
		if(content!=null && !content.equals("")){
			SpannableString contentSpan = Tools.emojiToString(mContext, content);
			if(content.length()>15){
				contentSpan = (SpannableString) contentSpan.subSequence(0, 15);
			}
			tvTitle.setText(contentSpan);
		}
		
		tvLabelValue.setText(R.string.comment);
		
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setFocusableInTouchMode(true);
				v.setEnabled(true);
				v.requestFocus();
				v.setFocusable(true);
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				System.out.println("++++++ :3");
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				System.out.println("++++++ :2");
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				System.out.println("++++++ :1");
				
			}
		});

	}

	private void setView() {
		tvToptitle.setText(R.string.comment_topic);

	}

	private void setListener() {

		btnpost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPosting) {
					// Checks run in order: empty text shows a toast, a logged-out user is sent to
					// LoginActivity without posting, and only then does the upload start.
					if (editText.getText().length() == 0) {
						new ToastUtil().showTextToast(
								BBSPostCommentActivity.this, "发送失败，内容不能为空");
					} else {
						if (!UserBiz.isLogin(mContext)) {
							startActivity(new Intent(mContext,
									LoginActivity.class));
						} else {
							showDialog();
							// Set on the UI thread before the worker starts, so any later tap
							// already sees it.
							isPosting=true;
							new Thread(new Runnable() {
								public void run() {
									Message sendingMsg = handler.obtainMessage();
									sendingMsg.what = 2;
									handler.sendMessage(sendingMsg);
									// The text is read and URL-encoded on the worker thread. The
									// photo path is whatever the last image pick stored, or the
									// initial value if no image was picked.
									String sContent = editText.getText().toString();
									File sPhoto = new File(photoFilePath);
									getWidthAndHeight(photoFilePath);
									CommonUtil util = new CommonUtil();
									sContent = util.urlEncod(sContent);
									
									// Blocks the worker until MyThread returns. A non-empty reply
									// is sent as code 1 with the string as obj, while a null or
									// empty reply is sent as code 0.
									String reply = MyThread.getThreadReply(mContext,sPhoto, width, height, tid, title, sContent, pid);
									if (reply != null && reply.length() > 0) {
										Message msg = handler.obtainMessage();
										msg.what = 1;
										msg.obj = reply;
										handler.sendMessage(msg);
									} else {
										Message msg = handler.obtainMessage();
										msg.what = 0;
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					}
				}

			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		
		ivAddPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard, then opens the system content picker limited to images;
				// request code 2 is the value onActivityResult matches.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 2);  
			}
		});
	}
	
	private void getWidthAndHeight(String filePath){
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		// With inJustDecodeBounds set, decodeFile reads only the image header, so outWidth and
		// outHeight are filled without allocating pixels; they are -1 when the file cannot be
		// decoded.
		opts.inJustDecodeBounds = true;
		// 只读取图片尺寸，不加载像素
		BitmapFactory.decodeFile(filePath, opts);
		
		width = opts.outWidth;
		height = opts.outHeight;
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	      
	    // A cancelled pick returns early, leaving any earlier photoFilePath and the focus state as
	    // they were.
	    if (resultCode == RESULT_CANCELED) {  
	        return; 
	    }  
	    switch (requestCode) {
	    case 2:
	    	if (data != null) {
	            Uri uri = data.getData();
	            ContentResolver cr = this.getContentResolver();  
	            Cursor cursor = cr.query(uri, null, null, null, null);             // 读取系统的媒体文件
	            if (cursor != null) {
	                cursor.moveToFirst();  
	                cursor.close();
	            }
	            
	            // The picked image is resized and saved as a new JPEG, and that copy, not the
	            // original uri, is what the add-picture icon shows and the upload sends.
	            Bitmap cameraBitmap = PhotoProcess.ResizedImageToBitmap(uri, 600, 1500, mContext);
	            photoFilePath = doPickedPhoto(cameraBitmap);
	            mImageLoader.displayImage(photoFilePath, ivAddPic, mContext);
	    	}
        	break;
	    }
	    // Runs for any result that was not cancelled, including request codes other than 2.
	    editText.setFocusable(true);
	}
	/**
	 * 处理拍照之后的照片数据
	 * 
	 * @param cameraBitmap
	 * @return 返回压缩之后的照片路径
	 */
	public String doPickedPhoto(Bitmap cameraBitmap) {
		String filePathOUT = null;
		FileOutputStream fileOutPutStream = null;
		// The folder is created before the storage check, and both branches return the built path.
		// A caller therefore gets a path even when no file was written because storage is missing
		// or the stream failed to open.
		File destDir = new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD);

		String fileName = getGeneratedPhotoFileName();
		filePathOUT = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + fileName;
		destDir.mkdirs();
		PublicMethod publicMethod = new PublicMethod();
		if (publicMethod.hasSdcard() && (filePathOUT != null && !filePathOUT.equals(""))) {
			try {
				fileOutPutStream = new FileOutputStream(filePathOUT);

				// Quality 100 is the JPEG maximum, so any size reduction comes only from the
				// earlier resize.
				cameraBitmap
						.compress(Bitmap.CompressFormat.JPEG, 100, fileOutPutStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Flush and close run whether or not compress succeeded; a stream that failed to
				// open is still null and is skipped.
				if (fileOutPutStream != null) {
					try {
						fileOutPutStream.flush();
						fileOutPutStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return filePathOUT;
		} else {
			return filePathOUT;
		}
	}

	/**
	 * 生成图片的文件名称
	 * 
	 * @return 照片的名称
	 */
	public static String getGeneratedPhotoFileName() {
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		// Names have one-second resolution, so two pictures saved within the same second get the
		// same name and the second overwrites the first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return sdf.format(date) + ".jpg";
	}
	public void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");
		builder.setTitle("提示");
		// Only the positive button finishes the activity; the negative button just closes the
		// dialog and keeps the typed text.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both ask for confirmation before leaving, because unsent text is
		// discarded; only the dialog's 确定 leaves.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialog();
			// Returning true consumes the key, so the default back handling does not also close
			// the screen.
			return true;
		case KeyEvent.KEYCODE_HOME:
			dialog();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {

		// Without a connection no progress dialog is shown, but the caller still starts the
		// upload.
		if (publicMethod.hasInternetConnection(mContext)) {
			progressDialog = commons.showProgress(progressDialog, mContext,
					"正在发送，请稍后");
		}

	}

	private void dismissPro() {
		// The field is replaced by whatever Commons returns, as with showProgress in showDialog.
		progressDialog = commons.dismissProgress(progressDialog);
	}

	/**
	 * Created on the main thread, so messages from the upload thread are handled there and can
	 * touch views. Code 2 has no case and has no effect.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BBSPostCommentActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				// Code 0, sent when the reply is null or empty, reports RESULT_OK to the caller
				// and closes the screen; isPosting is not reset because the activity finishes.
				setResult(RESULT_OK);
				dismissPro();
				finish();
				break;
			case 1:	// There is a error
				Toast.makeText(BBSPostCommentActivity.this,
						"发送失败：" + msg.obj, Toast.LENGTH_LONG).show();
				dismissPro();
				// the screen stays with the text, to be sent again
				isPosting = false;
				break;
			}
		}
	};

}
