/*
 * Android screen for editing the signed-in user's profile: nickname, phone, gender, avatar and
 * home area. On create it builds an area-picker popup with three linked wheels, binds the form
 * views and listeners, and loads the area tree on a background thread; the main-thread handler
 * fills the wheels once the tree arrives. onResume reads the "USER" preferences to show the avatar
 * and level icon, and on the first resume only it fills the form fields. Saving stores the edits
 * in those preferences when no EMAIL is stored; otherwise a worker thread uploads any new avatar,
 * sends the profile to the server and reports back through the same handler.
 */
package com.renlavex.fm.my.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.Area;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.HttpPostPic;
import com.renlavex.fm.bbs.hunluan.PhotoUtil;
import com.renlavex.fm.bbs.hunluan.UserPhoto;
import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.util.Logger;

import java.io.File;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.NameValuePair;

/**
 * Serves as its own wheel-change listener and as the click listener for the city field and the
 * popup's two buttons; its fields carry state between lifecycle callbacks, worker threads and the
 * two handlers.
 */
public class InfoUserActivity extends BaseActivity implements OnWheelChangedListener,View.OnClickListener {

	private static final String TAG = "InfoUserActivity";
	protected static String tempPic;
	//头像
	private ImageView info_user_avatar;
	//当前等级
	private ImageView ivIcon;
	//名字
	private EditText info_user_et_name;
	//手机
	private EditText info_user_et_phone;
	//地区
	private EditText info_user_city;
	//保存
	private Button info_user_save;
	//性别
	private RadioButton info_baby_father;
	private RadioButton info_baby_mother;
	private RadioButton info_baby_other;

	private String nicename;
	private String sex = "";
	private String email;
	private String mobile;
	private String homeId;
	private String uid;
	/**
	 * These three start as "" and are never assigned in this class; onResume uses them as defaults
	 * for preference lookups and prefers them over stored values when non-empty.
	 */
	private String tmpName = "";
	private String tmpSex = "";
	private String tmpPhone = "";

	/**
	 * Local path of a newly picked avatar, set in onActivityResult; when non-empty, onResume shows
	 * it instead of avatar_url and saving uploads it.
	 */
	private String tmpPhotoFilePath;
	/**
	 * Stored avatar: a value starting with "/" is opened as a local file, anything else is
	 * downloaded as a URL.
	 */
	private String avatar_url;
	private String channel;
	private String groupId;
	
	RelativeLayout relativelayout;
	/**
	 * Sending overlay made visible during a server save and set INVISIBLE by the handler when the
	 * result arrives.
	 */
	View footerView;
	ProgressBar pbSending;
	TextView txSending;

	/**
	 * Target of the camera capture; it has to survive until onActivityResult gets request 1 and
	 * passes it on to be cropped.
	 */
	protected File mCurrentPhotoFile;

	private Context mContext;

	/************PopupWindow中的***********/
	private PopupWindow areaPopup;
	private View view;

	/**
	 * Built on the background thread in initElements, then attached to the wheels only inside the
	 * handler on the UI thread.
	 */
	private ArrayWheelAdapter<String> provinceAdapter;
	private ArrayWheelAdapter<String> cityAdapter;
	private ArrayWheelAdapter<String> districtAdapter;
	/** 所有省 **/
	private ArrayList<Area> provinceArray;
	/** 所有市 **/
	private ArrayList<Area> cityArray;
	/** 所有区 **/
	private ArrayList<Area> districtArray;
	/** 选中的区 **/
	private Area districtArea;
	/**
	 * Cascading wheels: a province change rebuilds the city and district lists, and a city change
	 * rebuilds the district list.
	 */
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private Button city_back;
	private Button city_finish;
	/****************************/

	private Area area = new Area();

	/**
	 * Counts completed form fills so that fields load from preferences only on the first onResume;
	 * later resumes, such as the return from the camera or crop screens, keep the user's unsaved
	 * edits.
	 */
	private int countNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_user);
		mContext = this;

		// initPopupWindow has to run before initElements starts its thread, because the
		// LOAD_CITY_DONE handler uses the wheels it finds; initView has to run before setListener,
		// which attaches to the views initView looks up.
		initPopupWindow();
		initView();
		setListener();
		initElements();
	}

	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.rl_container);
		info_user_avatar = (ImageView) findViewById(R.id.iv_avatar);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		info_user_save = (Button) findViewById(R.id.iv_confirm);
		info_user_et_name = (EditText)findViewById(R.id.et_my_name);
		info_user_et_phone = (EditText)findViewById(R.id.et_phone);
		info_user_city = (EditText)findViewById(R.id.et_city);
		// TYPE_NULL stops the soft keyboard from opening, so a tap on the city field only opens
		// the area popup through onClick.
		info_user_city.setInputType(InputType.TYPE_NULL);
		info_user_city.setInputType(InputType.TYPE_NULL);
		info_baby_father = (RadioButton)findViewById(R.id.rb_father);
		info_baby_mother = (RadioButton)findViewById(R.id.rb_mother);
		info_baby_other = (RadioButton)findViewById(R.id.rb_other);
		// The overlay is inflated separately and added on top of the form container.
		footerView = View.inflate(this, R.layout.fragment_sending, null);
		pbSending = (ProgressBar)footerView.findViewById(R.id.pb_sending);
		txSending = (TextView)footerView.findViewById(R.id.tv_sending);
		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The sending indicator is centered over the form.
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativelayout.addView(footerView, footerViewLayoutParams);
		info_user_city.setOnClickListener(this);
	}

	private void initElements() {
		// The area tree is read off the UI thread; this thread only builds data and adapters and
		// leaves every view change to the handler.
		new Thread(new Runnable() {
			public void run() {
				provinceArray = Area.getAreaArrayList(mContext);
				provinceAdapter = new ArrayWheelAdapter<String>(
						InfoUserActivity.this, Area.getAllAreaName(provinceArray));
				System.out.println("provinceArray :"+String.valueOf(provinceArray));
				System.out.println("homeId :"+homeId);
				// With a null or empty tree nothing is posted, so the wheels stay empty and the
				// city field stays blank.
				if (provinceArray != null && provinceArray.size() > 0) {
					// The initial lists are the first province's cities and that city's districts,
					// matching the three wheels all starting at index 0; this assumes the first
					// province and city each have at least one child.
					cityArray = provinceArray.get(0).getChild();
					cityAdapter = new ArrayWheelAdapter<String>(
							InfoUserActivity.this, Area.getAllAreaName(cityArray));
					districtArray = cityArray.get(0).getChild();
					districtAdapter = new ArrayWheelAdapter<String>(
							InfoUserActivity.this, Area.getAllAreaName(districtArray));
					
					// HOME straight from the preferences: onResume, which sets homeId, may not have run yet
					area = Area.findAreaById(provinceArray, getSharedPreferences("USER", MODE_PRIVATE).getString("HOME", ""));
					
					// The message carries the area matched to the stored HOME id, which may be
					// null when no area matches.
					handler.sendMessage(handler.obtainMessage(
							LOAD_CITY_DONE, area));
				}
			};
		}).start();
	}


	private void setListener() {
		info_user_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(email == null && email.length() <= 0){
					Toast.makeText(InfoUserActivity.this, "请先登录", Toast.LENGTH_LONG).show();
					return;
				}

				if(info_user_et_name.length() <= 0){
					Toast.makeText(InfoUserActivity.this, "用户昵称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				File uploadHead = null;
				// Gender codes: father is "1", mother is "2", anything else is "3"; onResume maps
				// "1" and "2" back to the same buttons.
				if(info_baby_father.isChecked()){
					sex = "1";
				}else if(info_baby_mother.isChecked()){
					sex = "2";
				}else{
					sex = "3";
				}
				if(tmpPhotoFilePath != null && tmpPhotoFilePath.length() > 0)
					uploadHead = new File(tmpPhotoFilePath);


				SharedPreferences setting = getSharedPreferences("USER", MODE_PRIVATE);
				String STR_EMAIL = setting.getString("EMAIL", null);
				// No stored EMAIL means the edits are saved only locally with STR_NEEDUPDATE set
				// to "1" and the screen closes; with an EMAIL they go to the server instead.
				if(STR_EMAIL == null){
					setting = getSharedPreferences("USER", MODE_PRIVATE);
					SharedPreferences.Editor se = setting.edit();
					se.putString("STRING_USERNAME", info_user_et_name.getText().toString());
					// A non-empty tmpSex wins over the gender taken from the radio buttons.
					if(tmpSex == null || tmpSex.equals("")){
						se.putString("SEX", sex);
					}else{
						se.putString("SEX", tmpSex);
					}
					// With no newly picked photo, AVATAR_URL keeps the value read in onResume.
					if(tmpPhotoFilePath == null || tmpPhotoFilePath.equals("")){
						se.putString("AVATAR_URL", avatar_url);
					}else{
						se.putString("AVATAR_URL", tmpPhotoFilePath);
					}
					se.putString("MOBILE", info_user_et_phone.getText().toString());
					se.putString("STR_NEEDUPDATE", "1");
					// HOME changes only when a district was picked on the wheels; otherwise the
					// HOME id loaded in onResume is written back.
					if(districtArea != null)
						homeId = districtArea.getAreaid();
					se.putString("HOME", homeId);
					// commit writes synchronously, so the values are on disk before finish closes
					// the screen.
					se.commit();

					Toast.makeText(InfoUserActivity.this, "尚未注册，用户信息已保存，将在注册时自动更新至服务器", Toast.LENGTH_LONG).show();
					finish();
				}else{
					
					footerView.setVisibility(View.VISIBLE);
					pbSending.setVisibility(View.VISIBLE);
					txSending.setVisibility(View.VISIBLE);
					
					// Effectively final copy so that the worker thread can read the chosen file.
					final File file = uploadHead;
					new Thread(new Runnable() {
						@Override
						public void run() {
							String message = "";
							// The User object is only logged here; the server update below takes
							// the uid, name, gender, phone and homeId as separate arguments.
							User user = new User();
							// 装载用户（User）对象
							User tempUser = new User(mContext);
							user.setUid(tempUser.getUid());
							user.setMobile(info_user_et_phone.getText().toString());
							user.setGender(sex);
							user.setUsername(info_user_et_name.getText().toString());
							System.out.println("districtArea :"+String.valueOf(districtArea));
							if(districtArea != null){
							user.setHome(cityArray.get(0).getChild().get(0).getAreaid());
							// homeId takes the picked district so that the server update sends it;
							// with no pick, the HOME id from onResume is sent.
							homeId = districtArea.getAreaid();
							}
							Logger.d("----- onClick ------3");
							Logger.d("user:" + user);
							// The avatar goes up first, and its response is only logged, so the
							// profile update runs whatever the upload returns.
							if (file != null) {
								// 上传头像
								String url = UserBiz.getUploadUserAvatar();
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
								String uploadFile = new HttpPostPic().post(url, params, file, new MyCookie(mContext));
								Logger.d("uploadFile :" + uploadFile);
							}

							Logger.d("homeId  :" + homeId);
							// Any exception becomes a fixed network-failure text, which is then
							// shown like a server message.
							try {
								// 更新用户至服务器
								String result = UserBiz.updataUserInfo(mContext, uid,
										info_user_et_name.getText().toString(), sex, info_user_et_phone.getText().toString(), homeId);
								message = result;
							} catch (Exception e) {
								e.printStackTrace();
								message = "网络不给力,更新失败";
							}
							Log.d("QND", "保存更新返回结果：" + message);
							
							// A null result shows the refresh-login dialog and posts what 0
							// (success toast, then finish); any non-null text, the failure text
							// included, posts what 1, which shows it and keeps the screen open.
							if(message == null){
								CommonDialog commonDialog = new CommonDialog();
								commonDialog.loginForRefresh(InfoUserActivity.this);
								
								Message msg = handler.obtainMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}else{
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = message;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});
		

		info_user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHead();
			}
		});

	}

	/**
	 * Offers two sources: item 0 opens the gallery crop at 500 by 500 under request 2, item 1
	 * opens the camera under request 1, but only when PhotoUtil reports an SD card.
	 */
	private void setHead() {
		String[] items = new String[] {"手机相册","相机拍摄"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startActivityForResult(PhotoUtil.cropImage(500, 500, 2), 2);
					break;
				case 1:
					if (PhotoUtil.hasSDCard(InfoUserActivity.this)) {
						// The photo directory is created first so that the camera has somewhere to
						// write the output file.
						PhotoUtil.PHOTO_DIR.mkdir();
						mCurrentPhotoFile = new File(PhotoUtil.PHOTO_DIR, PhotoUtil.getGeneratedPhotoFileName());
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(i, 1);
					}
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing, so a dismissed camera or gallery leaves the previous
		// avatar path in place.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				// A camera capture is not used directly; it is passed on to be cropped, and the
				// crop's result comes back through this method.
				UserPhoto.doCropPhoto(this, mCurrentPhotoFile);
				break;
			case UserPhoto.CROP_PHOTO:
				tmpPhotoFilePath = UserPhoto.doPickedPhoto(data);
				// 修改用户头像
				break;
			}
			// Any result with data sets the path again; this also covers request 2 from the
			// gallery, which the switch handles only if it equals UserPhoto.CROP_PHOTO.
			if (data != null) {
				tmpPhotoFilePath = UserPhoto.doPickedPhoto(data);
			}
			// 回复获取焦点
			info_user_et_name.setFocusable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
		email = preferences.getString("EMAIL", "");
		channel = preferences.getString("STR_CHANNEL", "default");
		groupId = preferences.getString("STR_GROUPID", "");
		// With no stored avatar, the default is the picked path, which may itself be null.
		avatar_url = preferences.getString("AVATAR_URL", tmpPhotoFilePath);
		// A "<channel>.png" asset, when present, wins as the level icon; otherwise group ids "4",
		// "5" and "18" pick a level drawable, and any other id leaves the icon unchanged.
		if(!channel.equals("default") && (new CommonUtil().getFromAssets(mContext, channel + ".png") != null)){
			ivIcon.setImageBitmap(BitmapFactory.decodeStream(new CommonUtil().getFromAssets(mContext, channel + ".png")));
		}else if(groupId != null){
			if(groupId.equals("4")){
				ivIcon.setImageResource(R.drawable.userlevel4);
			}else if(groupId.equals("5")){
				ivIcon.setImageResource(R.drawable.userlevel5);
			}else if(groupId.equals("18")){
				ivIcon.setImageResource(R.drawable.userlevel18);
			}
		}
		Log.d(TAG, "tmpPhotoFilePath :" + tmpPhotoFilePath);
		// Avatar order: the newly picked file first, then the stored avatar_url; the non-empty
		// check above makes substring(0, 1) valid.
		if(tmpPhotoFilePath != null && !tmpPhotoFilePath.equals("")){
			info_user_avatar.setImageDrawable(Drawable.createFromPath(tmpPhotoFilePath));
		}else if(avatar_url != null && !avatar_url.equals("")){
			if(avatar_url.substring(0, 1).equals("/")){
				info_user_avatar.setImageDrawable(Drawable.createFromPath(avatar_url));
			}else{
				loadAvatar(avatar_url);
			}
		}else if(UserBiz.isLogin(this) && avatar_url != null && avatar_url.length() > 0){
			loadAvatar(avatar_url);
		}
		// Example: the first resume sees countNum 0 and fills the fields, then raises countNum to
		// 1, so returning from the camera later skips this block.
		if(countNum <= 0){
			nicename = preferences.getString("STRING_USERNAME", tmpName);
			sex = preferences.getString("SEX", tmpSex);
			mobile = preferences.getString("MOBILE", tmpPhone);
			homeId = preferences.getString("HOME", "");
			uid = preferences.getString("STR_UID", "");
			if(tmpName.length() > 0){
				info_user_et_name.setText(tmpName);
			}else{
				info_user_et_name.setText(nicename);
			}
			if(tmpPhone == null || tmpPhone.equals("")){
				info_user_et_phone.setText(mobile);
			}else{
				info_user_et_phone.setText(tmpPhone);
			}
			
			// Either source matching selects the button; for example sex "2" with tmpSex "" checks
			// mother, and "" in both falls through to other.
			if(tmpSex.equals("1") || sex.equals("1")){
				info_baby_father.setSelected(true);
				info_baby_mother.setSelected(false);
				info_baby_other.setSelected(false);
				info_baby_father.setChecked(true);
				info_baby_mother.setChecked(false);
				info_baby_other.setChecked(false);
			}else if(tmpSex.equals("2") || sex.equals("2")){
				info_baby_father.setSelected(false);
				info_baby_mother.setSelected(true);
				info_baby_other.setSelected(false);
				info_baby_father.setChecked(false);
				info_baby_mother.setChecked(true);
				info_baby_other.setChecked(false);
			}else{
				info_baby_father.setSelected(false);
				info_baby_mother.setSelected(false);
				info_baby_other.setSelected(true);
				info_baby_father.setChecked(false);
				info_baby_mother.setChecked(false);
				info_baby_other.setChecked(true);
			}
			countNum ++;
		}
	}

	/**
	 * Downloads the avatar off the UI thread and hands it to avatarHandler as message 0.
	 */
	private void loadAvatar(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; only the handler touches the ImageView.
				Bitmap bmp = new CommonUtil().getURLBitmap(url);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = bmp;
				avatarHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * setting the image is allowed.
	 */
	Handler avatarHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bitmap bmp = (Bitmap) msg.obj;
				// A null bitmap leaves the current avatar in place.
				if(bmp != null && !bmp.equals("")){
					info_user_avatar.setImageBitmap(bmp);
					info_user_avatar.invalidate();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The city field toggles the popup at the bottom of the screen; back and finish both only
		// dismiss it, since onChanged already applies each selection as the wheels move.
		switch (v.getId()) {
		case R.id.et_city:
			if (areaPopup.isShowing()) {
				areaPopup.dismiss();
			} else {
				areaPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.city_back:
			if (areaPopup != null) {
				areaPopup.dismiss();
			}
			break;
		case R.id.city_finish:
			if (areaPopup != null) {
				areaPopup.dismiss();
			}
			break;
		}
	}

	/**
	 * Kept apart from codes 0 and 1, which the same handler uses for save results.
	 */
	private static final int LOAD_CITY_DONE = 2;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_CITY_DONE:
				// Each wheel gets its adapter before its change listener, so the cascade in
				// onChanged only runs against filled lists.
				provinceWheel.setViewAdapter(provinceAdapter);
				provinceWheel.addChangingListener(InfoUserActivity.this);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.addChangingListener(InfoUserActivity.this);
				districtWheel.setViewAdapter(districtAdapter);
				districtWheel.addChangingListener(InfoUserActivity.this);
				provinceWheel.setCurrentItem(0);
				// The field shows the saved area's joined name even though the wheels themselves
				// start at their first entries.
				Area area = (Area)(msg.obj);
				if(area != null)
					info_user_city.setText(area.getJoinname());
				
				break;
				
				case 0:
					Toast.makeText(InfoUserActivity.this, "更新用户信息成功", Toast.LENGTH_LONG).show();
					footerView.setVisibility(View.INVISIBLE);
					finish();
					break;
				case 1:
					String status = (String) msg.obj;
					Toast.makeText(InfoUserActivity.this, status, Toast.LENGTH_LONG).show();
					footerView.setVisibility(View.INVISIBLE);
					break;
				}
		};
	};

	private void initPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.wheel_province_city, null);
		areaPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// Uses the wheel library's animation style for showing and hiding the popup.
		areaPopup.setAnimationStyle(kankan.wheel.R.style.wheel_anim);
		// 实例化一个深灰色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.DKGRAY);
		// 设置弹出窗体的背景
		areaPopup.setBackgroundDrawable(dw);
		// The dark grey background and update must be set before the first show; a focusable popup
		// with a background can be closed by pressing back or touching outside it.
		areaPopup.update();
		provinceWheel = (WheelView) view.findViewById(R.id.my_wheel_province);
		cityWheel = (WheelView) view.findViewById(R.id.my_wheel_city);
		districtWheel = (WheelView) view.findViewById(R.id.my_wheel_district);
		city_back = (Button) view.findViewById(R.id.city_back);
		city_finish = (Button) view.findViewById(R.id.city_finish);
		city_back.setOnClickListener(this);
		city_finish.setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Example: moving the province wheel to index 3 loads province 3's cities, resets the city
		// wheel to 0, loads that city's districts, selects the first district and shows its joined
		// name; every province and city needs at least one child for the get(0) calls.
		if (wheel == provinceWheel) {
			// 重新设置原始的城市数组
			cityArray = provinceArray.get(newValue).getChild();
			cityAdapter = new ArrayWheelAdapter<String>(this,
					Area.getAllAreaName(cityArray));
			cityWheel.setViewAdapter(cityAdapter);
			cityWheel.setCurrentItem(0);
			// 重新设置区数组
			districtArray = cityArray.get(0).getChild();
			districtArea = districtArray.get(0);
			districtAdapter = new ArrayWheelAdapter<String>(this,
					Area.getAllAreaName(districtArray));
			districtWheel.setViewAdapter(districtAdapter);
			districtWheel.setCurrentItem(0);
			// 更新地区显示
			info_user_city.setText(cityArray.get(0).getChild().get(0).getJoinname());
		} else if (wheel == cityWheel) {
			// 重新设置区数组
			districtArray = cityArray.get(newValue).getChild();
			districtArea = districtArray.get(0);
			districtAdapter = new ArrayWheelAdapter<String>(this,
					Area.getAllAreaName(districtArray));
			districtWheel.setViewAdapter(districtAdapter);
			districtWheel.setCurrentItem(0);
			// 更新地区显示
			info_user_city.setText(districtArray.get(0).getJoinname());
		} else if (wheel == districtWheel) {
			// 更新地区显示
			districtArea = districtArray.get(newValue);
			info_user_city.setText(districtArea.getJoinname());
		}
	}
}
