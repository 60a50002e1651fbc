/*
 * Pager adapter with one page per group in a SparseArray of staff lists. Each page is a
 * StaffListFragment for its group, titled with the name of the enterprise whose id the group's
 * first member carries.
 */
package com.velverix.enterprisecontact.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.slidingtab.StaffListFragment;

import java.util.ArrayList;

public final class StaffPagerAdapter extends FragmentPagerAdapter
{

    final StaffActivity activity;
    private SparseArray<ArrayList<DeptAndStaff>> deptStaffGroups;

    public StaffPagerAdapter(StaffActivity staffActivity, FragmentManager fragmentManager,
            SparseArray<ArrayList<DeptAndStaff>> staffGroups)
    {
        super(fragmentManager);
        activity = staffActivity;
        deptStaffGroups = staffGroups;
    }

    @Override
    public final Fragment getItem(int i)
    {
        // Recomputed on every call: more than one entry in groupedStaff sets severalEnterprises to
        // true, otherwise false. The new page receives that value.
        if (activity.groupedStaff.size() <= 1)
        {
            activity.severalEnterprises = false;
        } else
        {
            activity.severalEnterprises = true;
        }
        // valueAt takes the i-th group in ascending key order, so pages follow the SparseArray's
        // keys.
        return StaffListFragment.newInstance(deptStaffGroups.valueAt(i), activity.severalEnterprises);
    }

    @Override
    public final int getCount()
    {
        return deptStaffGroups.size();
    }

    @Override
    public final CharSequence getPageTitle(int i)
    {
        // page title is the name of the enterprise the group belongs to; a group with no
        // department (enterprise id 0) has none
        DepartmentNode root = (DepartmentNode) MainActivity.getDepartmentTrees(activity).get(deptStaffGroups.valueAt(i).get(0).getEntID());
        return root == null ? "" : root.getName();
    }
}
