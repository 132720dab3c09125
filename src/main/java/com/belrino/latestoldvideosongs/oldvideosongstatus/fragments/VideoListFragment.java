/*
 * Shows one paged list fetched from a web API and grows it page by page as the user scrolls. The
 * list holds videos when the request argument matches the cat1 string and songs otherwise.
 * onCreateView reads the arguments, wires the views, builds the one adapter that request needs and
 * the API client, then calls loadPage for page 1. After that the scroll listener's onLoadMore
 * raises listPage and calls loadNextPage. Both loaders share listPage, totalPages, loading and
 * lastPage, and copy page numbers into the static currentPage and MainActivity.totalPages. The
 * floating button scrolls back to the top, and the reload button asks for the page again after an
 * error.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.melnykov.fab.FloatingActionButton;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.VideoApi;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.EndlessScrollListener;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoGridAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoListAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongItem;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongPageResponse;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoPageResponse;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {
    Context context;

    /**
     * Only one of videoAdapter and songAdapter is built, chosen by request in onCreateView, and
     * the other stays null. Every later branch repeats the same test on request, so only the
     * adapter that was built is touched.
     */
    VideoListAdapter videoAdapter;
    VideoGridAdapter songAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    ProgressBar progressBar;
    LinearLayout errorLayout;
    Button retryButton;
    TextView errorCause;
    LinearLayout errorView;
    FrameLayout videosFrame;
    Button reloadButton;

    int pageNumber;
    /**
     * Selects the branch everywhere: equal to the cat1 string means videos, anything else means
     * songs. It must be non-null, since equals is called on it.
     */
    String request;

    /**
     * Static, so it holds the page that any list last asked for; the adapters read it for the
     * "Position" extra.
     */
    public static int currentPage = 1;
    /**
     * This list's own page counter; onCreateView resets it to 1 and onLoadMore raises it before
     * each next-page request.
     */
    int listPage = 1;
    /**
     * Total page count taken from the first page's response; loadNextPage compares listPage
     * against it without reading it again.
     */
    int totalPages;

    public VideoApi api;

    /**
     * Set by onLoadMore and cleared when a response arrives; the scroll listener reads it through
     * isLoading.
     */
    public boolean loading = false;
    /**
     * Set once listPage reaches totalPages and reported through isLastPage; nothing in this class
     * sets it back to false.
     */
    public boolean lastPage = false;

    public int pageSize = 14;

    /**
     * Hold only the page most recently parsed and are replaced on every response; the adapters
     * keep the growing list through addAll.
     */
    List<VideoItem> videos = new ArrayList<>();
    List<SongItem> songs = new ArrayList<>();

    /**
     * The values go into the arguments Bundle so that onCreateView can read them back with
     * getArguments, also after the fragment is recreated.
     */
    public static VideoListFragment newInstance(String request, int pageNumber) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_number", pageNumber);
        arguments.putString("request", request);
        videoListFragment.setArguments(arguments);
        return videoListFragment;
    }

    /**
     * Returns the Data list just as Gson filled it, so it is null when the response had no Data
     * key.
     */
    private List<VideoItem> parseVideos(Response<VideoPageResponse> response) {
        return response.body().getVideos();
    }

    private List<SongItem> parseSongs(Response<SongPageResponse> response) {
        return response.body().getSongs();
    }

    /**
     * Fetches the page held in listPage (1 right after onCreateView, or a next page that failed)
     * and appends it; on failure the whole list frame is swapped for the error view, which
     * reload() undoes.
     */
    private void loadPage() {
        Call<VideoPageResponse> videoCall;
        Call<SongPageResponse> songCall;

        if(fab.isVisible())
            fab.hide();

        // Same test as in onCreateView, so the result goes to whichever adapter was built there.
        if (request.equals(getContext().getResources().getString(R.string.cat1))) {
            videoCall = createVideoCall();
            videoCall.enqueue(new Callback<VideoPageResponse>() {
                @Override
                public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                    // Worked example: with Total Pages "3" and listPage 1, a loading footer is
                    // added because 1 < 3. With "1", lastPage becomes true at once and no footer
                    // is shown.
                    totalPages = parseVideoPages(response);
                    videos = parseVideos(response);
                    progressBar.setVisibility(View.GONE);
                    videoAdapter.addAll(videos);
                    MainActivity.totalPages = totalPages;
                    loading = false;

                    if (listPage < totalPages) videoAdapter.addLoadingFooter();
                    else lastPage = true;
                }

                @Override
                public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                    videosFrame.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    t.printStackTrace();
                }
            });
        } else {
            songCall = createSongCall();
            songCall.enqueue(new Callback<SongPageResponse>() {
                @Override
                public void onResponse(Call<SongPageResponse> call, Response<SongPageResponse> response) {

                    totalPages = parseSongPages(response);
                    songs = parseSongs(response);
                    progressBar.setVisibility(View.GONE);

                    songAdapter.addAll(songs);
                    MainActivity.totalPages = totalPages;
                    loading = false;

                    if (listPage < totalPages) songAdapter.addLoadingFooter();
                    else lastPage = true;
                }

                @Override
                public void onFailure(Call<SongPageResponse> call, Throwable t) {
                    videosFrame.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Total Pages arrives as a string. Integer.parseInt turns "3" into 3 and throws
     * NumberFormatException on anything that is not a whole number.
     */
    private int parseVideoPages(Response<VideoPageResponse> response) {
        return Integer.parseInt(response.body().getTotalPages());
    }

    /**
     * Reads listPage when the call is built, so the counter must already hold the wanted page.
     */
    private Call<VideoPageResponse> createVideoCall() {
        currentPage = listPage;
        return api.getVideoPage(listPage);
    }

    private int parseSongPages(Response<SongPageResponse> response) {
        return Integer.parseInt(response.body().getTotalPages());
    }

    /**
     * Same as createVideoCall but for the song endpoint: listPage is read now and also copied into
     * the static currentPage.
     */
    private Call<SongPageResponse> createSongCall() {
        currentPage = listPage;
        return api.getSongPage(listPage);
    }

    /**
     * Appends the next page below the items already shown; unlike loadPage, a failure shows the
     * error view while leaving the list frame visible. The failure also takes the footer away, and
     * loading stays set until reload() has brought the same page in.
     */
    private void loadNextPage() {
        Call<VideoPageResponse> videoCall;
        Call<SongPageResponse> songCall;

        // Made visible and shown here because loadPage hid the button while the first page was
        // loading.
        fab.setVisibility(View.VISIBLE);
        if (!fab.isVisible())
            fab.show();

        if (request.equals(getContext().getResources().getString(R.string.cat1))) {
            videoCall = createVideoCall();
            videoCall.enqueue(new Callback<VideoPageResponse>() {
                @Override
                public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                    // The footer is taken away before the new items are added, so that a footer
                    // put back afterwards sits below them. With totalPages 3, the response for
                    // listPage 2 adds the footer again, and the response for listPage 3 sets
                    // lastPage instead.
                    videoAdapter.removeLoadingFooter();
                    loading = false;
                    videos = parseVideos(response);
                    videoAdapter.addAll(videos);

                    if (listPage < totalPages) videoAdapter.addLoadingFooter();
                    else lastPage = true;
                }

                @Override
                public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                    t.printStackTrace();
                    videoAdapter.removeLoadingFooter();
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            songCall = createSongCall();
            songCall.enqueue(new Callback<SongPageResponse>() {
                @Override
                public void onResponse(Call<SongPageResponse> call, Response<SongPageResponse> response) {
                    songAdapter.removeLoadingFooter();
                    loading = false;
                    songs = parseSongs(response);
                    songAdapter.addAll(songs);

                    if (listPage < totalPages) songAdapter.addLoadingFooter();
                    else lastPage = true;
                }

                @Override
                public void onFailure(Call<SongPageResponse> call, Throwable t) {
                    t.printStackTrace();
                    songAdapter.removeLoadingFooter();
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Brings back the list frame hidden by a failed first load, or clears the error of a failed
     * next page, and requests the page currently held in listPage again.
     */
    public void reload() {
        videosFrame.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, parent, false);
        pageNumber = getArguments().getInt("page_number", -1);
        request = getArguments().getString("request", null);
        // Reset before any request is made, because a recreated view starts its list afresh.
        listPage = 1;

        videosFrame = view.findViewById(R.id.videosframelayout);
        reloadButton = view.findViewById(R.id.btnReload);
        errorView = view.findViewById(R.id.layoutError);
        // Hidden at the start; the failure callbacks of both loaders show it, and reload hides it
        // again.
        errorView.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);
        fab = view.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView);

        progressBar = view.findViewById(R.id.main_progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);
        retryButton = view.findViewById(R.id.error_btn_retry);
        errorCause = view.findViewById(R.id.error_txt_cause);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (request.equals(getContext().getResources().getString(R.string.cat1))) {
            videoAdapter = new VideoListAdapter(getActivity(), request);
            recyclerView.setAdapter(videoAdapter);
        } else {
            songAdapter = new VideoGridAdapter(getActivity(), request);
            recyclerView.setAdapter(songAdapter);
        }

        // Registered before the first load, so scrolling is tracked from the start. The hooks read
        // loading and lastPage from this fragment each time they are asked, so they always see the
        // current values.
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                loading = true;
                // Incremented first, because createVideoCall and createSongCall read listPage
                // at the moment the call is built.
                listPage = listPage + 1;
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
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The client must exist before loadPage runs, because createVideoCall and createSongCall
        // call methods on api.
        api = ApiClient.getClient().create(VideoApi.class);
        loadPage();

        // Hide the scroll-to-top button at the top of the list, show it again further down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Position 0 hides the button, and only a first fully visible position of exactly
                // 10 shows it. A scroll that moves that position from 8 straight to 12 therefore
                // leaves the button hidden.
                if (topRowVerticalPosition == 0)
                    fab.hide();
                if (topRowVerticalPosition == 10)
                    fab.show();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ActivityUtils hook runs first; then the button hides and the list scrolls to
                // position 0, where the scroll listener would also hide it.
                ActivityUtils.onScrollToTop(getContext());
                fab.hide();
                recyclerView.smoothScrollToPosition(0);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
        return view;
    }
}
