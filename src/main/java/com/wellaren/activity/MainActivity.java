package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.AppSettings;

/**
 * The launcher: shows the first forum module of the settings under an action bar in the settings'
 * colour.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = ((ApplicationContext) getApplication()).appSettings;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.theme.ActionBarBgColor)));
        if (savedInstanceState == null)
            refresh();
    }

    /**
     * Shows a new fragment for the module, so its cards load anew.
     */
    public void refresh() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).appSettings.modules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
