/*
 * Shows search results for the query in the "data" extra as a list that loads more pages as the
 * user scrolls. loadFirstPage() fetches the current page with Retrofit, records the total page
 * count (also copied into MainActivity.totalPages) and fills the adapter; a failure or an empty
 * result shows a full-screen error layout with a retry button. The EndlessScrollListener raises
 * page and calls loadNextPage(), which appends items and re-adds the loading footer until page
 * reaches totalPages. The fields page, loading, lastPage and totalPages are shared between the
 * scroll listener and the network callbacks, and createRequest() reads page when it is called, so
 * page must be set first.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.VideoApi;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.EndlessScrollListener;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoListAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoPageResponse;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;

import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoSearchedActivity extends AppCompatActivity {
    private VideoApi videoApi;
    RecyclerView recyclerView;
    VideoListAdapter adapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    LinearLayout errorLayout;
    Button retryButton;
    TextView errorText;
    String searchQuery;
    Context context;
    /**
     * Set by onLoadMore and cleared by both loadNextPage callbacks; reported to the scroll
     * listener through isLoading().
     */
    private boolean loading = false;
    private boolean lastPage= false;
    private int maxPages = 1;
    /**
     * Page number sent with each request; raised before loadNextPage() and lowered again when that
     * request fails.
     */
    private int page = 1;
    int totalPages;


    /**
     * Returns the video list from the page body.
     */
    private List<VideoItem> extractVideos(Response<VideoPageResponse> response) {

        return response.body().getVideos();
    }

    private void loadFirstPage() {
        hideError();
        createRequest().enqueue(new Callback<VideoPageResponse>() {
            @Override
            public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                hideError();
                // The total arrives as a string and is parsed; MainActivity.totalPages gets the
                // same value.
                totalPages = parseTotalPages(response);
                maxPages = totalPages;
                MainActivity.totalPages = totalPages;
                List<VideoItem> videos = extractVideos(response);
                /* If the search brings no data, show the no-data message */
                if (videos.size() == 0){
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorText.setText("No Search Text Available");
                }else {
                    progressBar.setVisibility(View.GONE);
                    adapter.addAll(videos);
                    // With totalPages 3, page 1 adds the loading footer and scrolling then
                    // requests pages 2 and 3. Page 3 is not below totalPages, so loadNextPage()
                    // sets lastPage; a one-page result gets no footer at all.
                    if (page < totalPages) {
                        adapter.addLoadingFooter();
                    } else lastPage = true;
                }
            }

            @Override
            public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                t.printStackTrace();
                showError(t);
            }
        });
    }

    /**
     * Acts only while the error layout is hidden, so a second failure keeps the first message on
     * screen.
     */
    private void showError(Throwable t) {
        if (errorLayout.getVisibility()==View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorText.setText(getErrorMessage(t));
        }

    }

    private int parseTotalPages(Response<VideoPageResponse> response) {
        // Integer.parseInt throws NumberFormatException if the count is not a plain integer.
        return  Integer.parseInt(response.body().getTotalPages());
    }

    /**
     * No network takes precedence over a timeout: a SocketTimeoutException while offline still
     * gives the no-internet message; anything else gives the unknown-error text.
     */
    private String getErrorMessage(Throwable t) {
        String errorMessage = getResources().getString(R.string.error_msg_unknown);
        if (!isNetworkAvailable()){
            errorMessage = getResources().getString(R.string.error_msg_no_internet);
        }else if (t instanceof SocketTimeoutException){
            errorMessage = getResources().getString(R.string.error_msg_timeout);
        }
        return errorMessage;
    }

    private void loadNextPage(){
        createRequest().enqueue(new Callback<VideoPageResponse>() {
            @Override
            public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                // The footer is removed before new items are appended, so a re-added footer stays
                // last.
                adapter.removeLoadingFooter();
                loading = false;
                List<VideoItem> videos = extractVideos(response);
                adapter.addAll(videos);
                if (page < totalPages) {
                    adapter.addLoadingFooter();
                }
                else lastPage = true;
            }

            @Override
            public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                t.printStackTrace();
                // A next-page failure is shown in the list footer, leaving loaded items in place;
                // the page is asked for again at the next scroll to the end.
                loading = false;
                page -= 1;
                adapter.setErrorState(true,getErrorMessage(t));
            }
        });
    }
    private Call<VideoPageResponse> createRequest() {
        // Uses the query and page as they are at call time.
        return videoApi.searchVideos(searchQuery,page);
    }

    private void hideError() {
        // Brings the progress bar back only when it is clearing a visible error.
        if (errorLayout.getVisibility()==View.VISIBLE){
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.onUserAction(VideoSearchedActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        context= this;
        searchQuery = getIntent().getStringExtra("data");
        Log.d("Search",searchQuery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = toolbar.findViewById(R.id.bckimg);
        TextView title = toolbar.findViewById(R.id.titletoolbar);
        title.setText(searchQuery);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Starts MainActivity without finishing this activity.
                Intent intent = new Intent(VideoSearchedActivity.this,MainActivity.class);
                startActivity(intent);


            }
        });
        recyclerView= findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.main_progress_bar);
        errorLayout = findViewById(R.id.error_layout);
        retryButton = findViewById(R.id.error_btn_retry);
        errorText = findViewById(R.id.error_txt_cause);

        adapter = new VideoListAdapter(VideoSearchedActivity.this,(getResources().getString(R.string.cat1)));

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                // loading is set and page raised before loadNextPage(), because createRequest()
                // reads page and the listener must not fire again meanwhile.
                loading = true;
                page += 1;
                loadNextPage();
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }
        });
        // Must exist before loadFirstPage(), since createRequest() uses it.
        videoApi = ApiClient.getClient().create(VideoApi.class);

        loadFirstPage();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page value; only onLoadMore changes it, so after a
                // failed first load it is still 1.
                loadFirstPage();
            }
        });

    }

    /**
     * Returns true whenever there is an active network, without checking that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
