package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.db.DBUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.UserPrefs;
import com.velverix.enterprisecontact.view.PullScrollView;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    private static final String XHKJ = "xhkj-8f3a21";
    private static final String YFWL = "yfwl-27c9d4";

    @Test
    public void firstSyncFromTheHeaderRunsTheStepsAndFillsTheList() {
        MainActivity main = login(PHONE, PASSWORD);
        // Before any sync, the progress panel waits at 0% and the own-profile button stays off
        // until a sync has finished.
        assertEquals(View.VISIBLE, main.syncProgressLayout.getVisibility());
        assertEquals("0%", main.progressPercentText.getText().toString());
        assertFalse(main.myProfileButton.isEnabled());

        main.findViewById(R.id.sync_header).performClick();
        // The first step's text and the waiting hint are set at once, before any background work
        // runs.
        assertEquals("1.正在同步企业信息...", main.syncStepText1.getText().toString());
        assertEquals("正在同步，请稍候...", main.lastSyncText.getText().toString());
        // Step 3 is done and shows 100%, yet the panel stays up until syncing ends.
        settleUntil(() -> main.syncStepText3.getText().toString().equals("3.完成员工信息同步！"));
        assertEquals("1.完成企业信息同步！", main.syncStepText1.getText().toString());
        assertEquals("2.完成部门信息同步！", main.syncStepText2.getText().toString());
        assertEquals("100%", main.progressPercentText.getText().toString());
        assertEquals(View.VISIBLE, main.syncProgressLayout.getVisibility());
        settleUntil(() -> !main.syncing);
        settle();

        // The panel is hidden only once syncing is false and the pending messages have run.
        assertEquals(View.GONE, main.syncProgressLayout.getVisibility());
        // Per enterprise, the list shows its name, then the user's department in it.
        assertEquals(Arrays.asList("我的企业 星河科技有限公司", "我的部门 研发中心", "我的企业 云帆物流集团", "我的部门 运营部"),
                rows(main.findViewById(R.id.department_listView)));
        assertTrue(main.lastSyncText.getText().toString().startsWith("上次同步："));
        assertTrue(main.myProfileButton.isEnabled());
        main.myProfileButton.performClick();
        Intent own = startedIntent();
        assertEquals(StaffActivity.class.getName(), own.getComponent().getClassName());
        // The own profile is opened by phone, under the "phone_bundle" extra.
        assertEquals(PHONE, own.getExtras().getString("phone_bundle"));
    }

    @Test
    public void pullSyncsAgainAndShowsServerChangesWithMemberCounts() {
        MainActivity main = loginAndSync();
        // Row 2 is the second enterprise: its top person with a title, then each department with
        // its member count.
        assertEquals(Arrays.asList("黄丽 董事长", "运营部 3人", "财务部 1人"), contactRows(main, 2));
        server.putStaff(YFWL, "{\"id\":206,\"name\":\"钱程\",\"phone\":\"13900000015\",\"name_py_full\":\"qiancheng\","
                + "\"is_hidden\":0,\"dept_list\":[{\"dept_id\":15,\"title\":\"出纳\",\"sort_factor\":2}]}");
        // Worked out: 运营部 drops from 3 to 2 and 财务部 rises from 1 to 2. So 203 was in 运营部, and
        // department 15 is 财务部.
        server.removeStaff(YFWL, 203);

        pull(main);
        // The pull starts a sync at once.
        assertTrue(main.syncing);
        settleUntil(() -> !main.syncing);
        settle();
        assertTrue(main.lastSyncText.getText().toString().startsWith("上次同步："));
        // The refresh icon's animation is cleared when the sync ends.
        assertNull(main.syncRefreshIcon.getAnimation());
        assertEquals(Arrays.asList("黄丽 董事长", "运营部 2人", "财务部 2人"), contactRows(main, 2));
        assertEquals(1, count("select * from staff where id = 206"));
        assertEquals(0, count("select * from staff where id = 203"));

        sync(main); // and once more, from the header: nothing changed, nothing breaks
        assertEquals(Arrays.asList("黄丽 董事长", "运营部 2人", "财务部 2人"), contactRows(main, 2));
    }

    @Test
    public void incrementalVersionsCarryRemovalsOfEveryEnterprise() {
        MainActivity main = loginAndSync();
        // both enterprises change, then a removal in one, then in the other: each sync asks
        // for the changes since the versions the last ones stored, so each removal arrives
        server.putStaff(XHKJ, "{\"id\":108,\"name\":\"冯涛\",\"phone\":\"13800000008\",\"dept_list\":[{\"dept_id\":7}]}");
        server.putStaff(YFWL, "{\"id\":206,\"name\":\"钱程\",\"phone\":\"13900000015\",\"dept_list\":[{\"dept_id\":15}]}");
        sync(main);
        // 冯涛 has no title, so his row shows his phone instead.
        assertEquals(Arrays.asList("冯涛 13800000008", "赵敏 行政专员"), contactRowsOf(main, 0, "行政部"));
        server.removeStaff(XHKJ, 108);
        sync(main);
        server.removeStaff(YFWL, 206);
        sync(main);

        assertEquals(Arrays.asList("赵敏 行政专员"), contactRowsOf(main, 0, "行政部"));
        assertEquals(0, count("select * from staff where id in (108, 206)"));
    }

    @Test
    public void removedDepartmentLeavesTheListAndTheDatabase() {
        MainActivity main = login("13800000002", "lina2024");
        sync(main);
        assertEquals(Arrays.asList("我的企业 星河科技有限公司", "我的部门 研发中心-移动开发部", "我的部门 研发中心-测试部"),
                rows(main.findViewById(R.id.department_listView)));

        // Removing department 3 takes department 4 with it, in both the department and link
        // tables.
        server.removeDepartment(XHKJ, 3);
        sync(main);
        assertEquals(Arrays.asList("我的企业 星河科技有限公司", "我的部门 研发中心-测试部"),
                rows(main.findViewById(R.id.department_listView)));
        assertEquals(0, count("select * from department where id in (3, 4)"));
        assertEquals(0, count("select * from staff_department where dept_id in (3, 4)"));

        // without any department left she keeps her login and data, and her own page still opens
        server.removeDepartment(XHKJ, 5);
        sync(main);
        assertEquals(Arrays.asList(), rows(main.findViewById(R.id.department_listView)));
        assertFalse(main.isFinishing());
        assertEquals(1, count("select * from staff where phone = '13800000002'"));
        Intent own = new Intent(main, StaffActivity.class).putExtra(PreferencesKeys.PREFS_NAME, "13800000002");
        StaffActivity page = Robolectric.buildActivity(StaffActivity.class, own).setup().get();
        settle();
        assertEquals(1, page.groupedStaff.size());
    }

    @Test
    public void enterpriseTheUserLeftIsWipedWithItsRows() {
        MainActivity main = loginAndSync();
        // 201 is the logged-in user's staff entry in this enterprise; losing it drops the whole
        // enterprise.
        server.removeStaff(YFWL, 201);
        sync(main);

        assertEquals(Arrays.asList("我的企业 星河科技有限公司", "我的部门 研发中心"),
                rows(main.findViewById(R.id.department_listView)));
        for (String table : new String[] {"department", "staff", "staff_department"}) {
            // Every row keyed to enterprise 2 goes, while enterprise 1 keeps all 7 of its staff.
            assertEquals(table, 0, count("select * from " + table + " where ent_id = 2"));
        }
        assertEquals(0, count("select * from enterprise where id = 2"));
        assertEquals(7, count("select * from staff where ent_id = 1"));

        server.removeStaff(XHKJ, 101);   // out of the last one too: the sync still ends
        sync(main);
        assertFalse(main.isFinishing());
    }

    @Test
    public void serverDownShowsNetworkErrorAndResetsTheSyncState() {
        MainActivity main = login(PHONE, PASSWORD);
        // Counting toasts from here proves that each failed try shows its own toast.
        int toasts = ShadowToast.shownToastCount();
        server.stop();

        main.findViewById(R.id.sync_header).performClick();
        settleUntil(() -> !main.syncing);
        assertEquals("网络异常，请检查网络连接。", ShadowToast.getTextOfLatestToast());
        // The last-sync text keeps its never-synced value.
        assertEquals("尚未同步过", main.lastSyncText.getText().toString());
        assertEquals(View.GONE, main.syncProgressLayout.getVisibility());
        assertNull(main.syncRefreshIcon.getAnimation());
        main.findViewById(R.id.sync_header).performClick();   // a new try is possible, and fails the same way
        assertTrue(main.syncing);
        settleUntil(() -> !main.syncing);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("网络异常，请检查网络连接。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAuthTokenSendsTheUserToLogin() {
        MainActivity main = loginAndSync();
        // A well-formed token that the server does not know.
        UserPrefs.setAuthToken(main, "0123456789abcdef0123456789abcdef");

        main.findViewById(R.id.sync_header).performClick();
        // The screen finishes itself; by then the token is cleared and login has been started.
        settleUntil(main::isFinishing);
        assertEquals("登录失效，请重新登录。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertEquals("", UserPrefs.getAuthToken(main));
        assertFalse(main.syncing);
    }

    @Test
    public void calledStaffBecomesFrequentContactWithCallSmsAndRemove() {
        MainActivity main = loginAndSync();
        ContactActivity contact = openContact(main, 2);
        contact.deptListView.performItemClick(null, 0, 0);   // 黄丽
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, startedIntent()).setup().get();
        settle();
        // Calling from the staff page is what records 黄丽 as a frequent contact.
        callButtonOf(staff.findViewById(R.id.staff_field_container), "13900000014").performClick();
        assertEquals("tel:13900000014", startedIntent().getDataString());

        // onResume is called directly to stand for the return to main; it reloads the frequent
        // list.
        main.onResume();   // back on the main screen
        settle();
        ListView frequent = main.findViewById(R.id.staff_listView);
        assertEquals(Arrays.asList("黄丽 13900000014"), rows(frequent));
        assertEquals(View.VISIBLE, main.commonContactsTitle.getVisibility());

        // Long-press menu: item 0 dials, 1 texts, 2 removes.
        longPressAndPick(frequent, 0);
        Intent dial = startedIntent();
        // Dialling opens the dialer with the number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000014", dial.getDataString());
        longPressAndPick(frequent, 1);
        assertEquals("smsto:13900000014", startedIntent().getDataString());
        longPressAndPick(frequent, 2);
        assertEquals(0, frequent.getAdapter().getCount());
        assertEquals(View.GONE, main.commonContactsTitle.getVisibility());
        // Removal also deletes her type 1 row from common_staff.
        assertEquals(0, count("select * from common_staff where type = 1"));
    }

    @Test
    public void drawerItemsAndSearch() {
        MainActivity main = loginAndSync();
        // The menu key opens the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settleDrawer(main);
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerView));
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));   // the home button toggles it
        settleDrawer(main);
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerView));

        ListView menu = main.findViewById(R.id.menu_list);
        assertEquals(Arrays.asList("应用更新", "应用分享", "意见反馈", "设置", "关于"), rows(menu));
        // 应用更新 shows a progress dialog while it checks; it is dismissed before the next item.
        menu.performItemClick(null, 0, 0);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof ProgressDialog && checking.isShowing());
        checking.dismiss();

        menu.performItemClick(null, 1, 1);
        // Sharing goes through a chooser that wraps the send intent.
        Intent chooser = startedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.str_share_application_hint), share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performItemClick(null, 2, 2);
        assertEquals(FeedBackActivity.class.getName(), startedIntent().getComponent().getClassName());
        menu.performItemClick(null, 3, 3);
        assertEquals(SettingActivity.class.getName(), startedIntent().getComponent().getClassName());
        menu.performItemClick(null, 4, 4);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) about.findViewById(R.id.dialog_title_in_alert)).getText().toString();
        // Only the start of the text is checked.
        assertTrue(text, text.startsWith("当前版本：1.0.1"));

        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent search = startedIntent();
        assertEquals(SearchContactActivity.class.getName(), search.getComponent().getClassName());
        // the hint counts everyone: the member counts of the synced enterprises' roots, 7 + 5
        SearchContactActivity searchScreen = Robolectric.buildActivity(SearchContactActivity.class, search).setup().get();
        assertEquals("共12人", searchScreen.searchEditText.getHint().toString());
    }

    @Test
    public void pullScrollViewMovesItsHeaderAndContentWhilePulled() throws Exception {
        // A bare activity hosts the view, away from the app's own screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View header = new View(activity);
        header.setId(R.id.sync_header);
        // The header is already in the tree as a sibling, under the id that pullHeader names.
        root.addView(header, new FrameLayout.LayoutParams(300, 300));
        PullScrollView scroll = new PullScrollView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.pullHeader, "@id/sync_header").build());
        View content = new View(activity);
        content.setMinimumHeight(100);   // a scroll view's child takes its own height
        scroll.addView(content, new ViewGroup.LayoutParams(300, 100));
        // onFinishInflate is protected and normally called by the inflater, so a view built in
        // code needs it invoked by reflection.
        Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(scroll);   // as the inflater does: the first child is the content
        root.addView(scroll, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        // 100 ms of looper time lets the layout pass run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // laid out

        // the content moves half the finger's distance and the header a quarter, then both go back
        long t = SystemClock.uptimeMillis();
        // Worked out: the finger moves from y 10 to 210, which is 200 px. The content ends at 100
        // and the header at 50.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 210, 0));
        assertEquals(50, header.getTop());
        assertEquals(100, content.getTop());
        // Both are back at 0 as soon as the finger lifts, with no time allowed for an animation.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 210, 0));
        assertEquals(0, header.getTop());
        assertEquals(0, content.getTop());
    }

    @Test
    public void postToAServerThatStopsAnsweringTimesOut() throws Exception {
        // Port 0 picks a free port. The socket is never accepted from, so the system queues the
        // connection but no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<String> post = new FutureTask<>(() -> HttpUtil.httpPost(
                    "http://localhost:" + silent.getLocalPort() + "/enterprise/v1/com/getDeptList", "{}"));
            // Running on its own thread lets the wait be bounded; 40 s is well above the read
            // timeout.
            new Thread(post).start();
            try {
                post.get(40, TimeUnit.SECONDS);
                // Reached only if the call returned instead of failing.
                fail("a reply from a server that sends none");
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof SocketTimeoutException);   // the read gives up after 25 s
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Pulls the main lists down from the top and lets go. */
    private void pull(MainActivity main) {
        View layout = main.pullRefreshLayout;
        long t = SystemClock.uptimeMillis();
        // Down at 10, a short move to 60, then a long one to 400, held for one more move before
        // lifting: 390 px in all, 50 ms apart.
        float[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(ev);
            // Each event is recycled once dispatched, since obtain() takes it from a pool.
            ev.recycle();
        }
    }

    /** Opens the department browser from the main list's row and returns its rows. */
    private ContactActivity openContact(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.department_listView)).performItemClick(null, row, row);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, startedIntent()).setup().get();
        settle();
        return contact;
    }

    private List<String> contactRows(MainActivity main, int row) {
        return rows(openContact(main, row).deptListView);
    }

    /** Opens the main list's row, then the sub-department with the name, and returns its rows. */
    private List<String> contactRowsOf(MainActivity main, int row, String dept) {
        ContactActivity contact = openContact(main, row);
        List<String> rows = rows(contact.deptListView);
        int i = 0;
        // Matching the name plus a space keeps a department from matching another whose name only
        // starts the same. An absent name runs off the end with an exception.
        while (!rows.get(i).startsWith(dept + " ")) {
            i++;
        }
        contact.deptListView.performItemClick(null, i, i);
        settle();
        return rows(contact.deptListView);
    }

    /** The call button of the staff page's row showing the number. */
    private static View callButtonOf(ViewGroup fields, String number) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // contentEquals compares against the CharSequence the TextView holds, whatever its
            // type.
            if (number.contentEquals(((TextView) row.findViewById(R.id.staff_field_value)).getText())) {
                return row.findViewById(R.id.staff_field_call);
            }
        }
        throw new AssertionError("no row with " + number);
    }

    /** Lets the drawer's slide run to its end (Robolectric draws no frames to drive it). */
    private static void settleDrawer(MainActivity main) {
        // 40 steps of 20 ms make 800 ms in all; computeScroll moves the drawer along at each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
        }
    }

    private void longPressAndPick(ListView list, int item) {
        // The listener is called directly at position 0; the lists used here hold one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        settle();
    }

    /** Each row of the list as its visible texts joined by a space. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view gives a freshly drawn row; the trailing space from texts() is
            // trimmed.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Hidden views add nothing, so rows read as the user sees them.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {   // the row's "›" is left out
            return "›".contentEquals(((TextView) view).getText()) ? "" : ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static int count(String sql) {
        DBUtil db = DBUtil.getInstance(RuntimeEnvironment.getApplication());
        try (Cursor c = db.openDB().rawQuery(sql, null)) {
            // select * counts rows by the cursor's size; the database is closed even if the query
            // fails.
            return c.getCount();
        } finally {
            db.closeDB();
        }
    }
}
