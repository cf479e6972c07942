/*
 * Data access for Areas rows, backed by an AreasDBHelper built from the given context.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class AreasDaoImpl extends BaseDaoImpl<Areas>{

	public AreasDaoImpl(Context context) {
		super(new AreasDBHelper(context), Areas.class);
	}

}
