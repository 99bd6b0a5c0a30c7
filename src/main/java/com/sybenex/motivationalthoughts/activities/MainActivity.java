/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a bottom navigation bar that swaps
 * the Home, Popular and Favorite fragments into one container, and a search overlay. init wires
 * the views and listeners, then onCreate shows the Home fragment. Typing in the toolbar search
 * view queries the local database through DatabaseManager and fills a separate RecyclerView. A set
 * of show* helpers keeps the progress bar, instruction text, no-result text and results from
 * showing together. Logging out clears local storage but carries remembered login details over,
 * then restarts at the login screen.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.adapters.PostAdapter;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.database.DatabaseManager;
import com.sybenex.motivationalthoughts.model.Post;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private Context ctx;
    private LocalStorage localStorage;
    private FragmentManager fragmentManager;
    private DatabaseManager databaseManager;
    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;
    private LinearLayout layoutBottomNavigationView;
    /**
     * postListSearch is set by every non-empty query, but postAdapterSearch only by a query that
     * finds something; both are null until then, hence the null checks in clearSearchResult.
     */
    private ArrayList<Post> postListSearch;
    private PostAdapter postAdapterSearch;
    private RecyclerView recyclerViewSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        // Must come after init, because showHome checks an item on bottomNavigationView, which
        // init assigns.
        showHome();
        // Installs a VM policy built with no detections or penalties, replacing whatever VM policy
        // the process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void init() {
        ctx = this;
        localStorage = new LocalStorage(ctx);
        fragmentManager = getSupportFragmentManager();
        databaseManager = new DatabaseManager(ctx);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }
        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);
        recyclerViewSearch.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerSearch = new LinearLayoutManager(this);
        // Reverse layout together with stack-from-end lists the search results in reverse order,
        // last element of postListSearch first, anchored to the top.
        layoutManagerSearch.setReverseLayout(true);
        layoutManagerSearch.setStackFromEnd(true);
        recyclerViewSearch.setLayoutManager(layoutManagerSearch);
        recyclerViewSearch.setItemAnimator(new DefaultItemAnimator());
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.inflateHeaderView(R.layout.main_nav_header);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Each handled item starts its action and returns false so the drawer does not mark it as
        // selected; any other item id falls through and returns true. The drawer is closed first
        // in every case.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawers();
            switch (item.getItemId()) {
                case R.id.nav_profile:
                    startActivity(new Intent(ctx, ProfileActivity.class));
                    return false;

                case R.id.nav_share_app:
                    Comm.shareApp(ctx);
                    return false;

                case R.id.nav_more_apps:
                    // Opens the developer store page in whatever app handles ACTION_VIEW for this
                    // URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Developer")));
                    return false;

                case R.id.nav_logout:
                    logOut();
                    return false;
            }
            return true;
        });

        ImageView btnDrawerToggle = findViewById(R.id.btnDrawerToggle);
        btnDrawerToggle.setOnClickListener(view -> {
            drawerLayout.openDrawer(Gravity.START);
        });
        layoutBottomNavigationView = findViewById(R.id.layoutBottomNavigationView);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Every branch returns true so the tapped item stays checked.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawers();
            switch (item.getItemId()) {
                case R.id.nav_home:
                    showHome();
                    return true;
                case R.id.nav_popular:
                    showPopular();
                    return true;
                case R.id.nav_favorite:
                    showFavorite();
                    return true;
            }
            return true;
        });
    }

    private void showHome() {
        // A new HomeFragment is built on every call; setChecked keeps the bar in step when
        // showHome runs from onCreate rather than from a tap.
        loadFrag(new HomeFragment(), getString(R.string.menu_home), fragmentManager);
        bottomNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
    }

    private void showPopular() {
        loadFrag(new PopularFragment(), getString(R.string.menu_popular_posts), fragmentManager);
        bottomNavigationView.getMenu().findItem(R.id.nav_popular).setChecked(true);
    }

    private void showFavorite() {
        loadFrag(new FavoriteFragment(), getString(R.string.menu_favorite_posts), fragmentManager);
        bottomNavigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
    }

    /**
     * Pops the back stack entries, then replaces whatever is in layoutMainContainer with f1 under
     * the tag title. The transaction is not added to the back stack, so Back goes to onBackPressed
     * rather than to the previous tab.
     */
    public void loadFrag(Fragment f1, String title, FragmentManager fm) {
        // removing above fragments from stack
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layoutMainContainer, f1, title);
        ft.commit(); // save the changes
    }

    private void logOut() {
        new AlertDialog.Builder(ctx).setIcon(R.drawable.ic_dialog_alert_logout_24dp).setTitle("Logout").setMessage("Do you want to logout?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Saved login details are read before clearLocalStorage wipes everything and
                    // written back afterwards. For example, with remember enabled and both mobile
                    // and password present, both are restored with remember enabled again; if
                    // either is null, nothing is restored.
                    boolean isLoginDetailsSaved = localStorage.isLoginDetailsSaved();
                    String mobile = null, pwd = null;
                    if (isLoginDetailsSaved) {
                        mobile = localStorage.getLoginMobileNumber();
                        pwd = localStorage.getLoginPassword();
                    }
                    localStorage.clearLocalStorage();
                    if (isLoginDetailsSaved && mobile != null && pwd != null) {
                        localStorage.enableRememberLoginDetails(true);
                        localStorage.saveLoginDetails(mobile, pwd);
                    }
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK removes this activity and anything else in the
                    // task, so Back on the login screen cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        // Losing focus collapses the search, empties the query without submitting it and hides the
        // overlay; gaining focus shows the overlay with the instruction text.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                menuItem.collapseActionView();
                searchView.setQuery("", false);
                showLayoutSearch(false);
            } else {
                showLayoutSearch(true);
                showSearchInstruction(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                showLayoutSearch(true);
                if (!newText.isEmpty()) {
                    proceedToSearch(newText);
                } else {
                    showSearchInstruction(true);
                    clearSearchResult();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notification) {
            startActivity(new Intent(ctx, NotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Showing progress first also empties the previous results. A non-empty result gets a new
     * PostAdapter over the returned list; an empty one hides progress and shows the no-result
     * text.
     */
    private void proceedToSearch(String searchKey) {
        showSearchProgress(true);
        postListSearch = databaseManager.searchPost(searchKey);
        if (postListSearch.size() > 0) {
            postAdapterSearch = new PostAdapter(postListSearch, ctx);
            recyclerViewSearch.setAdapter(postAdapterSearch);
            showSearchProgress(false);
        } else {
            Log.d(TAG, "contactArrayList size is 0");
            showSearchProgress(false);
            showNoSearchResultFound(true);
        }
    }

    /**
     * Showing the overlay hides the bottom bar; hiding it also resets every search sub-view and
     * drops old results, so the next opening starts empty.
     */
    private void showLayoutSearch(boolean toShow) {
        RelativeLayout layoutSearch = findViewById(R.id.layoutSearch);
        if (toShow) {
            layoutSearch.setVisibility(View.VISIBLE);
            layoutBottomNavigationView.setVisibility(View.GONE);
        } else {
            layoutSearch.setVisibility(View.GONE);
            showSearchProgress(false);
            showNoSearchResultFound(false);
            showSearchInstruction(false);
            clearSearchResult();
            layoutBottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Progress, no-result text and instruction text are mutually exclusive: each helper's true
     * branch hides the others by calling them with false, and each false branch only hides its own
     * view, so the calls between them stop after one level. Showing progress also empties the
     * previous results.
     */
    private void showSearchProgress(boolean toShow) {
        ProgressBar progressBarSearch = findViewById(R.id.progressBarSearch);
        if (toShow) {
            showNoSearchResultFound(false);
            showSearchInstruction(false);
            clearSearchResult();
            progressBarSearch.setVisibility(View.VISIBLE);
        } else {
            progressBarSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the no-result text hides progress and instruction and drops any listed results
     * first.
     */
    private void showNoSearchResultFound(boolean toShow) {
        TextView textNoContactFound = findViewById(R.id.textNoContactFound);
        if (toShow) {
            showSearchProgress(false);
            showSearchInstruction(false);
            clearSearchResult();
            textNoContactFound.setVisibility(View.VISIBLE);
        } else {
            textNoContactFound.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the list from the last search, which is the list passed to the last adapter, then
     * tells that adapter to redraw.
     */
    private void clearSearchResult() {
        if (postListSearch != null) {
            postListSearch.clear();
        }
        if (postAdapterSearch != null) {
            postAdapterSearch.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other two helpers, showing the instruction does not clear results; the
     * empty-query path calls clearSearchResult itself.
     */
    private void showSearchInstruction(boolean toShow) {
        TextView textSearchInstruction = findViewById(R.id.textSearchInstruction);
        if (toShow) {
            showSearchProgress(false);
            showNoSearchResultFound(false);
            textSearchInstruction.setVisibility(View.VISIBLE);
        } else {
            textSearchInstruction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it reach the default
        // handling.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
