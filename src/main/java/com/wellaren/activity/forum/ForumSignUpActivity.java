/*
 * An empty activity that the Sign up row starts for result 7.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumSignUpActivity extends Activity {
}
