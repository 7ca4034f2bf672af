/*
 * An empty activity that the forum card's Statistics row starts.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumStatisticsActivity extends Activity {
}
