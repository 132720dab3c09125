/*
 * Builds the start screen in a fixed order: it fills the shared tabTitles from resources, then
 * attaches the pager adapter that reads them, then wires the search box and the saved-videos
 * button, each of which only starts another screen.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.MainPagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The start screen: the tabs of MainPagerAdapter, a search box that opens VideoSearchedActivity
 * and a button that opens VideoSavedActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The tab titles, which MainPagerAdapter counts and shows.
     */
    public static List<String> tabTitles;
    /**
     * The page count of the list whose first page arrived last; the adapters read it to choose
     * their footer.
     */
    public static int totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the adapter is attached below, or the adapter would see a null or stale
        // list; Arrays.asList gives a fixed-size view, so nothing can be added to these titles
        // later.
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tab_titles));

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        final EditText searchText = findViewById(R.id.searchText);
        // Every editor action, whatever its actionId, starts a search and is reported as handled;
        // the text is trimmed, so "  old  " is sent as "old", and an empty box still starts the
        // screen with an empty query.
        searchText.setOnEditorActionListener((textView, actionId, event) -> {
            Intent intent = new Intent(MainActivity.this, VideoSearchedActivity.class);
            intent.putExtra("data", searchText.getText().toString().trim());
            startActivity(intent);
            return true;
        });

        findViewById(R.id.savedVideosButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, VideoSavedActivity.class));
            }
        });
    }
}
