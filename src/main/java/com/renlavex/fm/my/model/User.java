/*
 * Holds one user's profile, both as a row of the "user" table and as the object saved through
 * SharePreferencesUtil. The no-argument constructor gives an empty user. User(Context) loads the
 * saved copy, which is how MyActivity reads the signed-in user's name, email, icon and uid. Every
 * profile value is a string, including gender and the region ids.
 */
package com.renlavex.fm.my.model;

import android.content.Context;

import com.renlavex.fm.util.SharePreferencesUtil;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 用户实体。字段名即服务器 info 对象的键，也是 SharePreferencesUtil 存储的键（文件 "User"）。
 */
@Table(name="user")
public class User {

	/**
	 * Primary key of the user table; not a server field and not stored in the preferences.
	 */
	@Id
	@Column(name="id")
	private int id;
	@Column(name="uid")
	private String uid; // 用户id
	@Column(name="username")
	private String username; // 昵称
	@Column(name="email")
	private String email; // 邮箱
	@Column(name="icon")
	private String icon; // 头像
	/**
	 * Gender is kept as text, so the codes "1", "2" and "3" are compared as strings, not numbers.
	 */
	@Column(name="gender")
	private String gender; // 性别 1 爸爸 2 妈妈 3 其他
	@Column(name="mobile")
	private String mobile; // 手机
	/**
	 * The city and province ids are both held as strings, in the same form as the other server
	 * keys.
	 */
	@Column(name="city_id")
	private String city_id; // 城市
	@Column(name="province_id")
	private String province_id; // 省份
	@Column(name="home")
	private String home; // 所在地区
	@Column(name="channel")
	private String channel; // 渠道
	@Column(name="groupid")
	private String groupid; // 用户组

	public User() {
	}

	/**
	 * Copies every field from the user kept in shared preferences, like Baby(Context).
	 */
	public User(Context context) {
		// Every profile field is copied from the stored user except id, so an instance built here
		// keeps id 0 and is not tied to a table row.
		User user = new SharePreferencesUtil<User>().get(context, User.class);
		this.uid = user.uid;
		this.username = user.username;
		this.email = user.email;
		this.icon = user.icon;
		this.gender = user.gender;
		this.mobile = user.mobile;
		this.city_id = user.city_id;
		this.province_id = user.province_id;
		this.home = user.home;
		this.channel = user.channel;
		this.groupid = user.groupid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	@Override
	public String toString() {
		// id is left out of this text, matching the fields that User(Context) copies.
		return "User [uid=" + uid + ", username=" + username + ", email=" + email + ", icon=" + icon + ", gender=" + gender + ", mobile=" + mobile + ", city_id=" + city_id + ", province_id=" + province_id + ", home=" + home + ", channel=" + channel + ", groupid=" + groupid + "]";
	}
}
