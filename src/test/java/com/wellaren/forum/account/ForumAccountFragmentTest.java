package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pirate.party.gr.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    // The background work that the app hands to AsyncTask, run by the test in its order.
    private final List<Runnable> background = new ArrayList<>();
    /**
     * The application Robolectric builds for each test, with its own settings and services.
     */
    private ApplicationContext app;
    /**
     * Module 1's account, the same object ForumService fills, so tests read the loaded user from
     * it.
     */
    private ForumAccount account;
    /**
     * Null until serve(); tearDown stops it so the next test can bind the port.
     */
    private ForumServer server;

    @Before
    public void setUp() {
        // Each AsyncTask's work lands in the list instead of running. Otherwise the load would run
        // on its own thread and the checks would race it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Android 5 and 6 refuse to start an activity from outside an activity without
        // FLAG_ACTIVITY_NEW_TASK; Android 15 does the same for this target.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M;
        // Id 1 is the module MainActivity shows first, the id that assertStarts expects.
        account = app.forumService.getForumAccount(1);
    }

    @After
    public void tearDown() {
        // Null when a test never serves, as in the failed-load test.
        if (server != null)
            server.stop();
    }

    /** Starts the forum server stand-in with stubs/forum.json, its config changed by name-value pairs. */
    private void serve(String... config) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/forum.json"))).getAsJsonObject();
        // Pairs set config fields: serve("peopleHidden", "1") sets config.peopleHidden to "1". An
        // odd count throws at config[i + 1].
        for (int i = 0; i < config.length; i += 2)
            data.getAsJsonObject("config").addProperty(config[i], config[i + 1]);
        // Writes to a temporary copy, so stubs/forum.json stays unchanged for later tests.
        Path file = Files.createTempFile("forum", ".json");
        Files.writeString(file, data.toString());
        server = new ForumServer(file.toString(), port(app));
    }

    static int port(ApplicationContext app) {
        return Uri.parse(app.appSettings.modules.get(0).url).getPort();
    }

    private void signIn(String token, String secret) {
        // Stored before start(), so the module's first load finds the session. The
        // switched-off-config test signs in and then starts a new activity for this reason.
        app.accountStore.saveToken(account, token);
        app.accountStore.saveSecret(account, secret);
    }

    private MainActivity start() {
        // setup() runs onCreate, where MainActivity adds the module's fragment; that fragment's
        // load is queued but not yet run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackground();
        return activity;
    }

    private void runBackground() {
        // First runs what the main looper already holds, which may queue work.
        shadowOf(Looper.getMainLooper()).idle();
        // Running a task may queue another, so the loop goes on until the list stays empty.
        while (!background.isEmpty()) {
            // Oldest first, in the order AsyncTask handed the tasks over.
            background.remove(0).run();
            // Runs the task's posted onPostExecute before the next task starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The card's title and row labels, as shown. */
    static List<String> shown(Activity activity, int cardId) {
        CardViewNative card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the header, read by its title; each later child is a row, read by its
            // label.
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void tap(Activity activity, int cardId, String label) {
        CardViewNative card = activity.findViewById(cardId);
        // shown() lists the children in order, so a label's index is its child's index. A label
        // that isn't shown gives -1, and there is no child to click.
        card.getChildAt(shown(activity, cardId).indexOf(label)).performClick();
        // Runs what the click posted before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The module id extra defaults to 0 here, so a missing extra fails the check.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    private Intent started(Class<?> screen) {
        // Screens started from outside an activity are recorded on the application's shadow. Each
        // call takes the next one, and with none left the check fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarts(screen, intent);
        return intent;
    }

    private static void startedForResult(Activity activity, Class<?> screen, int requestCode) {
        // Screens started for a result are recorded on the activity's shadow, together with the
        // request code.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertStarts(screen, started.intent);
    }

    static Menu menu(Activity activity) {
        // Rebuilds the menu and idles, so the menu reflects the current settings and load state;
        // the action bar colour check needs this.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    private static int centre(Drawable drawable) {
        // Assumes the icon is a BitmapDrawable. Its middle pixel, for example (12, 12) of a 24 by
        // 24 bitmap, gives the tint.
        BitmapDrawable image = (BitmapDrawable) drawable;
        return image.getBitmap().getPixel(image.getBitmap().getWidth() / 2, image.getBitmap().getHeight() / 2);
    }

    @Test
    public void openingTheModuleHidesTheCardsUntilTheLoadEnds() throws IOException {
        serve();
        // Built without start(), so the load stays queued and the pending state can be seen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        runBackground();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void onlyExactlyDarkPicksTheDarkTheme() throws IOException {
        serve();
        // In theme()'s order: background, row text colour, title colour and avatar resource.
        int[] dark = {0xff121212, Color.WHITE, app.getColor(R.color.theme_dark_title), R.drawable.default_avatar_dark};
        int[] light = {0xffeeeeee, 0xff212121, app.getColor(R.color.theme_light_title), R.drawable.default_avatar_light};
        // Only the exact string "DARK" picks the dark layouts; "dark" falls back to the light
        // ones.
        app.appSettings.theme.PrimaryBgColor = "DARK";
        // Each start() builds a new activity, which reads the setting just changed. Comparing the
        // arrays as strings shows all four values on failure.
        assertEquals(Arrays.toString(dark), Arrays.toString(theme(start())));
        app.appSettings.theme.PrimaryBgColor = "dark";
        assertEquals(Arrays.toString(light), Arrays.toString(theme(start())));
    }

    /**
     * The background, a row's text colour, the title colour and the resource that the avatar's
     * image request names (Robolectric shows no window, so Fresco loads no image).
     */
    private static int[] theme(MainActivity activity) {
        View card = activity.findViewById(R.id.card_account);
        // The background comes from the card's parent. The avatar's resource id is the digits
        // after "uri=res:/" in the controller's text, so "uri=res:/123" gives 123.
        return new int[] {
                ((ColorDrawable) ((View) card.getParent()).getBackground()).getColor(),
                ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor(),
                ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor(),
                Integer.parseInt(((SimpleDraweeView) card.findViewById(R.id.card_header_ico)).getController()
                        .toString().replaceAll(".*uri=res:/(\\d+).*", "$1"))};
    }

    @Test
    public void signedOutAccountCardOffersSignInAndSignUp() throws IOException {
        serve();
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));

        tap(activity, R.id.card_account, "Sign in");
        // Sign in asks for request code 3, and Sign up for 7.
        startedForResult(activity, ForumSignInActivity.class, 3);
        tap(activity, R.id.card_account, "Sign up");
        startedForResult(activity, ForumSignUpActivity.class, 7);
    }

    @Test
    public void signedInAccountCardOffersTheUsersPages() throws IOException {
        serve();
        // The stub's t1/s1 session belongs to Alice, whose id is "7".
        signIn("t1", "s1");
        MainActivity activity = start();
        assertEquals(Arrays.asList("Alice", "Messages", "Conversations", "Profile", "Sign out"),
                shown(activity, R.id.card_account));

        tap(activity, R.id.card_account, "Messages");
        started(ForumMessageActivity.class);
        tap(activity, R.id.card_account, "Conversations");
        started(ForumConversationActivity.class);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = started(ForumProfileActivity.class);
        assertEquals("Alice", profile.getStringExtra("ARG_USER_NAME"));
        // Ids arrive as strings, as ForumUser holds them.
        assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void aUserWithoutNameGetsTheAccountHeader() throws IOException {
        serve();
        // The t2/s2 session's user has no name, so the header falls back to "Account".
        signIn("t2", "s2");
        assertEquals(Arrays.asList("Account", "Messages", "Conversations", "Profile", "Sign out"),
                shown(start(), R.id.card_account));
    }

    @Test
    public void forumCardOpensPeopleAndStatistics() throws IOException {
        serve();
        MainActivity activity = start();
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(activity, R.id.card_forum));

        tap(activity, R.id.card_forum, "People");
        started(ForumPeopleActivity.class);
        tap(activity, R.id.card_forum, "Statistics");
        started(ForumStatisticsActivity.class);
    }

    @Test
    public void switchedOffConfigLeavesOutRowsUntilSignedIn() throws IOException {
        // Turns off sign-up, the two guest switches, messages and conversations.
        serve("signUpEnabled", "0", "guestPeopleEnabled", "0", "guestSearchEnabled", "0",
                "messageEnabled", "0", "conversationEnabled", "0");
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in"), shown(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(activity, R.id.card_forum));
        // With guestSearchEnabled at "0", search is gone for guests.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());

        signIn("t1", "s1");
        // A new activity, so its load finds the stored session.
        activity = start();
        // Once signed in, the guest switches no longer apply, but messages and conversations stay
        // out.
        assertEquals(Arrays.asList("Alice", "Profile", "Sign out"), shown(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(activity, R.id.card_forum));
        assertTrue(menu(activity).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void hiddenPeopleStayHidden() throws IOException {
        serve("peopleHidden", "1");
        // Hiding people removes the People row even though the stub's config otherwise shows it.
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(start(), R.id.card_forum));
    }

    @Test
    public void signOutAsksAndEndsTheSession() throws IOException {
        serve();
        signIn("t1", "s1");
        MainActivity activity = start();

        tap(activity, R.id.card_account, "Sign out");
        // The negative button keeps the session: nothing is queued, and both the user and the
        // token stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(background.isEmpty());
        assertEquals("Alice", account.user.name);
        assertEquals("t1", app.accountStore.getToken(account));

        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user and the stored session are cleared at once, before the server is told.
        assertNull(account.user);
        assertNull(app.accountStore.getToken(account));
        assertNull(app.accountStore.getSecret(account));
        // The queued task ends the session on the server and clears ForumService's token.
        runBackground();
        assertNull(app.forumService.token);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
        // Asking again with the old pair gets 401, since the server dropped the session, so the
        // user stays null.
        app.forumService.restoreSession("t1", "s1");
        app.forumService.loadUser(1);
        assertNull(account.user);
    }

    @Test
    public void refreshReloadsUnlessALoadRuns() throws IOException {
        serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicked while the first load is still queued, so the list stays at that one task.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, background.size());
        runBackground();

        Object card = ((CardViewNative) activity.findViewById(R.id.card_account)).getCard();
        // After the load, a click queues exactly one new load.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, background.size());
        runBackground();
        // A new card object shows that the screen was built anew.
        assertNotSame(card, ((CardViewNative) activity.findViewById(R.id.card_account)).getCard());
    }

    @Test
    public void searchStartsTheSearchScreenUnderIconsThatContrastWithTheBar() throws IOException {
        serve();
        MainActivity activity = start();
        Menu menu = menu(activity);
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // White icons on the settings' action bar colour, which is dark here.
        assertEquals(Color.WHITE, centre(search.getIcon()));
        assertEquals(Color.WHITE, centre(menu.findItem(R.id.menu_refresh).getIcon()));

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("pirates", true);
        assertEquals("pirates", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        // The search view collapses after the query is submitted.
        assertFalse(search.isActionViewExpanded());

        // For #ffffff, brightness is 0.299*255 + 0.587*255 + 0.114*255 = 255. That is not under
        // 128, so ColorUtils.getContrastColor's rule gives black.
        app.appSettings.theme.ActionBarBgColor = "#ffffff";
        menu = menu(activity);
        assertEquals(Color.BLACK, centre(menu.findItem(R.id.menu_search).getIcon()));
        assertEquals(Color.BLACK, centre(menu.findItem(R.id.menu_refresh).getIcon()));
    }

    @Test
    public void onlyResultCode111Reloads() throws IOException {
        serve();
        MainActivity activity = start();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The first argument is the request code; 112 queues nothing.
        fragment.onActivityResult(112, Activity.RESULT_OK, null);
        assertTrue(background.isEmpty());
        // Request code 111 with RESULT_OK queues one load.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        assertEquals(1, background.size());
    }

    @Test
    public void aFailedLoadIsLoggedAndShowsTheSignedOutCards() {
        // No serve(), so nothing listens on the port and the load fails.
        MainActivity activity = start();
        assertFalse(ShadowLog.getLogsForTag("ExceptionLogger").isEmpty());
        // With no config every switch reads false, which leaves only Sign in and Statistics.
        assertEquals(Arrays.asList("Account", "Sign in"), shown(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(activity, R.id.card_forum));
        // The refused connection throws IOException, which signOut turns into false.
        assertFalse(app.forumService.signOut(1));
    }
}
