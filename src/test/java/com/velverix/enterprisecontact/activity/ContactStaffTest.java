package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DBUtil;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.f.DepartmentTree;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.SerializeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the department browser (ContactActivity) and a person's details (StaffActivity). */
public class ContactStaffTest extends AppTestBase {

    @Test
    public void departmentRowOpensBrowserThatGoesDownAndBackUp() {
        MainActivity main = loginAndSync();
        ((ListView) main.findViewById(R.id.department_listView)).performItemClick(null, 0, 0); // 我的企业 星河科技有限公司
        // Robolectric does not launch started activities, so the intent the row click started is
        // built into the activity here.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, startedIntent()).setup().get();
        settle();
        // 陈静 is hidden, but shown to 张伟, whose department is a direct sub-department of this one.
        assertEquals("星河科技有限公司", contact.getActionBar().getTitle());
        assertEquals(Arrays.asList("陈静 总经理", "研发中心 4人 ›", "市场部 1人 ›", "行政部 1人 ›"), rows(contact));

        // Position 1 is the first sub-department, just below the single staff row, and clicking it
        // descends inside the same activity.
        contact.deptListView.performItemClick(null, 1, 1);
        settle();
        assertEquals(Arrays.asList("张伟 研发总监", "移动开发部 2人 ›", "测试部 2人 ›"), rows(contact));
        // Position 2 here is the second sub-department, after one staff row and one sibling.
        contact.deptListView.performItemClick(null, 2, 2);
        settle();
        // staff by sort factor first: 孙磊 (1) before 李娜 (2)
        assertEquals("测试部", contact.getActionBar().getTitle());
        assertEquals(Arrays.asList("孙磊 测试主管", "李娜 测试协调人"), rows(contact));

        // Each back press goes up one level, and the activity only finishes once back is pressed
        // at the top level.
        contact.onBackPressed();
        settle();
        assertEquals("研发中心", contact.getActionBar().getTitle());
        contact.onBackPressed();
        settle();
        assertEquals("星河科技有限公司", contact.getActionBar().getTitle());
        assertFalse(contact.isFinishing());
        contact.onBackPressed();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void staffRowOpensOnePagePerEnterprise() {
        MainActivity main = loginAndSync();
        ((ListView) main.findViewById(R.id.department_listView)).performItemClick(null, 1, 1); // 我的部门 研发中心
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, startedIntent()).setup().get();
        settle();
        // A staff row opens StaffActivity, with the phone carried in the PREFS_NAME extra.
        contact.deptListView.performItemClick(null, 0, 0); // 张伟, the user, in both enterprises
        Intent intent = startedIntent();
        assertEquals(StaffActivity.class.getName(), intent.getComponent().getClassName());
        StaffActivity own = openStaff(intent.getStringExtra(PreferencesKeys.PREFS_NAME));
        assertEquals("张伟", own.nameView.getText().toString());
        assertEquals(R.drawable.person_icon, shadowOf(own.avatarView.getDrawable()).getCreatedFromResId());
        // The user's own page hides the favourite bar, while a colleague's page shows it, as
        // checked below.
        assertEquals(View.GONE, own.findViewById(R.id.favoriteBar).getVisibility());
        assertEquals(View.VISIBLE, own.tabStrip.getVisibility());
        // A user in two enterprises gets a visible strip with one tab per enterprise, and
        // fields(own, 1) reads the second page.
        assertEquals("星河科技有限公司 云帆物流集团", texts(own.tabStrip));
        assertEquals(Arrays.asList("部门 研发中心", "职务 研发总监", "手机 13800000001", "短号 6001", "邮箱 zhangwei@xinghe.example"),
                fields(own, 0));
        assertEquals(Arrays.asList("部门 运营部", "职务 运营顾问", "手机 13800000001", "短号 7001", "邮箱 zhangwei@yunfan.example"),
                fields(own, 1));

        // One enterprise: no tabs, the enterprise in the page; both departments; the bar shows.
        StaffActivity other = openStaff("13800000002");
        // With only one enterprise, the tab strip is hidden and the enterprise moves into the page
        // as a field.
        assertEquals(View.GONE, other.tabStrip.getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.favoriteBar).getVisibility());
        assertEquals(Arrays.asList("单位 星河科技有限公司", "部门 研发中心-移动开发部", "职务 高级工程师", "部门 研发中心-测试部",
                "职务 测试协调人", "手机 13800000002", "短号 6002", "邮箱 lina@xinghe.example"), fields(other, 0));
    }

    @Test
    public void favouriteTogglesAndAddToContactsHidesItself() {
        // The fake is registered under the contacts authority before any page queries it, so both
        // the saved-number check and the batch insert reach it.
        FakeContacts phoneBook = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        loginAndSync();
        StaffActivity staff = openStaff("13800000002");
        assertEquals("收藏", staff.favoriteButton.getText().toString());
        staff.favoriteButton.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", staff.favoriteButton.getText().toString());
        assertEquals(Arrays.asList(102), staffIds(CommonStaffDAO.loadCommonStaff(2)));
        // A fresh page for the same phone reads the favourite state back from storage rather than
        // from the clicked button.
        assertEquals("已收藏", openStaff("13800000002").favoriteButton.getText().toString());
        staff.favoriteButton.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", staff.favoriteButton.getText().toString());
        assertTrue(CommonStaffDAO.loadCommonStaff(2).isEmpty());

        assertEquals(View.VISIBLE, staff.addContactButton.getVisibility());
        // Once saved, the button hides on this page and stays hidden on a new page, because the
        // lookup query now finds the number.
        staff.addContactButton.performClick();
        assertEquals(Arrays.asList("李娜 13800000002"), phoneBook.saved);
        assertEquals(View.GONE, staff.addContactButton.getVisibility());
        assertEquals(View.GONE, openStaff("13800000002").addContactButton.getVisibility());
    }

    @Test
    public void departmentTreeBuildsFromAnyOrderAndFindsNodes() {
        // children listed before their parents; 9 names a parent that is not in the list
        DepartmentNode d4 = node(4, 3), d3 = node(3, 2), d2 = node(2, 1), d5 = node(5, 2), d1 = node(1, -1), d8 = node(8, 9);
        // The same nodes are given in a different order from the tree they form, to show the build
        // does not depend on list order.
        DepartmentTree tree = new DepartmentTree(new ArrayList<>(Arrays.asList(d4, d3, d2, d5, d1, d8)));
        assertSame(d1, tree.getRoot());
        assertSame(d2, d3.getParent());
        assertEquals(Arrays.asList(d2), d1.getChildren());
        assertEquals(2, d2.getChildren().size());
        // A node whose parent is not listed stays without a parent and cannot be reached from the
        // root, so searching d1 for 8 gives null.
        assertNull(d8.getParent());
        assertSame(d4, DepartmentTree.findNodeById(d1, 4));
        assertSame(d5, DepartmentTree.findNodeById(d1, 5));
        assertSame(d2, DepartmentTree.findNodeById(d2, 2));
        assertNull(DepartmentTree.findNodeById(d1, 8));
        // The search only goes downward, and 5 sits on a sibling branch of 3.
        assertNull(DepartmentTree.findNodeById(d3, 5));
        assertNull(DepartmentTree.findNodeById(null, 1));
    }

    @Test
    public void canSelectHidesHiddenStaffUnlessTheUserIsNearby() {
        Context ctx = RuntimeEnvironment.getApplication();
        // 1 > 2 > 3 > 4, 2 > 5, 1 > 6 in enterprise 1; 11 root of enterprise 2
        DepartmentTree tree = new DepartmentTree(new ArrayList<>(Arrays.asList(
                node(1, -1), node(2, 1), node(3, 2), node(4, 3), node(5, 2), node(6, 1))));
        // The static tree map is set directly, and resetStatics clears it before the next test.
        MainActivity.departmentTrees = new SparseArray<>();
        MainActivity.departmentTrees.put(1, tree.getRoot());
        MainActivity.departmentTrees.put(2, new DepartmentTree(new ArrayList<>(Arrays.asList(node(11, -1)))).getRoot());

        // A visible user sees hidden staff of their own department and of its parent only;
        // departments of another enterprise don't count.
        PreferenceUtil.putInt("entId1", 0, ctx);
        // Department 11 belongs to enterprise 2, so only department 2 counts here: it and its
        // parent 1 give false, and 3, 5 and 6 give true.
        userDepts(ctx, dept(2, 11), dept(1, 2));
        assertEquals(Arrays.asList(false, false, true, true, true), canSelect(ctx, 1, 1, 2, 3, 5, 6));
        // A hidden user also sees those of sub-departments below theirs and of sibling departments.
        PreferenceUtil.putInt("entId1", 1, ctx);
        // From department 3, its parent 2, itself, its child 4 and its sibling 5 give false, while
        // the grandparent 1 and 6 on another branch give true.
        userDepts(ctx, dept(1, 3));
        assertEquals(Arrays.asList(true, false, false, false, false, true), canSelect(ctx, 1, 1, 2, 3, 4, 5, 6));
        // A hidden user at the root sees them everywhere.
        userDepts(ctx, dept(1, 1));
        // Every department lies below the root 1, so 1, 4 and 6 all give false.
        assertEquals(Arrays.asList(false, false, false), canSelect(ctx, 1, 1, 4, 6));
        // Ids missing from the tree, and an enterprise with no tree, decide nothing.
        for (int hidden : new int[] {0, 1}) {
            // With either flag, 99 is absent from the tree and enterprise 3 has no tree, so only
            // department 2 decides for enterprise 1.
            PreferenceUtil.putInt("entId1", hidden, ctx);
            userDepts(ctx, dept(1, 99), dept(1, 2), dept(3, 7));
            assertEquals(Arrays.asList(false, false, true), canSelect(ctx, 1, 1, 2, 77));
            // Enterprise 3 has no tree, so department 7 gives true even though the user is listed
            // in it.
            assertEquals(Arrays.asList(true), canSelect(ctx, 3, 7));
        }
    }

    @Test
    public void staffGroupedByEnterpriseWithTheUsersHiddenFlag() {
        MainActivity main = loginAndSync();
        StaffDao dao = new StaffDao(main);
        // The result is keyed by enterprise id, and this phone has one row in enterprise 1 and one
        // in enterprise 2.
        SparseArray<ArrayList<DeptAndStaff>> both = dao.getStaffsGroupedByEnterprise("13800000001");
        assertEquals(2, both.size());
        assertEquals(Arrays.asList(101), staffIds(both.get(1)));
        assertEquals(12, both.get(2).get(0).getDeptID());
        assertEquals("运营顾问", both.get(2).get(0).getTitle());
        // This phone has two departments in enterprise 1, so there is one key holding two rows,
        // department 3 then 5.
        SparseArray<ArrayList<DeptAndStaff>> twoDepts = dao.getStaffsGroupedByEnterprise("13800000002");
        assertEquals(1, twoDepts.size());
        assertEquals(3, twoDepts.get(1).get(0).getDeptID());
        assertEquals(5, twoDepts.get(1).get(1).getDeptID());
        // An unknown phone gives an empty array, not null.
        assertEquals(0, dao.getStaffsGroupedByEnterprise("13999999999").size());

        // Each enterprise keeps whether the user is hidden there ("entId" + id, read by canSelect).
        DBUtil.getInstance(main).openDB().execSQL("update staff set is_hidden = 1 where id = 101");
        DBUtil.getInstance(main).closeDB();
        dao.getStaffsGroupedByEnterprise("13800000001");
        assertEquals(1, PreferenceUtil.getInt("entId1", main));
        assertEquals(0, PreferenceUtil.getInt("entId2", main));
        // Opening another person's page must not overwrite the user's own flag.
        openStaff("13800000006");   // a visible colleague's page leaves the user's flag
        assertEquals(1, PreferenceUtil.getInt("entId1", main));
    }

    // ------------------------------------------------------------------ helpers

    /** A phone book standing in for the contacts provider: keeps "name phone" of saved contacts. */
    public static class FakeContacts extends ContentProvider {
        final List<String> saved = new ArrayList<>();
        /**
         * This holds the last name inserted, and each contact's name row precedes its phone row,
         * so each phone pairs with its own name; a contact without a name row would take the
         * previous name.
         */
        private String name;

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String type = values.getAsString(ContactsContract.Data.MIMETYPE);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                name = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
                saved.add(name + " " + values.getAsString(Phone.NUMBER));
            }
            // Every insert returns a row id, so the back references in the batch resolve.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "contact_id"});
            for (String s : saved) {
                // getLastPathSegment decodes the number ContactSaver encoded, and only phone
                // lookups match, each by its number.
                if (uri.getPath().startsWith("/phone_lookup/") && s.endsWith(" " + uri.getLastPathSegment())) {
                    cursor.addRow(new Object[] {1, 1});
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private StaffActivity openStaff(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaffActivity.class);
        intent.putExtra(PreferencesKeys.PREFS_NAME, phone);
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, intent).setup().get();
        settle();
        return staff;
    }

    private static DepartmentNode node(int id, int parentId) {
        DepartmentNode node = new DepartmentNode();
        node.setId(id);
        node.setParent_id(parentId);
        return node;
    }

    private static DeptAndStaff dept(int entId, int deptId) {
        DeptAndStaff d = new DeptAndStaff();
        d.setEntID(entId);
        d.setDeptID(deptId);
        return d;
    }

    /** The user's departments, as MainActivity stores them. */
    private static void userDepts(Context ctx, DeptAndStaff... depts) {
        SerializeUtil.saveDepts(ctx, new ArrayList<>(Arrays.asList(depts)), false);
    }

    private static List<Boolean> canSelect(Context ctx, int entId, int... deptIds) {
        List<Boolean> out = new ArrayList<>();
        for (int id : deptIds) {
            out.add(DepartmentTree.canSelect(ctx, entId, id));
        }
        return out;
    }

    private static List<Integer> staffIds(List<DeptAndStaff> list) {
        List<Integer> ids = new ArrayList<>();
        for (DeptAndStaff d : list) {
            ids.add(d.getStffID());
        }
        return ids;
    }

    private static List<String> rows(ContactActivity contact) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < contact.adapter.getCount(); i++) {
            // Passing no convertView builds a fresh row for each position.
            rows.add(texts(contact.adapter.getView(i, null, contact.deptListView)));
        }
        return rows;
    }

    /** "label value" of each row of the page at the position. */
    private static List<String> fields(StaffActivity staff, int position) {
        // This is the tag FragmentPagerAdapter gives its pages, so only pages already created are
        // found, and any other position gives null.
        Fragment page = staff.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        ViewGroup fields = (ViewGroup) page.getView().findViewById(R.id.staff_field_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.staff_field_label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.staff_field_value)).getText());
        }
        return out;
    }

    /** The visible texts in a view, joined by spaces. */
    private static String texts(View v) {
        // Hidden views count as empty, so a tab strip or row that is GONE adds nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    // Empty parts are skipped so no double spaces appear.
                    sb.append(sb.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return sb.toString();
    }
}
