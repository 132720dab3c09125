/*
 * Stand-in for the app's host, a phone: opens MainActivity in Robolectric against the content
 * server stand-in serving stubs/media, and prints what the tabs list. The default test run leaves
 * it out; README's run command runs it.
 */

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        int pageSize = Integer.parseInt(System.getProperty("page.size", "2"));
        ContentServer server = ContentServer.start(new File("stubs/media"), 0, pageSize);
        ApiClient.BASE_URL = server.url();
        ApiClient.imageBaseUrl = server.url();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            for (int tab = 0; tab < 2; tab++) {
                pager.setCurrentItem(tab);
                settle();
                RecyclerView list = activity.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                        .getView().findViewById(R.id.recyclerview);
                // Each scroll to the end asks the server for the next page, while one remains.
                Set<String> titles = new LinkedHashSet<>();
                for (int scroll = 0; scroll < 10; scroll++) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        TextView title = list.getChildAt(i).findViewById(R.id.video_tilte);
                        if (title != null) titles.add(title.getText().toString());
                    }
                    list.scrollBy(0, 10000);
                    settle();
                }
                System.out.println("Tab \"" + pager.getAdapter().getPageTitle(tab) + "\":");
                for (String title : titles) System.out.println("  " + title);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main thread run what the server's answers posted to it, for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
