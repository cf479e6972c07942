/*
 * Declares an AndroidTestCase subclass that has no test methods of its own.
 */
package com.renlavex.fm.news.model.biz;

import android.test.AndroidTestCase;

public class NewsBizTest extends AndroidTestCase {
}
