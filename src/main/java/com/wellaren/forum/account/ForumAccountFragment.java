/*
 * Shows a forum module's account screen as two cards: one for account actions and one for forum
 * links. onCreate stores the application context, and onActivityCreated reads the module id,
 * fetches the module's ForumAccount and hides both cards. It then starts LoadCardsTask, which asks
 * the forum service for config and user when they are absent, and then rebuilds and shows both
 * cards from that shared forumAccount. The options menu offers refresh, which re-runs the task,
 * and search, which opens a search screen. Each card row carries an action string, and clicking a
 * row launches the matching activity with the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pirate.party.gr.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself, so the search action view set up in
 * onCreateOptionsMenu reports submit and close back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated, and 0 before that. Every intent
     * this fragment builds carries it, and so does every forum service call.
     */
    protected long moduleId;
    /**
     * Set in onCreate, before any view or menu callback uses it; the cast requires the application
     * object to be an ApplicationContext.
     */
    protected ApplicationContext appContext;
    /**
     * Assigned in onCreateOptionsMenu and collapsed after a search is submitted; it stays null
     * until the menu has been created.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * Fetched once per onActivityCreated. The cards, the menu and the click handlers all read its
     * user, config and sign-in flags, and confirming sign-out sets its user to null.
     */
    private ForumAccount forumAccount;

    private SearchView searchView;
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    /**
     * Holds the most recent LoadCardsTask; refresh reads its status so that only one load runs at
     * a time.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, including other
        // letter case, falls back to the light one.
        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The arguments, the account and both card views are resolved here, before the load task
        // starts, because the task's callbacks use all of them. Bundle.getLong returns 0 when
        // ARG_MODULE_ID is missing.
        super.onActivityCreated(savedInstanceState);

        // Get args
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Get Forum Account
        forumAccount = appContext.forumService.getForumAccount(moduleId);

        // Get Account Card
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadCardsTask's onPostExecute gives them content, so no
        // empty card frame shows while data loads.
        accountCard.setVisibility(View.GONE);

        // Get Forum Card
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Bind Data From Server
        loadTask = new LoadCardsTask();
        // The session work runs in loadSession via doInBackground, and the cards are built
        // afterwards in onPostExecute.
        loadTask.execute();
    }

    /**
     * Shows the progress bar in onPreExecute, runs loadSession in doInBackground, then rebuilds
     * both cards and fades the progress bar out in onPostExecute.
     */
    private final class LoadCardsTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            return loadSession();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached by the time loading ends; building the cards
            // calls getString, which needs an attached fragment. The Boolean from loadSession is
            // not examined, so the cards are built even after a failed load and reflect whatever
            // config and user forumAccount holds then.
            if (isAdded()) {

                // Load account card
                AccountCard card = new AccountCard(appContext);
                // CardWithList.init() runs this card's initCardHeader, initCard and initChildren
                // overrides, so the rows are chosen from forumAccount at this moment.
                card.init();
                // The first load attaches a card; a later load from refresh or onActivityResult
                // finds one already there and replaces it instead.
                if (accountCard.getCard() == null)
                    accountCard.setCard(card);
                else
                    accountCard.replaceCard(card);
                accountCard.setVisibility(View.VISIBLE);

                // Load forum
                ForumListCard forumListCard = new ForumListCard(appContext);
                forumListCard.init();
                if (forumCard.getCard() == null)
                    forumCard.setCard(forumListCard);
                else
                    forumCard.replaceCard(forumListCard);
                forumCard.setVisibility(View.VISIBLE);

                // Animation
                try {
                    // getView() can be null if the view was torn down while loading; in that case
                    // the bar is left as it is.
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        final Animation startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // A view animation does not change the view's visibility, so without this
                        // listener the bar would reappear once the fade ended; the listener sets
                        // it to GONE at the end.
                        startAnim.setAnimationListener(new ProgressAnimationListener(progressBar));
                        progressBar.startAnimation(startAnim);
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

            }
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPreExecute() {
            // If getView() is null here, the NullPointerException is caught and logged, and
            // loading goes ahead without a visible spinner.
            try {
                // Progress Bar
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }

        }

        /**
         * Returns true once every needed step succeeded, or when nothing was needed; any exception
         * is logged and gives false. Config is loaded first, and the user only when none is
         * cached. Example: on a first open with no live session, config is null, so loadConfig
         * runs; user is null and hasSession() is false, so the stored token and secret go to
         * restoreSession, then loadUser runs. On a later refresh with both set, no service call is
         * made and the result is true.
         */
        private Boolean loadSession() {
            boolean result = false;
            try {
                // Load ForumAccount Settings
                if (forumAccount.config == null) {
                    appContext.forumService.loadConfig(moduleId);
                }
                // Get Logged In user
                if (forumAccount.user == null) {
                    // The session is restored from the account store only when the service has
                    // none, and always before loadUser, so the user is fetched under the stored
                    // credentials.
                    if (!appContext.forumService.hasSession()) {
                        String token = appContext.accountStore.getToken(forumAccount);
                        String secret = appContext.accountStore.getSecret(forumAccount);
                        appContext.forumService.restoreSession(token, secret);
                    }
                    appContext.forumService.loadUser(moduleId);
                }
                result = true;
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                result = false;
            }
            return result;
        }
    }

    /**
     * Inflates refresh and search items, shows search only when it applies, and tints both icons
     * to contrast with the action bar. Any failure is logged and leaves the menu as inflated.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // && binds tighter than ||, so search is hidden when neither guest search is enabled
            // nor the user is signed in, or when the host is not MainActivity. Example: a
            // signed-in user inside MainActivity sees search; a guest with guest search off does
            // not; any user in another activity does not.
            if (!forumAccount.isGuestSearchEnabled() && !forumAccount.isSignedIn()
                    || !(getActivity() instanceof MainActivity)) {
                // Icons are tinted only in the visible branch, so when search is hidden the
                // refresh item keeps the icon from the menu resource.
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                // The menu resource must declare a support SearchView as this item's action view,
                // or the cast throws. The inner try lets the icon tinting below still run when
                // this setup fails.
                searchView = (SearchView) searchMenuItem.getActionView();
                try {

                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(com.pirate.party.gr.R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    // getSystemService can return null. The searchable configuration comes from
                    // the host activity's component.
                    if (null != searchManager) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    // Routes query submit and close to this fragment's onQueryTextSubmit and
                    // onClose.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                // When getContrastColor picks white for the action bar colour, white icons are
                // used; any other result uses black. Color.parseColor throws on a malformed colour
                // string, and the outer catch logs it.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.appSettings.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    /**
     * Signs out of the forum service for this module and clears the service's token and secret in
     * the background.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final Object doInBackground() {
            // The service's token and secret are set to null only after signOut returns, whatever
            // it returned.
            signedOut = appContext.forumService.signOut(moduleId);
            appContext.forumService.token = null;
            appContext.forumService.secret = null;
            return null;
        }

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (isAdded()) {

                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Refresh starts a new load only when none exists or the last one has finished; a press while
     * a load is running is ignored. Every item then goes on to the superclass handler, whose
     * result is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 111 reloads. resultCode and data are not examined, and unlike refresh this
     * starts a new task even while one is still running.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * The forum card: a People row when allowed, plus a Statistics row.
     */
    public final class ForumListCard extends CardWithList {
        private List<ListObject> items;

        public ForumListCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumListCardHeader header = new ForumListCardHeader(mContext);
            header.mTitle = getString(com.pirate.party.gr.R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<>();

            // People is listed only if config has loaded, people are not hidden, and either guest
            // people access is "1" or the user is signed in. Example: a guest with
            // guestPeopleEnabled "0" gets just the Statistics row.
            if (forumAccount.config != null && !forumAccount.isPeopleHidden()
                    && (forumAccount.config.guestPeopleEnabled != null && forumAccount.config.guestPeopleEnabled.equals("1")
                    || forumAccount.isSignedIn())) {
                ForumListItem item = new ForumListItem(this);
                item.label = getString(com.pirate.party.gr.R.string.people);
                item.action = "PEOPLE";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics is added unconditionally, so this card always has at least one row.
            ForumListItem item = new ForumListItem(this);
            item.label = getString(com.pirate.party.gr.R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = com.pirate.party.gr.R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View setupChildView(ListObject current, View view) {
            // Each row fills its label, value and icon views; value is empty unless set on the
            // item. The icon gets a fixed translucent tint.
            TextView label = view.findViewById(com.pirate.party.gr.R.id.row_label);
            TextView value = view.findViewById(com.pirate.party.gr.R.id.row_value);
            ImageView ico = view.findViewById(com.pirate.party.gr.R.id.icon);
            ForumListItem item = (ForumListItem) current;

            label.setText(item.label);
            value.setText(item.value);
            ico.setImageResource(item.iconRes);
            ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * The row layout follows the same "DARK" theme test as the fragment layout.
         */
        @Override
        public final int getChildLayoutId() {
            if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * A row of the forum card; action selects what a click opens.
         */
        public final class ForumListItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            /**
             * The listener is attached in the constructor, so every item gets one, and it reads
             * the action of the item that was clicked.
             */
            public ForumListItem(Card card) {
                super(card);

                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject current) {
                        ForumListItem item = (ForumListItem) current;
                        // Dispatches on the action strings set in initChildren(). Unknown actions
                        // are ignored.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header with an optional icon loaded from imageUrl; initCardHeader sets only the title,
         * so the icon view is hidden there.
         */
        public final class ForumListCardHeader extends CardHeader {
            public String imageUrl;

            public ForumListCardHeader(Context context) {
                super(context, com.pirate.party.gr.R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Each view is checked for null, so a header layout without the icon or title view
                // is tolerated. Errors while parsing or loading the image are logged rather than
                // thrown.
                if (view != null) {
                    SimpleDraweeView avatar = view.findViewById(com.pirate.party.gr.R.id.card_header_ico);
                    if (avatar != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            avatar.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it when the view is
                                // rebound.
                                avatar.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(avatar.getController())
                                                .build());
                            } catch (Exception ex) {
                                ExceptionLogger.log(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(com.pirate.party.gr.R.id.card_header_title);
                    if (title != null) {
                        title.setText(super.mTitle);

                        // The title colour follows the "DARK" theme test.
                        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(com.pirate.party.gr.R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(com.pirate.party.gr.R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * The account card; which rows it shows depends on sign-in state and on config flags.
     */
    public final class AccountCard extends CardWithList {
        private List<ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(mContext);
            // The user's name and avatar are used only when signed in with a non-empty name;
            // otherwise the title is the generic account string, and avatarUrl stays null so the
            // header shows the default avatar.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.name)) {
                header.mTitle = forumAccount.user.name;
                header.avatarUrl = forumAccount.user.avatarUrl;
            } else {
                header.mTitle = getString(com.pirate.party.gr.R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        /**
         * Rows appear in a fixed order. Example: signed out with signUpEnabled "1" gives SIGNIN,
         * SIGNUP; signed in with messages and conversations enabled gives MESSAGE, CONVERSATION,
         * PROFILE, SIGNOUT.
         */
        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<>();

            if (!forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign-up needs loaded config with the flag exactly "1"; a null config, as after a
            // failed load, hides it.
            if (!forumAccount.isSignedIn() && forumAccount.config != null
                    && forumAccount.config.signUpEnabled != null && forumAccount.config.signUpEnabled.equals("1")) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn() && forumAccount.isMessageEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn() && forumAccount.isConversationEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.profile);
                item.action = "PROFILE";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(com.pirate.party.gr.R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = com.pirate.party.gr.R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View setupChildView(ListObject current, View view) {
            // Same row binding and tint as the forum card.
            TextView label = view.findViewById(com.pirate.party.gr.R.id.row_label);
            TextView value = view.findViewById(com.pirate.party.gr.R.id.row_value);
            ImageView ico = view.findViewById(com.pirate.party.gr.R.id.icon);
            AccountCardItem item = (AccountCardItem) current;

            label.setText(item.label);
            value.setText(item.value);
            ico.setImageResource(item.iconRes);
            ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * A row of the account card; action selects the response to a click.
         */
        public final class AccountCardItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountCardItem(Card card) {
                super(card);

                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject current) {
                        AccountCardItem item = (AccountCardItem) current;
                        // The action strings compared here must match those assigned in
                        // initChildren(). An action that matches none does nothing on click.
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time; if the account has signed
                            // out since the card was built, the click does nothing.
                            if (forumAccount.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.name);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.id);
                                getActivity().startActivity(intent);
                            }
                        }
                        else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started on the activity rather than the fragment, with request codes
                            // 3 and 7, so results go to the host activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        }
                        else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        }
                        else if (item.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has no
                            // listener and just dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(com.pirate.party.gr.R.string.sign_out_prompt))
                                    .setPositiveButton(getString(com.pirate.party.gr.R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // SignOut
                                                    forumAccount.user = null;
                                                    // forumAccount.user and the stored token and secret
                                                    // are cleared on the main thread before SignOutTask
                                                    // starts, so local state is already signed out while
                                                    // the server call runs. The final refresh requires
                                                    // the host to be a MainActivity for the cast.
                                                    appContext.accountStore.saveToken(forumAccount, null);
                                                    appContext.accountStore.saveSecret(forumAccount, null);
                                                    new SignOutTask().execute();
                                                    ((MainActivity) getActivity()).refresh();
                                                }
                                            })
                                    .setNegativeButton(getString(com.pirate.party.gr.R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header that always shows an avatar: the user's from avatarUrl, or a bundled default
         * matching the theme.
         */
        public final class AccountCardHeader extends CardHeader {
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, com.pirate.party.gr.R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView avatar = view.findViewById(com.pirate.party.gr.R.id.card_header_ico);
                    if (avatar != null) {
                        try {
                            // An empty or null avatarUrl loads the dark or light default avatar
                            // resource; any other value is parsed as a URI and loaded from there.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
                                    avatar.setController(
                                            Fresco.newDraweeControllerBuilder()
                                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(com.pirate.party.gr.R.drawable.default_avatar_dark).build())
                                                    .setAutoPlayAnimations(false)
                                                    .setOldController(avatar.getController())
                                                    .build());
                                else
                                    avatar.setController(
                                            Fresco.newDraweeControllerBuilder()
                                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(com.pirate.party.gr.R.drawable.default_avatar_light).build())
                                                    .setAutoPlayAnimations(false)
                                                    .setOldController(avatar.getController())
                                                    .build());
                            } else
                                avatar.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(avatar.getController())
                                                .build());
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                    }

                    TextView title = view.findViewById(com.pirate.party.gr.R.id.card_header_title);
                    if (title != null) {
                        // The title set in initCardHeader is shown, coloured for the "DARK" test.
                        title.setText(super.mTitle);

                        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(com.pirate.party.gr.R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(com.pirate.party.gr.R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Returning false leaves SearchView's own close handling in place.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * Opens the search screen with the module id and query, then collapses the search view.
     * Returning true tells SearchView the submit was handled, so it does not launch its own search
     * intent.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        searchMenuItem.collapseActionView();

        return true;
    }

    /**
     * Returning false leaves text changes to SearchView's default handling; nothing runs while
     * typing.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Holds the progress bar to hide when the fade-out started in onPostExecute ends.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {

        public ProgressAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        private ProgressBar progressBar;

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Hiding the bar here makes the fade permanent instead of leaving it visible again
            // after the animation.
            progressBar.setVisibility(View.GONE);
        }
    }
}
