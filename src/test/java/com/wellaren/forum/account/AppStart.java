package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.pirate.party.gr.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start (mvn test -Dtest=AppStart): the app in Robolectric, its host here, against the forum
 * server stand-in with stubs/forum.json. Prints what the screen shows and saves it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Listens on the first module's port, so the app's requests reach this server; it is
        // stopped in finally even when a step throws.
        ForumServer server = new ForumServer("stubs/forum.json", ForumAccountFragmentTest.port(app));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // At most 200 rounds of 50 ms, about 10 seconds. Each idle runs what the load posted
            // back to the main looper.
            for (int i = 0; i < 200 && activity.findViewById(R.id.card_forum).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Advances the main looper's clock by a second, so delayed posts run before the screen
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
                List<String> shown = ForumAccountFragmentTest.shown(activity, card);
                // Prints, for example, "Forum: People, Statistics"; the first entry is the card's
                // title and the rest are its rows.
                System.out.println(shown.get(0) + ": " + String.join(", ", shown.subList(1, shown.size())));
            }
            Menu menu = ForumAccountFragmentTest.menu(activity);
            StringBuilder items = new StringBuilder("Menu:");
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).isVisible())
                    items.append(' ').append(menu.getItem(i).getTitle());
            System.out.println(items);

            View window = activity.getWindow().getDecorView();
            // Sized to the decor view's laid-out bounds; native graphics mode gives the drawing
            // real pixels.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
