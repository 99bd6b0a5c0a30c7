/*
 * Drives MainActivity's feed tabs and its search action view as a logged-in user, checking which
 * list, empty view or error view each state shows. Each test inserts its posts on the server
 * before the activity starts, so the first load of the list already contains them. Searching swaps
 * the bottom navigation for a results layout whose content follows the typed query.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.activities.MainActivity;

import org.junit.Test;

/** The home, popular and favorite tabs, and the search over the stored posts. */
public class FeedTest extends AppTest {

    /**
     * Stores a login before MainActivity starts, so each test opens the feed as a signed-in user.
     */
    private MainActivity main() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        return start(MainActivity.class);
    }

    @Test
    public void homeShowsEveryPostAndSearchFindsTheStoredOnes() throws Exception {
        // The third argument is the like count: the popular-tab test shows a post added with 3
        // rendered as "3 Likes". The home tab is expected to list all three posts whatever their
        // likes.
        addPost("2026-12-01T08:00:00", "Dream big and work hard", 0);
        addPost("2026-12-02T08:00:00", "Stay calm", 2);
        addPost("2026-12-03T08:00:00", "Work in silence", 1);
        MainActivity main = main();
        RecyclerView list = loaded(main);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 holds the last-added post, which has 1 like against 2 for the second post, so
        // the home list is not ordered by likes.
        assertEquals("Work in silence", description(list, 2));

        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        RecyclerView results = main.findViewById(R.id.recyclerViewSearch);
        // The match ignores case: "work" finds "work hard" and "Work in silence" but not "Stay
        // calm". Passing false does not submit the query, so the results are expected to update as
        // the text changes.
        searchView.setQuery("work", false);
        assertTrue(shown(main.findViewById(R.id.layoutSearch)));
        // While a query is shown, the search layout takes the place of the bottom navigation.
        assertFalse(shown(main.findViewById(R.id.layoutBottomNavigationView)));
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Dream big and work hard", description(results, 0));
        assertEquals("Work in silence", description(results, 1));

        searchView.setQuery("courage", false);
        // A query with no match shows the no-result text, and an empty query brings back the
        // instruction text instead of an empty list.
        assertTrue(shown(main.findViewById(R.id.textNoContactFound)));
        searchView.setQuery("", false);
        assertTrue(shown(main.findViewById(R.id.textSearchInstruction)));
    }

    @Test
    public void popularTabShowsLikedPostsMostLikedFirst() throws Exception {
        addPost("2026-12-01T08:00:00", "One like", 1);
        addPost("2026-12-02T08:00:00", "Three likes", 3);
        addPost("2026-12-03T08:00:00", "No like", 0);
        MainActivity main = main();
        // The popular tab leaves out the post with 0 likes and orders the rest by likes, highest
        // first: 3 before 1.
        tab(main, R.id.nav_popular);
        RecyclerView list = loaded(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Three likes", description(list, 0));
        assertEquals("One like", description(list, 1));
        assertEquals("3 Likes", text(item(list, 0), R.id.textLike));
    }

    @Test
    public void emptyListsShowTheNoRecordView() throws Exception {
        MainActivity main = main();
        // With no posts, each tab in turn ends on its no-record layout, and the progress layout is
        // hidden once loading ends.
        waitFor(() -> shown(main.findViewById(R.id.layoutNoRecordFound)));
        tab(main, R.id.nav_popular);
        waitFor(() -> shown(main.findViewById(R.id.layoutNoRecordFound)));
        tab(main, R.id.nav_favorite);
        waitFor(() -> shown(main.findViewById(R.id.layoutNoRecordFound)));
        assertFalse(shown(main.findViewById(R.id.layoutProgress)));
    }

    @Test
    public void serverThatDoesNotAnswerShowsTheWeakConnectionView() throws Exception {
        MainActivity main = main();
        waitFor(() -> shown(main.findViewById(R.id.layoutNoRecordFound)));
        // The server is closed only after the first load, so every later tab fetch fails. Each
        // tab, home included, then shows the weak-connection layout rather than the empty one.
        server.close();
        server = null;
        tab(main, R.id.nav_popular);
        waitFor(() -> shown(main.findViewById(R.id.layoutWeakConnection)));
        tab(main, R.id.nav_favorite);
        waitFor(() -> shown(main.findViewById(R.id.layoutWeakConnection)));
        tab(main, R.id.nav_home);
        waitFor(() -> shown(main.findViewById(R.id.layoutWeakConnection)));
    }
}
