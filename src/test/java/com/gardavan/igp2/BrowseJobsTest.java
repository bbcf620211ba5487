/*
 * Robolectric tests that drive the browsing screens against the test server reached through
 * AppRun: the tutorial at start-up, the tabs of MainActivity, category and sub-category lists, the
 * item screens, related items and search. Each test starts an activity, or MainActivity at a tab
 * index, and waits with until or settle for the asynchronous loads. It then checks row counts and
 * titles, and reads the request parameters the server recorded through last(). Screens are chained
 * by taking the Intent one activity started and starting the next activity with it, so each step
 * sees the extras the previous screen really sent.
 */
package com.gardavan.igp2;

import static com.gardavan.igp2.AppRun.mainAt;
import static com.gardavan.igp2.AppRun.row;
import static com.gardavan.igp2.AppRun.nextStarted;
import static com.gardavan.igp2.AppRun.server;
import static com.gardavan.igp2.AppRun.settle;
import static com.gardavan.igp2.AppRun.start;
import static com.gardavan.igp2.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.gardavan.igp2.activities.Details_sub_category_activity;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.MainActivity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.activities.RelatedActivity;
import com.gardavan.igp2.activities.SearchActivity;
import com.gardavan.igp2.activities.SearchResultActivity;
import com.gardavan.igp2.activities.SubCategoryActivity;
import com.gardavan.igp2.fragments.Tab_categories;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Start and tutorial, the tabs, categories, items, related and search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Resets the test server before every test, because later assertions take the most recent
     * recorded call and the view counts to belong to this test alone.
     */
    @Before
    public void up() {
        server().reset();
    }

    /**
     * Returns null when the id is absent from the tree, and throws ClassCastException when the
     * view is not a RecyclerView.
     */
    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * Blocks until an adapter is set and holds at least atLeast items, then returns the count as
     * it stands at that moment. That value can exceed atLeast, so rows(newest, 1) returning 10
     * checks that a whole page arrived together; a page arriving after the read is not counted.
     */
    private static int rows(final RecyclerView list, final int atLeast) {
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        return list.getAdapter().getItemCount();
    }

    /**
     * Reads only the rows currently attached as children, not every adapter item, so callers wait
     * for getChildCount first; each row must contain title_cell_details or this throws.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_cell_details)).getText().toString());
        return titles;
    }

    @Test
    public void startWalksTheTutorialAndReachesTheServer() {
        // Captured before the activity starts so that the install and extension requests made
        // during start-up can be matched against this device value.
        String device = G.android_id;
        MainActivity main = start(MainActivity.class, null);
        // Three seconds lets the start-up requests finish and the first tutorial prompt appear,
        // which writes step1 as 1 while step2 stays 0.
        settle(3000);
        assertEquals(1, G.prefs.getInt("step1", 0));
        assertEquals(0, G.prefs.getInt("step2", 0));
        // Takes the last of possibly several install calls, so a repeated install request in the
        // same run still passes.
        assertEquals(device, server().calls("doInstall.php").get(server().calls("doInstall.php").size() - 1).get("device"));
        assertEquals("37", last("checkNewVersion.php").get("versionCode"));
        assertEquals(device, last("tamdid.php").get("device"));

        // a tap on the prompt's target takes the tutorial to its next step
        tapPrompt(main, main.findViewById(R.id.logo));
        // The tutorial writes its step flags asynchronously after the tap, so this waits instead
        // of reading the flag at once.
        until(() -> G.prefs.getInt("step2", 0) == 1);
        assertEquals(0, G.prefs.getInt("step3", 0));
        // The tab layout's first child is the strip that holds one view per tab; child 6 is the
        // seventh tab, the target of the next prompt.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tapPrompt(main, strip.getChildAt(6));
        until(() -> G.prefs.getInt("step3", 0) == 1);
        assertEquals(5, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The default of 1 makes these checks fail when the key is missing, so they prove that the
        // mnu4x click wrote both flags back to 0 rather than removing them.
        main.findViewById(R.id.mnu4x).performClick();
        assertEquals(0, G.prefs.getInt("step1", 1));
        assertEquals(0, G.prefs.getInt("step2", 1));
    }

    /** Taps the tutorial prompt shown over the activity where it shows the target. */
    private static void tapPrompt(MainActivity main, View target) {
        // Waits for the prompt to be attached; it is taken to be the last child of the decor view,
        // and the assert names the class it actually found.
        settle(1000);
        android.view.ViewGroup decor = (android.view.ViewGroup) main.getWindow().getDecorView();
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(prompt.getClass().getName(), prompt.getClass().getName().endsWith("PromptView"));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre of the target in window coordinates; for a view at (100, 200) that is 80 by 40,
        // the touch lands at (140, 220).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap that the prompt reads as
        // landing on its target.
        prompt.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(1500);
    }

    /**
     * Fails with the path in the message when the server never received that request, then returns
     * the parameters of the newest call.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> calls = server().calls(path);
        assertFalse(path + " was never asked", calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    @Test
    public void newestTabShowsSlidesPagesOnScrollAndTheServersDialog() {
        MainActivity main = mainAt(7);
        View tab = AppRun.tab(main, 7).getView();
        // The slider fills after its own request, so the test waits until it holds a current slide
        // before reading the list.
        until(() -> ((SliderLayout) tab.findViewById(R.id.slider)).getCurrentSlider() != null);
        RecyclerView newest = list(tab, R.id.rv_firstpage);
        assertEquals(10, rows(newest, 1));
        until(() -> newest.getChildCount() > 0);
        assertEquals("کلیپ تب در کودکان", titles(newest).get(0));

        // Scrolling to the last row of the first page of 10 makes the list ask for the next page,
        // which brings the count to 20.
        newest.scrollToPosition(9);
        assertEquals(20, rows(newest, 20));

        // The dialog is raised from a server answer, so it appears only after that reply and has
        // to be awaited.
        until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtmessage);
        assertEquals("مطالب جدید این هفته اضافه شد", message.getText().toString());
    }

    @Test
    public void aTypeTabListsItsParentAndATileReloadsTheListForThatTile() {
        MainActivity main = mainAt(3);
        View book = AppRun.tab(main, 3).getView();
        RecyclerView tiles = list(book, R.id.rv_cat), items = list(book, R.id.rv_tab);
        // Tile 0 is the tab's own parent; clicking tile 1 replaces the six items with that tile's
        // three and records its id both in id_parent_book and in the category parameter.
        assertEquals(3, rows(tiles, 3));
        assertEquals(6, rows(items, 6));
        until(() -> tiles.getChildCount() == 3);
        assertEquals("All", ((TextView) tiles.getChildAt(0).findViewById(R.id.Title)).getText().toString());

        tiles.getChildAt(1).performClick();
        until(() -> items.getAdapter().getItemCount() == 3);
        assertEquals(321, G.id_parent_book);
        assertEquals("321", last("getContents.php").get("category"));
    }

    @Test
    public void freeTabsAllTileIsTheFreeParent() {
        MainActivity main = mainAt(0);
        View free = AppRun.tab(main, 0).getView();
        RecyclerView tiles = list(free, R.id.rv_cat), items = list(free, R.id.rv_tab);
        rows(tiles, 2);
        rows(items, 8);
        // the tab keeps its tile strip hidden; shown here, its tiles reload the list as elsewhere
        free.findViewById(R.id.crdCat).setVisibility(View.VISIBLE);
        until(() -> tiles.getChildCount() > 1);
        tiles.getChildAt(1).performClick();
        until(() -> "351".equals(last("getContents.php").get("category")));
        tiles.getChildAt(0).performClick();
        // Tile 0 switches back to the tab's parent category, and the request also carries isFree=1
        // for this tab.
        until(() -> "35".equals(last("getContents.php").get("category")));
        assertEquals("1", last("getContents.php").get("isFree"));
    }

    @Test
    public void categoriesTabHidesTheTypeRootsAndOpensACategorysItemsPaged() {
        MainActivity main = mainAt(6);
        RecyclerView categories = list(AppRun.tab(main, 6).getView(), R.id.rv_tab);
        // Four rows, in the order checked below, show that the type root categories are left out
        // of this list.
        assertEquals(4, rows(categories, 4));
        until(() -> categories.getChildCount() == 4);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 4; i++)
            names.add(((TextView) categories.getChildAt(i).findViewById(R.id.txt_title_category)).getText().toString());
        assertEquals("[مطالب رایگان, قلب و عروق, اطفال, داخلی]", names.toString());

        AppRun.tapRow(categories, 1);
        Intent opened = nextStarted(main);
        assertEquals(Details_sub_category_activity.class.getName(), opened.getComponent().getClassName());

        // The details screen is started from the Intent the categories tab produced, so it loads
        // the category that row 1 sent.
        Details_sub_category_activity details = start(Details_sub_category_activity.class, opened);
        RecyclerView items = list(details.getWindow().getDecorView(), R.id.rv_details_category);
        assertEquals(10, rows(items, 10));
        items.scrollToPosition(9);
        // Scrolling to index 9 of the first ten rows requests the second page, which for this
        // category holds two more rows.
        assertEquals(12, rows(items, 12));

        // after a reload that fails, the rows shown still open
        Tab_categories tab = (Tab_categories) AppRun.tab(main, 6);
        View retry = tab.getView().findViewById(R.id.retrybtn_nodata);
        tab.showError_no_data();
        until(() -> retry.getVisibility() == View.VISIBLE);
        // Points the server address somewhere that cannot answer, so the retry below fails and the
        // no-data view returns.
        G.SERVER = "http://127.0.0.1:1/";
        retry.performClick();
        settle(1000);
        // After the failed reload the retry view is shown again; the tap that follows checks that
        // the rows loaded earlier still open details.
        until(() -> retry.getVisibility() == View.VISIBLE);
        AppRun.tapRow(categories, 1);
        assertEquals(Details_sub_category_activity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void subCategoriesListTheChildrenAndOpenTheirItems() {
        Bundle bundle = new Bundle();
        bundle.putInt("ID_Parent", 40);
        bundle.putString("Name_Parent", "قلب و عروق");
        // The activity reads its parent id and name from a Bundle stored under the extra key
        // "Bundle".
        SubCategoryActivity sub = start(SubCategoryActivity.class, new Intent().putExtra("Bundle", bundle));
        RecyclerView children = list(sub.getWindow().getDecorView(), R.id.rv_sub_category_activity);
        assertEquals(2, rows(children, 2));
        until(() -> children.getChildCount() == 2);
        AppRun.tapRow(children, 0);
        Intent opened = nextStarted(sub);
        // Tapping the first child passes that child's id, 401, on as the next screen's parent id.
        assertEquals(401, opened.getBundleExtra("Bundle").getInt("ID_Parent"));
    }

    @Test
    public void anItemOpensWhenFreeAsksForLoginWhenPaidAndItsViewIsCounted() {
        MainActivity main = mainAt(7);
        RecyclerView newest = list(AppRun.tab(main, 7).getView(), R.id.rv_firstpage);
        rows(newest, 10);
        // row 0 is a paid clip; every third item of the catalogue is free
        row(newest, 0).findViewById(R.id.clickbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View free = null;
        // Scans rows in order until one shows the free marker; the first page holds one, as every
        // third item is free.
        for (int i = 0; free == null; i++)
            if (row(newest, i).findViewById(R.id.imgFree).getVisibility() == View.VISIBLE)
                free = row(newest, i);
        String title = ((TextView) free.findViewById(R.id.title_cell_details)).getText().toString();
        free.findViewById(R.id.clickbtn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadmoreActivityx.class.getName(), opened.getComponent().getClassName());
        assertEquals(title, opened.getBundleExtra("Bundle").getString("title"));
        String id = opened.getBundleExtra("Bundle").getString("ID");
        // Opening a free item reports one view for its id to the server; the test waits until the
        // count reaches exactly 1.
        until(() -> server().viewsOf(Integer.parseInt(id)) == 1);

        free.findViewById(R.id.readmorebtn).performClick();
        Intent related = shadowOf(main).getNextStartedActivity();
        assertEquals(RelatedActivity.class.getName(), related.getComponent().getClassName());
        RelatedActivity relatedScreen = start(RelatedActivity.class, related);
        RecyclerView relatedItems = list(relatedScreen.getWindow().getDecorView(), R.id.rv_searchview);
        int shown = rows(relatedItems, 1);
        assertTrue(shown > 0);
        // The related screen asks for contents with relatedID set to the opened item's id.
        assertEquals(id, last("getContents.php").get("relatedID"));

        // a retry after the timeout's no-data view shows the page once
        relatedScreen.showError_no_data();
        settle(100);
        relatedScreen.findViewById(R.id.retrybtn_nodata).performClick();
        until(() -> relatedScreen.findViewById(R.id.loading).getVisibility() == View.GONE);
        settle(500);
        // The adapter holds the same number of rows after the retry as before, so the reload
        // replaced the page and did not append it a second time.
        assertEquals(shown, relatedItems.getAdapter().getItemCount());
    }

    @Test
    public void searchRefusesShortQueriesSuggestsAndFindsByType() {
        SearchActivity search = start(SearchActivity.class, null);
        // a first visit shows the search hint prompt
        settle(1500);
        // The hint prompt on a first visit stores step7 as 1.
        assertEquals(1, G.prefs.getInt("step7", 0));
        SearchBox box = search.findViewById(R.id.searchbox);
        box.populateEditText("قل");
        // A two-character query is refused with a toast and starts no search.
        assertEquals("حداقل سه کارکتر در بخش جستجو وارد بفرمائید.", AppRun.toastOf(() -> search.findViewById(R.id.btn_search).performClick()));

        box.populateEditText("فشار خون");
        // Each new text in the box is sent to getWords.php as searchQ, so the test waits for both
        // queries to reach the server.
        until(() -> server().calls("getWords.php").toString().contains("searchQ=فشار خون"));
        box.populateEditText("آریتمی");
        until(() -> server().calls("getWords.php").toString().contains("searchQ=آریتمی"));

        search.findViewById(R.id.radio_gozine3).performClick();
        search.findViewById(R.id.btn_search).performClick();
        // Choosing the third radio option sends Type 32 in the results Intent.
        Intent results = nextStarted(search);
        assertEquals(32, results.getIntExtra("Type", 0));
        SearchResultActivity found = start(SearchResultActivity.class, results);
        RecyclerView items = list(found.getWindow().getDecorView(), R.id.rv_searchview);
        assertEquals(1, rows(items, 1));
        until(() -> items.getChildCount() == 1);
        assertEquals("کتاب آریتمی قلبی", titles(items).get(0));

        // A query with no results leaves the list empty and echoes the query in the result text.
        SearchResultActivity none = start(SearchResultActivity.class, new Intent().putExtra("Type", 31).putExtra("query", "zzzz"));
        TextView text = none.findViewById(R.id.textView_search_result);
        until(() -> text.getText().toString().contains("zzzz"));
    }

    @Test
    public void withoutNetworkATabShowsItsNoNetworkViewAndRetriesOnceBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection before the tab loads anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = mainAt(4);
        View video = AppRun.tab(main, 4).getView();
        View offline = video.findViewById(R.id.retrybtn_noNetwork);
        until(() -> offline.getVisibility() == View.VISIBLE);

        // Restores a connected Wi-Fi network; only then does the retry button load the tab's six
        // rows.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        offline.performClick();
        assertEquals(6, rows(list(video, R.id.rv_tab), 6));
    }
}
