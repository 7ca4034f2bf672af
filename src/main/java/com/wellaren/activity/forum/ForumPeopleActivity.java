/*
 * An empty activity that the forum card's People row starts.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumPeopleActivity extends Activity {
}
