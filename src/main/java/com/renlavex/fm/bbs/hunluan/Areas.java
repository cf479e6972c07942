/*
 * Plain bean bound to the "areas" table through ahibernate annotations: each field maps to the
 * column of the same name, and areaid is the id. Fields are filled through the no-arg constructor
 * and setters. toString lists all four fields for logging.
 */
package com.renlavex.fm.bbs.hunluan;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 地区（预置的 area.db 中 "areas" 表的一行）。areaid 是六位地区码（主键），parentid 为上级地区码，
 * joinname 是显示用的地区全称。
 */
@Table(name = "areas")
public class Areas {

	@Id
	@Column(name = "areaid")
	private int areaid;

	@Column(name = "name")
	private String name;

	@Column(name = "parentid")
	private int parentid;

	@Column(name = "joinname")
	private String joinname;

	public Areas() {
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getJoinname() {
		return joinname;
	}

	public void setJoinname(String joinname) {
		this.joinname = joinname;
	}

	@Override
	public String toString() {
		return "Areas [areaid=" + areaid + ", name=" + name + ", parentid=" + parentid + ", joinname=" + joinname + "]";
	}
}
