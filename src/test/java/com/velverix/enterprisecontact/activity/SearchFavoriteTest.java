package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.util.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the search screen, the favourites screen, StaffDao.searchStaff and the per-type usage
 * counts in CommonStaffDAO, all on the data loginAndSync() stores.
 */
public class SearchFavoriteTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the search screen from the main screen's search action. */
    private ActivityController<SearchContactActivity> openSearch(MainActivity main) {
        // The menu tap only asks for the screen; Robolectric starts no activity, so the search
        // screen is built from the intent the tap produced.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        ActivityController<SearchContactActivity> c =
                Robolectric.buildActivity(SearchContactActivity.class, startedIntent()).setup();
        settle();
        return c;
    }

    /** The names the list shows, row by row. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A null convertView makes the adapter inflate a fresh row for each position, so every row
        // is read as it would first be drawn.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.item_staff_name)).getText().toString());
        }
        return out;
    }

    /**
     * Keeps DAO order and duplicates: someone in two departments comes back as two rows.
     */
    private static List<String> names(List<DeptAndStaff> staffs) {
        List<String> out = new ArrayList<>();
        for (DeptAndStaff s : staffs) {
            out.add(s.getName());
        }
        return out;
    }

    private void type(EditText box, String text) {
        box.setText(text);
        // Results are checked only after settle(), so a search that completes later is already in
        // the list.
        settle();
    }

    private static String phoneOf(Intent intent) {
        // StaffActivity reads the phone number under PreferencesKeys.PREFS_NAME; openStaff puts it
        // under the same key.
        return intent.getExtras().getString(PreferencesKeys.PREFS_NAME);
    }

    private StaffActivity openStaff(String phone) {
        Intent intent = new Intent(app, StaffActivity.class).putExtra(PreferencesKeys.PREFS_NAME, phone);
        // Built straight from an intent, so a test can open any person without going through a
        // list.
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, intent).setup().get();
        settle();
        return staff;
    }

    @Test
    public void searchListsMatchesOpensStaffAndKeepsTheLastSearch() {
        MainActivity main = loginAndSync();
        SearchContactActivity search = openSearch(main).get();
        EditText box = search.findViewById(R.id.search_contact_edittext);
        ListView list = search.findViewById(R.id.search_contact_listview);
        View history = search.findViewById(R.id.search_contact_historylayout);
        TextView historyText = search.findViewById(R.id.search_contact_history_text);

        assertEquals("共12人", box.getHint().toString()); // the total the sync stored: 7 + 5 staff in the two enterprises
        assertEquals(View.GONE, history.getVisibility());

        View caption = search.findViewById(R.id.search_contact_count_text);
        type(box, "l n"); // pinyin initials, spaces ignored; 李娜 is in two departments
        assertEquals(Arrays.asList("李娜", "李娜"), names(list));
        assertEquals(View.VISIBLE, caption.getVisibility());
        ProgressBar bar = search.findViewById(R.id.search_contact_progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.isIndeterminate());
        type(box, "0000 0012"); // part of 吴芳's phone
        assertEquals(Arrays.asList("吴芳"), names(list));
        type(box, "王");
        assertEquals(Arrays.asList("王强"), names(list));

        // The click passes a null view and position 0, so the item listener may rely on the
        // position only.
        list.performItemClick(null, 0, 0);
        Intent opened = startedIntent();
        assertEquals(StaffActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("13800000003", phoneOf(opened));

        // Back on the screen with the box cleared: the last search and the person opened.
        type(box, "");
        // The history row stays GONE until a search has been made; an empty box then shows the
        // last query and the people opened from it.
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("查找：王", historyText.getText().toString());
        assertEquals(Arrays.asList("王强"), names(list));
        assertEquals(View.VISIBLE, caption.getVisibility());

        // Tapping the history puts the old query back in the box and hides the history row.
        historyText.performClick();
        settle();
        assertEquals("王", box.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(Arrays.asList("王强"), names(list));
        type(box, "zzz"); // no match: no caption over the empty list
        assertTrue(names(list).isEmpty());
        assertEquals(View.GONE, caption.getVisibility());
    }

    @Test
    public void longPressOffersCallAndSmsAndRemoveInHistory() {
        MainActivity main = loginAndSync();
        ActivityController<SearchContactActivity> c = openSearch(main);
        SearchContactActivity search = c.get();
        EditText box = search.findViewById(R.id.search_contact_edittext);
        ListView list = search.findViewById(R.id.search_contact_listview);

        type(box, "sunlei");
        longPress(list, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("孙磊", shadowOf(menu).getTitle().toString());
        assertEquals(Arrays.asList("呼叫", "发送短信"), itemsOf(menu));
        shadowOf(menu).clickOnItem(0);
        Intent dial = startedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000007", dial.getData().toString());

        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent sms = startedIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000007", sms.getData().toString());

        // Opening 孙磊 puts him in the history; the intent it starts is fetched and not checked.
        list.performItemClick(null, 0, 0);
        startedIntent();
        type(box, "");
        assertEquals(Arrays.asList("孙磊"), names(list));
        longPress(list, 0);
        menu = ShadowAlertDialog.getLatestAlertDialog();
        // Only history rows, shown while the box is empty, get the third item 删除.
        assertEquals(Arrays.asList("呼叫", "发送短信", "删除"), itemsOf(menu));
        shadowOf(menu).clickOnItem(2);
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_contact_count_text).getVisibility());
        c.pause().resume(); // gone from the stored history too
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A long press on a row, as the list reports it. */
    private static void longPress(ListView list, int position) {
        // Passes a null view and the position as the id, so the long-click listener may use the
        // position only.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static List<String> itemsOf(AlertDialog dialog) {
        List<String> out = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            out.add(item.toString());
        }
        return out;
    }

    @Test
    public void favouritesListOpensStaffAndDropsOneRemovedThere() {
        MainActivity main = loginAndSync();
        // Added 孙磊 (…07) first, then 李娜 (…02); the list below shows 李娜 first, so it is not in the
        // order added.
        for (String phone : new String[] {"13800000007", "13800000002"}) {
            openStaff(phone).findViewById(R.id.favoriteButton).performClick();
            assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        }

        main.findViewById(R.id.favorite_linear).performClick();
        ActivityController<MyFavoriteContactActivity> c =
                Robolectric.buildActivity(MyFavoriteContactActivity.class, startedIntent()).setup();
        settle();
        MyFavoriteContactActivity favorites = c.get();
        ListView list = favorites.findViewById(R.id.swipeLv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("李娜", "孙磊"), names(list));

        // The swiped row's first menu button dials that person.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("tel:13800000007", startedIntent().getData().toString());

        list.performItemClick(null, 0, 0);
        Intent opened = startedIntent();
        assertEquals(StaffActivity.class.getName(), opened.getComponent().getClassName());
        StaffActivity staff = openStaff(phoneOf(opened));
        TextView favoriteButton = staff.findViewById(R.id.favoriteButton);
        // A favourite's staff screen opens with the button already reading 已收藏; one click removes
        // the favourite.
        assertEquals("已收藏", favoriteButton.getText().toString());
        favoriteButton.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());

        // The list is only rebuilt on resume, so the removal shows after pause/resume.
        c.pause().resume();
        settle();
        assertEquals(Arrays.asList("孙磊"), names(list));
    }

    @Test
    public void searchStaffMatchesAnyFieldAndShowsHiddenStaffOnlyNearTheUser() {
        loginAndSync(); // 张伟: 研发中心 (dept 2, under the root 1) and 云帆 运营部
        StaffDao dao = new StaffDao(app);

        assertEquals(Arrays.asList("张伟", "张伟"), names(dao.searchStaff("zw"))); // both enterprises
        assertEquals(Arrays.asList("赵敏"), names(dao.searchStaff("zhaom")));
        assertEquals(Arrays.asList("郑凯"), names(dao.searchStaff("0013")));
        List<DeptAndStaff> lina = dao.searchStaff("李娜");
        assertEquals(2, lina.size()); // one row per department
        // Compared as sets because the order of the two department rows is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(3, 5)),
                new HashSet<>(Arrays.asList(lina.get(0).getDeptID(), lina.get(1).getDeptID())));
        assertTrue(dao.searchStaff("nobody").isEmpty());

        // 陈静 is hidden in the root department: the user's department sits right under it.
        assertEquals(Arrays.asList("陈静"), names(dao.searchStaff("chenjing")));
        // A user only in 测试部 (dept 5, under 研发中心) does not see her, but still sees others.
        DeptAndStaff testDept = new DeptAndStaff();
        testDept.setEntID(1);
        testDept.setDeptID(5);
        // Makes the user a member of department 5 in enterprise 1 only, moving them away from the
        // root department.
        SerializeUtil.saveDepts(app, new ArrayList<>(Arrays.asList(testDept)), true);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ec/data/dept.bin").exists());   // the app's own folder
        assertTrue(dao.searchStaff("chenjing").isEmpty());
        assertEquals(Arrays.asList("孙磊"), names(dao.searchStaff("sunlei")));
    }

    @Test
    public void usageIsCountedPerTypeAndRemovedPerType() {
        loginAndSync();
        StaffDao dao = new StaffDao(app);
        DeptAndStaff lina = dao.searchStaff("lina").get(0);
        DeptAndStaff sun = dao.searchStaff("sunlei").get(0);
        // The static calls below come after a construction; the instance itself is never used.
        new CommonStaffDAO(app);

        // Types 1 (frequent) and 3 (searched) count uses: most used first, then by pinyin.
        CommonStaffDAO.recordUsage(lina, 1);
        for (int i = 0; i < 3; i++) {
            CommonStaffDAO.recordUsage(sun, 1);
        }
        CommonStaffDAO.recordUsage(lina, 3);
        CommonStaffDAO.recordUsage(lina, 3);
        CommonStaffDAO.recordUsage(sun, 3);
        assertEquals(Arrays.asList("孙磊", "李娜"), names(CommonStaffDAO.loadCommonStaff(1)));
        assertEquals(Arrays.asList("李娜", "孙磊"), names(CommonStaffDAO.loadCommonStaff(3)));
        assertFalse(CommonStaffDAO.isCommonStaff(sun)); // favourites are type 2 only

        // Recorded twice, yet one remove clears it: removal drops the entry instead of counting
        // down.
        CommonStaffDAO.recordUsage(sun, 2);
        CommonStaffDAO.recordUsage(sun, 2);
        assertTrue(CommonStaffDAO.isCommonStaff(sun));
        CommonStaffDAO.removeCommonStaff(sun, 2);
        assertFalse(CommonStaffDAO.isCommonStaff(sun));
        // Removing one type leaves the other types' counts as they were.
        CommonStaffDAO.removeCommonStaff(sun, 3);
        assertEquals(Arrays.asList("李娜"), names(CommonStaffDAO.loadCommonStaff(3)));
        assertEquals(Arrays.asList("孙磊", "李娜"), names(CommonStaffDAO.loadCommonStaff(1)));
    }
}
