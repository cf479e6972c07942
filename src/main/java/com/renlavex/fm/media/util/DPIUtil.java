package com.renlavex.fm.media.util;

/**
 * 与 com.renlavex.fm.util.DPIUtil 相同（dip2px），供 media 包的调用者使用。
 */
public class DPIUtil extends com.renlavex.fm.util.DPIUtil {

}
