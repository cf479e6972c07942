/*
 * Baby is the entity mapped by ahibernate annotations to the baby table, with each field bound to
 * a column. Instances come from three constructors. The no-argument one leaves all fields at their
 * defaults. The Context one copies every field out of a Baby read through SharePreferencesUtil.
 * The boolean one fills -1 and placeholder strings. equals, hashCode and toString all cover the
 * same seven fields.
 */
package com.renlavex.fm.my.model;

import android.content.Context;

import com.renlavex.fm.util.SharePreferencesUtil;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 宝宝实体
 */
@Table(name="baby")
public class Baby {
	
	@Id
	@Column(name="id")
	private int	id;	// babyId
	@Column(name="bid")
	private int bid;
	@Column(name="b_nicename")
	private String b_nicename; // 宝宝昵称
	@Column(name="b_sex")
	private String b_sex; // 宝宝性别
	@Column(name="birthday")
	private String birthday; // 宝宝生日
	@Column(name="icon")
	private String icon; // 宝宝头像
	@Column(name="notifyReadAge")
	private String notifyReadAge;
	
	public Baby() {
	}
	
	public Baby(Context context) {
		// The stored Baby must be non-null, since each of its fields is read at once. Copying
		// field by field keeps this object separate from the returned instance.
		Baby baby = new SharePreferencesUtil<Baby>().get(context, Baby.class);
		this.id = baby.id;
		this.bid = baby.bid;
		this.b_nicename = baby.b_nicename;
		this.b_sex = baby.b_sex;
		this.birthday = baby.birthday;
		this.icon = baby.icon;
		this.notifyReadAge = baby.notifyReadAge;
	}
	
	/**
	 * The flag's value is never read; both true and false give ids of -1 and strings equal to the
	 * field names.
	 */
	public Baby(boolean forTest) {
		this.id = -1;
		this.bid = -1;
		this.b_nicename = "b_nicename";
		this.b_sex = "b_sex";
		this.birthday = "birthday";
		this.icon = "icon";
		this.notifyReadAge = "notifyReadAge";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getB_nicename() {
		return b_nicename;
	}

	public void setB_nicename(String b_nicename) {
		this.b_nicename = b_nicename;
	}

	public String getB_sex() {
		return b_sex;
	}

	public void setB_sex(String b_sex) {
		this.b_sex = b_sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNotifyReadAge() {
		return notifyReadAge;
	}

	public void setNotifyReadAge(String notifyReadAge) {
		this.notifyReadAge = notifyReadAge;
	}

	@Override
	public int hashCode() {
		// The hash is built with multiplier 31 over the same fields equals compares, so equal
		// babies hash alike, and null strings add 0. With every string null and both ints 0,
		// result is 31^7, which wraps in int arithmetic to 1742810335.
		int prime = 31;
		int result = 1;
		result = prime * result + ((b_nicename == null) ? 0 : b_nicename.hashCode());
		result = prime * result + ((b_sex == null) ? 0 : b_sex.hashCode());
		result = prime * result + bid;
		result = prime
				* result
				+ ((birthday == null) ? 0 : birthday
						.hashCode());
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		result = prime * result + id;
		result = prime
				* result
				+ ((notifyReadAge == null) ? 0 : notifyReadAge.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of any subclass is never equal to a
		// plain Baby.
		if (getClass() != obj.getClass())
			return false;
		Baby other = (Baby) obj;
		// Each string field counts as equal when both sides are null or when equals holds; a null
		// on only one side returns false.
		if (b_nicename == null) {
			if (other.b_nicename != null)
				return false;
		} else if (!b_nicename.equals(other.b_nicename))
			return false;
		if (b_sex == null) {
			if (other.b_sex != null)
				return false;
		} else if (!b_sex.equals(other.b_sex))
			return false;
		if (bid != other.bid)
			return false;
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (id != other.id)
			return false;
		if (notifyReadAge == null) {
			if (other.notifyReadAge != null)
				return false;
		} else if (!notifyReadAge.equals(other.notifyReadAge))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Baby [id=" + id + ", bid=" + bid + ", b_nicename=" + b_nicename + ", b_sex=" + b_sex + ", birthday=" + birthday + ", icon=" + icon + ", notifyReadAge=" + notifyReadAge + "]";
	}
	
}
