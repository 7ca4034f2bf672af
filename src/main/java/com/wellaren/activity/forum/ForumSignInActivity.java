/*
 * An empty activity that the Sign in row starts for result 3.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumSignInActivity extends Activity {
}
