package com.renlavex.fm.media.model;

import com.renlavex.fm.bbs.hunluan.Story;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 当前播放列表中的一条（story_list.db 的 "story" 表）。media.model.dao.StoryDaoImpl 用它读写。
 * The same row as bbs.hunluan.Story, so whichever of the two StoryDBHelp classes opens
 * story_list.db first creates the same table.
 */
@Table(name = "story")
public class StoryMeida extends Story {
}
