package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.adapter.DepartmentListAdapter;
import com.velverix.enterprisecontact.adapter.MenuListAdapter;
import com.velverix.enterprisecontact.adapter.StaffListAdapter;
import com.velverix.enterprisecontact.drawer.DrawerArrowDrawable;
import com.velverix.enterprisecontact.drawer.DrawerIndicatorToggle;
import com.velverix.enterprisecontact.data.GetUserInfoByTelResponse;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.data.StaffEnterpriseInfo;
import com.velverix.enterprisecontact.data.UserInEnterprise;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DepartmentDao;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.Enterprise;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.f.DepartmentTree;
import com.velverix.enterprisecontact.pullrefreshlayout.OnRefreshListener;
import com.velverix.enterprisecontact.pullrefreshlayout.PullRefreshLayout;
import com.velverix.enterprisecontact.service.GlobalService;
import com.velverix.enterprisecontact.smoothprogressbar.CircularProgressBar;
import com.velverix.enterprisecontact.smoothprogressbar.ProgressStyle;
import com.velverix.enterprisecontact.smoothprogressbar.SmoothProgressBuilder;
import com.velverix.enterprisecontact.smoothprogressbar.SmoothProgressDrawable;
import com.velverix.enterprisecontact.update.UpdateManager;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.SerializeUtil;
import com.velverix.enterprisecontact.util.UserPrefs;
import com.velverix.enterprisecontact.view.ListViewForScrollView;

import java.util.ArrayList;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 * Home screen of the contact book. It shows the user's enterprises and departments, the frequent
 * contacts list and a side drawer menu, and it starts the enterprise sync from the header or from
 * a pull-to-refresh.
 */
public class MainActivity
  extends BasicActivity
{
  /**
   * Process-wide cache of department tree roots, keyed by enterprise id. It is shared by every
   * caller of getDepartmentTrees.
   */
  public static SparseArray<DepartmentNode> departmentTrees;
  /**
   * Used as both the speed and the stroke width of the sync progress drawable.
   */
  private float strokeWidth = 1.0F;
  ArrayList<StaffEnterpriseInfo> enterpriseInfos;
  private ListViewForScrollView deptListView;
  DepartmentListAdapter deptAdapter;
  DrawerLayout drawerLayout;
  LinearLayout drawerView;
  private LinearLayout favoriteLayout;
  /**
   * True from onCreate until finishInitialLoading clears it.
   */
  boolean initialLoading;
  ProgressBar progressBar;
  TextView progressPercentText;
  private MenuListAdapter menuAdapter;
  private ListView menuListView;
  RotateAnimation rotateAnimation;
  TextView staffEmptyText;
  private ListViewForScrollView staffListView;
  ArrayList<DeptAndStaff> staffList;
  StaffListAdapter staffAdapter;
  CircularProgressBar syncProgressBar;
  LinearLayout syncProgressLayout;
  LinearLayout syncButton;
  private ImageView headerIcon;
  TextView lastSyncText;
  TextView syncHintText;
  GetUserInfoByTelResponse userInfo;
  TextView userNameText;
  ImageView syncRefreshIcon;
  private LinearLayout syncHeader;
  /**
   * Frequent staff grouped by enterprise id. It is rebuilt on every call to buildEnterpriseInfos.
   */
  private SparseArray<ArrayList<DeptAndStaff>> staffByEnterprise;
  Handler syncHandler;
  TextView syncStepText1;
  TextView syncStepText2;
  TextView syncStepText3;
  PullRefreshLayout pullRefreshLayout;
  private DrawerIndicatorToggle drawerToggle;
  private DrawerArrowDrawable drawerHelper;
  /**
   * In dp. It is converted with dp2px before being used as the separator length.
   */
  private int strokeWidthDp = 3;
  /**
   * Guards against starting a second sync while one is running. It is set by the header click and
   * by pull-to-refresh, and cleared by onSyncFinished and onSyncFailed.
   */
  boolean syncing;
  
  /**
   * Returns the cached trees. It rebuilds them from the database when the cache is null or empty,
   * so an empty result is queried again on every call.
   */
  public static SparseArray<DepartmentNode> getDepartmentTrees(Context paramContext)
  {
    if ((departmentTrees == null) || (departmentTrees.size() <= 0)) {
      departmentTrees = buildDepartmentTrees(paramContext);
    }
    return departmentTrees;
  }
  
  /**
   * Flattens the trees into rows for the department list. For each enterprise it adds one
   * enterprise row (orgOrDept 1), then one department row (orgOrDept 2) for each of its staff
   * entries. As a side effect, it also persists every staff entry across all enterprises.
   */
  ArrayList<StaffEnterpriseInfo> buildEnterpriseInfos(SparseArray<DepartmentNode> paramSparseArray)
  {
    ArrayList<StaffEnterpriseInfo> localArrayList = new ArrayList<StaffEnterpriseInfo>();
    // The grouping is done for the phone stored in UserPrefs, so each user gets their own rows.
    this.staffByEnterprise = new StaffDao(this).getStaffsGroupedByEnterprise(UserPrefs.getUserPhone(this));
    ArrayList<DeptAndStaff> localAllStaff = new ArrayList<DeptAndStaff>();
    for (int i = 0; i < this.staffByEnterprise.size(); i++) {
      localAllStaff.addAll(this.staffByEnterprise.valueAt(i));
    }
    // Staff are saved to the app's folder on external storage only when it is mounted; otherwise
    // the flag false is passed.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      SerializeUtil.saveDepts(this, localAllStaff, true);
    } else {
      SerializeUtil.saveDepts(this, localAllStaff, false);
    }
    for (int i = 0; i < this.staffByEnterprise.size(); i++)
    {
      int key = this.staffByEnterprise.keyAt(i);
      ArrayList<DeptAndStaff> localStaffs = this.staffByEnterprise.valueAt(i);
      // A row whose departments were all removed has key 0, which has no root: it gets no rows.
      DepartmentNode localRoot = paramSparseArray.get(key);
      if (localRoot == null) {
        continue;
      }
      StaffEnterpriseInfo localEnterpriseInfo = new StaffEnterpriseInfo();
      localEnterpriseInfo.setOrgOrDept(1);
      localEnterpriseInfo.setTag("我的企业");
      localEnterpriseInfo.setTagValue(localRoot.getName());
      localEnterpriseInfo.setDepartmentTreeNode(localRoot);
      localArrayList.add(localEnterpriseInfo);
      for (DeptAndStaff localStaff : localStaffs)
      {
        // A department missing under this enterprise's root gets no row.
        DepartmentNode localNode = DepartmentTree.findNodeById(localRoot, localStaff.getDeptID());
        if (localNode == null) {
          continue;
        }
        StringBuffer localPath = new StringBuffer();
        localPath.append(localNode.getName());
        // Prepend the names of the ancestor departments, stopping at the root
        for (DepartmentNode localParent = localNode.getParent(); (localParent != null) && (localParent.getParent_id() != -1); localParent = localParent.getParent()) {
          localPath.insert(0, localParent.getName() + "-");
        }
        StaffEnterpriseInfo localDeptInfo = new StaffEnterpriseInfo();
        localDeptInfo.setOrgOrDept(2);
        localDeptInfo.setTag("我的部门");
        localDeptInfo.setTagValue(localPath.toString());
        localDeptInfo.setDepartmentTreeNode(localNode);
        localArrayList.add(localDeptInfo);
      }
    }
    return localArrayList;
  }
  
  /**
   * Copies only the id, key and name of each entry. An empty input gives an empty list.
   */
  static ArrayList<Enterprise> toEnterpriseList(ArrayList<UserInEnterprise> paramArrayList)
  {
    ArrayList<Enterprise> localArrayList = new ArrayList<Enterprise>();
    for (UserInEnterprise localUserInEnterprise : paramArrayList)
    {
      Enterprise localEnterprise = new Enterprise();
      localEnterprise.setId(localUserInEnterprise.getEnt_id());
      localEnterprise.setEnt_key(localUserInEnterprise.getEnt_key());
      localEnterprise.setEnt_name(localUserInEnterprise.getEnt_name());
      localArrayList.add(localEnterprise);
    }
    return localArrayList;
  }
  
  /**
   * Loads local data in a background task; the activity is passed so the task can update it.
   */
  final void loadData()
  {
    new EnterpriseInfoLoadTask(this).execute(new Void[0]);
  }
  
  /**
   * Static so that helper classes in this package can clear the flag.
   */
  static void finishInitialLoading(MainActivity paramMainActivity)
  {
    paramMainActivity.initialLoading = false;
  }

  /**
   * Builds one tree per enterprise from the department rows grouped by enterprise id. It also sums
   * each root's member_count into the stored "staff_count".
   */
  static SparseArray<DepartmentNode> buildDepartmentTrees(Context paramContext)
  {
    SparseArray<DepartmentNode> localSparseArray = new SparseArray();
    new DepartmentDao(paramContext);
    int j = 0;
    SparseArray localSparseArray1 = DepartmentDao.queryDepartmentsByEnt();
    for (int k = 0; k < localSparseArray1.size(); k++)
    {
      int m = localSparseArray1.keyAt(k);
      ArrayList localArrayList = (ArrayList)localSparseArray1.valueAt(k);
      DepartmentTree localDepartmentTree = new DepartmentTree(localArrayList);
      DepartmentNode localDepartmentNode = localDepartmentTree.getRoot();
      localSparseArray.put(m, localDepartmentNode);
      j = localDepartmentNode.getMember_count() + j;
    }
    // A zero total leaves the previously stored staff_count unchanged.
    if (j > 0) {
      PreferenceUtil.putInt("staff_count", j, paramContext);
    }
    return localSparseArray;
  }
  
  /**
   * Runs after a successful sync. It marks the enterprise content as synced, which keeps the
   * first-run progress panel hidden on later launches. It also stops the animations, records the
   * sync time and re-enables the sync button.
   */
  static void onSyncFinished(MainActivity paramMainActivity)
  {
    // This flag is read in onCreate to decide whether to show the first-run progress panel.
    PreferenceUtil.putBoolean("is_sync_enterprise_content", true, paramMainActivity);
    paramMainActivity.syncing = false;
    paramMainActivity.syncRefreshIcon.clearAnimation();
    paramMainActivity.pullRefreshLayout.finishRefreshing();
    LogUtil.logWithContext(paramMainActivity, "结束同步时间：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
    // Shown in the UI and kept in prefs as "sync_time". onSyncFailed shows this stored value
    // without the prefix.
    String localSyncTime = BitmapUtil.formatDate("MM月dd日 HH:mm");
    PreferenceUtil.putString("sync_time", localSyncTime, paramMainActivity);
    paramMainActivity.lastSyncText.setText("上次同步：" + localSyncTime);
    ((SmoothProgressDrawable)paramMainActivity.syncProgressBar.getIndeterminateDrawable()).stopProgress();
    if (paramMainActivity.syncProgressLayout.getVisibility() == View.VISIBLE)
    {
      paramMainActivity.syncProgressLayout.setVisibility(View.GONE);
      paramMainActivity.syncButton.setEnabled(true);
    }
    // On first use, MIUI needs the floating window permission for the incoming call popup
    if (!PreferenceUtil.getBoolean("no_first_use", paramMainActivity))
    {
      PreferenceUtil.putBoolean("no_first_use", true, paramMainActivity);
      String localMiuiVersion = BitmapUtil.getRomVersion();
      // Only MIUI V5 and V6 get the prompt; any other value, or a non-MIUI device, skips it. V5
      // opens the app settings page, and V6 opens the floating window settings.
      if ("V5".equals(localMiuiVersion))
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramMainActivity);
        localBuilder.setTitle("提示");
        localBuilder.setMessage("MIUI系统需要手动开启“悬浮窗”，才可以正常显示来电弹窗。");
        localBuilder.setPositiveButton("立即开启", new OpenAppSettingsListener(paramMainActivity)).setNegativeButton("取消", new OverlayTipListener(paramMainActivity));
        // Not cancelable, so the user must pick one of the two buttons, and each of them shows
        // guidance.
        localBuilder.setCancelable(false);
        localBuilder.show();
      }
      else if ("V6".equals(localMiuiVersion))
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramMainActivity);
        localBuilder.setTitle("提示");
        localBuilder.setMessage("MIUI系统需要手动开启“悬浮窗”，才可以正常显示来电弹窗。");
        localBuilder.setPositiveButton("立即开启", new OpenOverlaySettingsListener(paramMainActivity)).setNegativeButton("取消", new OverlayTipListenerV6(paramMainActivity));
        localBuilder.setCancelable(false);
        localBuilder.show();
      }
    }
  }
  
  /**
   * Resets the sync state without updating "sync_time" or the synced flag. The last known time is
   * still shown, or the never-synced text if there is none.
   */
  static void onSyncFailed(MainActivity paramMainActivity)
  {
    paramMainActivity.syncing = false;
    paramMainActivity.syncRefreshIcon.clearAnimation();
    paramMainActivity.pullRefreshLayout.finishRefreshing();
    String localSyncTime = PreferenceUtil.getString("sync_time", paramMainActivity);
    if (TextUtils.isEmpty(localSyncTime)) {
      paramMainActivity.lastSyncText.setText("尚未同步过");
    } else {
      paramMainActivity.lastSyncText.setText(localSyncTime);
    }
    if (paramMainActivity.syncProgressLayout.getVisibility() == View.VISIBLE)
    {
      ((SmoothProgressDrawable)paramMainActivity.syncProgressBar.getIndeterminateDrawable()).stopProgress();
      paramMainActivity.syncProgressLayout.setVisibility(View.GONE);
      paramMainActivity.syncButton.setEnabled(true);
    }
  }
  
  /**
   * Starts a thread that posts message 999 to syncHandler after 500 ms.
   */
  static void startSyncDelayThread(MainActivity paramMainActivity)
  {
    new SyncDelayThread(paramMainActivity).start();
  }
  
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    this.drawerToggle.onConfigurationChanged(paramConfiguration);
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Every view referenced below must exist in activity_main, or the casts fail.
    setContentView(R.layout.activity_main);
    this.syncHintText = ((TextView)findViewById(R.id.sync_hint_txt));
    this.syncProgressLayout = ((LinearLayout)findViewById(R.id.syn_area));
    this.favoriteLayout = ((LinearLayout)findViewById(R.id.favorite_linear));
    this.drawerView = ((LinearLayout)findViewById(R.id.drawer_view));
    this.syncHeader = ((LinearLayout)findViewById(R.id.sync_header));
    this.syncButton = ((LinearLayout)findViewById(R.id.sync_btn));
    this.syncRefreshIcon = ((ImageView)findViewById(R.id.syn_refresh));
    this.headerIcon = ((ImageView)findViewById(R.id.avatar_image));
    this.lastSyncText = ((TextView)findViewById(R.id.last_sync_txt));
    this.userNameText = ((TextView)findViewById(R.id.username_txt));
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.menuListView = ((ListView)findViewById(R.id.menu_list));
    this.staffEmptyText = ((TextView)findViewById(R.id.staff_empty_txt));
    this.staffListView = ((ListViewForScrollView)findViewById(R.id.staff_listView));
    // Both lists are made non-focusable so they do not take focus inside their scrolling parent.
    this.staffListView.setFocusable(false);
    this.deptListView = ((ListViewForScrollView)findViewById(R.id.department_listView));
    this.deptListView.setFocusable(false);
    this.syncProgressBar = ((CircularProgressBar)findViewById(R.id.progressbar_indeterminate));
    this.progressBar = ((ProgressBar)findViewById(R.id.sync_progress_bar));
    this.progressPercentText = ((TextView)findViewById(R.id.progress_percent_text));
    this.syncStepText1 = ((TextView)findViewById(R.id.sync_step_text1));
    this.syncStepText2 = ((TextView)findViewById(R.id.sync_step_text2));
    this.syncStepText3 = ((TextView)findViewById(R.id.sync_step_text3));
    this.pullRefreshLayout = ((PullRefreshLayout)findViewById(R.id.pull_refresh_layout));
    this.drawerHelper = new DrawerArrowDrawable(this)
    {
    };
    this.drawerToggle = new DrawerIndicatorToggle(this, this.drawerLayout, this.drawerHelper)
    {
      @Override
      public final void onDrawerOpened(View paramAnonymousView)
      {
        super.onDrawerOpened(paramAnonymousView);
        // Rebuilds the options menu whenever the drawer opens or closes.
        MainActivity.this.invalidateOptionsMenu();
      }
      
      @Override
      public final void onDrawerClosed(View paramAnonymousView)
      {
        super.onDrawerClosed(paramAnonymousView);
        MainActivity.this.invalidateOptionsMenu();
      }
    };
    this.drawerLayout.setDrawerListener(this.drawerToggle);
    this.drawerToggle.syncState();
    // The order of these titles must match the positions in the switch of the item click listener
    // below.
    Object localObject = new ArrayList();
    ((ArrayList)localObject).add("应用更新");
    ((ArrayList)localObject).add("应用分享");
    ((ArrayList)localObject).add("意见反馈");
    ((ArrayList)localObject).add("设置");
    ((ArrayList)localObject).add("关于");
    this.menuAdapter = new MenuListAdapter((ArrayList)localObject, this);
    this.menuListView.setAdapter(this.menuAdapter);
    this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @SuppressLint({"ResourceAsColor"})
      public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        Intent localIntent;
        switch (paramAnonymousInt)
        {
        case 0: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          UpdateManager.getInstance().checkForUpdate(MainActivity.this, true);
          return;
        case 1: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          localIntent = new Intent("android.intent.action.SEND");
          localIntent.setType("text/plain");
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localIntent.putExtra("android.intent.extra.SUBJECT", MainActivity.this.getString(R.string.str_app_name));
          localIntent.putExtra("android.intent.extra.TEXT", MainActivity.this.getString(R.string.str_share_application_hint));
          MainActivity.this.startActivity(Intent.createChooser(localIntent, MainActivity.this.getString(R.string.str_app_name)));
          return;
        case 2: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          localIntent = new Intent(MainActivity.this, FeedBackActivity.class);
          MainActivity.this.startActivity(localIntent);
          return;
        case 3: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          localIntent = new Intent(MainActivity.this, SettingActivity.class);
          MainActivity.this.startActivity(localIntent);
          return;
        case 4: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          String localVersion = BitmapUtil.getAppVersion(MainActivity.this);
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(MainActivity.this);
          View localView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_alert_dialog, null);
          localBuilder.setTitle(MainActivity.this.getResources().getString(R.string.str_app_name));
          localBuilder.setView(localView);
          TextView localTextView = (TextView)localView.findViewById(R.id.dialog_title_in_alert);
          // The current app version is inserted at %s.
          localTextView.setText(String.format("当前版本：%s\r\n开发团队：示例开发小组©\r\nCopyright© 2015\r\nExample Corp ALL Rights Reserved\r\n此版本适用于Android 4.0及以上版本的系列手机\r\n技术联系人：张明\r\n邮箱：contact@mail.example", new Object[] { localVersion }));
          localBuilder.setPositiveButton("返回", new DialogInterface.OnClickListener()
          {
            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
              paramAnonymous2DialogInterface.dismiss();
            }
          });
          localBuilder.show();
          return;
        default: 
          return;
        }
      }
    });
    this.syncButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        // Despite its field name, this button opens the current user's own staff page.
        MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
        Intent localIntent = new Intent(MainActivity.this, StaffActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString(PreferencesKeys.PREFS_NAME, UserPrefs.getUserPhone(MainActivity.this));
        localIntent.putExtras(localBundle);
        MainActivity.this.startActivity(localIntent);
      }
    });
    // The header click and pull-to-refresh share the same start logic. Keep the two in step.
    this.syncHeader.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        if (!MainActivity.this.syncing)
        {
          MainActivity.this.syncing = true;
          LogUtil.logWithContext(MainActivity.this, "开始同步时间：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
          // Spins around its own centre (RELATIVE_TO_SELF, 0.5), repeating forever, one turn per
          // 500 ms. It is stopped by clearAnimation when the sync ends.
          MainActivity.this.rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
          MainActivity.this.rotateAnimation.setInterpolator(new LinearInterpolator());
          MainActivity.this.rotateAnimation.setRepeatCount(Animation.INFINITE);
          MainActivity.this.rotateAnimation.setFillAfter(true);
          MainActivity.this.rotateAnimation.setDuration(500L);
          MainActivity.this.syncRefreshIcon.startAnimation(MainActivity.this.rotateAnimation);
          // The progress texts are updated only while the first-run panel is visible.
          if (MainActivity.this.syncProgressLayout.getVisibility() == View.VISIBLE)
          {
            MainActivity.this.syncHintText.setText(R.string.syncing_hint2);
            MainActivity.this.syncStepText1.setText("1.正在同步企业信息...");
            MainActivity.this.lastSyncText.setText(R.string.syncing_hint2);
          }
          // The sync begins by obtaining an access token; completion is reported through
          // onSyncFinished or onSyncFailed.
          new AccessTokenTask(MainActivity.this).execute(new Void[0]);
        }
      }
    });
    this.pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      
      @Override
      public void onRefresh() {
        if (!MainActivity.this.syncing)
        {
          MainActivity.this.syncing = true;
          LogUtil.logWithContext(MainActivity.this, "开始同步时间：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
         MainActivity.this.rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
         MainActivity.this.rotateAnimation.setInterpolator(new LinearInterpolator());
         MainActivity.this.rotateAnimation.setRepeatCount(Animation.INFINITE);
         MainActivity.this.rotateAnimation.setFillAfter(true);
         MainActivity.this.rotateAnimation.setDuration(500L);
         MainActivity.this.syncRefreshIcon.startAnimation(MainActivity.this.rotateAnimation);
          if (MainActivity.this.syncProgressLayout.getVisibility() == View.VISIBLE)
          {
           MainActivity.this.syncHintText.setText(R.string.syncing_hint2);
            MainActivity.this.syncStepText1.setText("1.正在同步企业信息...");
            MainActivity.this.lastSyncText.setText(R.string.syncing_hint2);
          }
         new AccessTokenTask(MainActivity.this).execute(new Void[0]);
       }
      }
      
    });
    this.favoriteLayout.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        Intent localIntent = new Intent(MainActivity.this, MyFavoriteContactActivity.class);
        MainActivity.this.startActivity(localIntent);
      }
    });
    this.deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
    	
     public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
     {
       // The position indexes enterpriseInfos directly, so the adapter must be backed by that same
       // list.
       StaffEnterpriseInfo localInfo = (StaffEnterpriseInfo)MainActivity.this.enterpriseInfos.get(paramAnonymousInt);
        Intent localIntent = new Intent(MainActivity.this, ContactActivity.class);
        Bundle localBundle = new Bundle();
      // Passes the clicked enterprise or department node to ContactActivity; the node must be
      // Serializable.
      localBundle.putSerializable("depart_bundle", localInfo.getDepartmentTreeNode());
       localIntent.putExtras(localBundle);
       MainActivity.this.startActivity(localIntent);
     }
     
   });
    this.staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        DeptAndStaff localStaff = (DeptAndStaff)MainActivity.this.staffList.get(paramAnonymousInt);
        Intent localIntent = new Intent(MainActivity.this, StaffActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString(PreferencesKeys.PREFS_NAME, localStaff.getPhone());
        localIntent.putExtras(localBundle);
        MainActivity.this.startActivity(localIntent);
      }
      });
    this.staffListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      public final boolean onItemLongClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, final int paramAnonymousInt, long paramAnonymousLong)
      {
        // Long press offers call, SMS or remove for a frequent contact. Calls and SMS count as a
        // use.
        final DeptAndStaff localDeptAndStaff = (DeptAndStaff)MainActivity.this.staffList.get(paramAnonymousInt);
        new AlertDialog.Builder(MainActivity.this).setTitle(localDeptAndStaff.getName()).setItems(new String[] { "呼叫", "发送短信", "删除" }, new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            Intent localIntent;
            switch (paramAnonymous2Int)
            {
            case 0: 
              // Opens the dialer with the number filled in; it does not place the call.
              localIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + localDeptAndStaff.getPhone()));
              localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              MainActivity.this.startActivity(localIntent);
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.recordUsage(localDeptAndStaff, 1);
              return;
            case 1: 
              localIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + localDeptAndStaff.getPhone()));
              MainActivity.this.startActivity(localIntent);
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.recordUsage(localDeptAndStaff, 1);
              return;
            case 2: 
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.removeCommonStaff(localDeptAndStaff, 1);
              // The item is removed from the backing list, then the adapter is notified so the
              // view matches.
              MainActivity.this.staffList.remove(paramAnonymousInt);
              if ((MainActivity.this.staffList != null) && (MainActivity.this.staffList.size() != 0)) {
                MainActivity.this.staffEmptyText.setVisibility(View.VISIBLE);
              } else {
                MainActivity.this.staffEmptyText.setVisibility(View.GONE);
              }
              MainActivity.this.staffAdapter.notifyDataSetChanged();
              return;
            default: 
              return;
            }
          }
        }).show();
        return true;
      }
    });
    // Builds the indeterminate drawable for the first-run sync panel.
    localObject = new SmoothProgressBuilder(this);
    ((SmoothProgressBuilder)localObject).setColors(getResources().getIntArray(R.array.pocket_background_colors));
    ((SmoothProgressBuilder)localObject).setSpeed(this.strokeWidth);
    ((SmoothProgressBuilder)localObject).setStrokeWidth(this.strokeWidth);
    ((SmoothProgressBuilder)localObject).setSeparatorLength(BitmapUtil.dpToPx(this, this.strokeWidthDp));
    ((SmoothProgressBuilder)localObject).setProgressStyle(ProgressStyle.ROUNDED);
    ((SmoothProgressBuilder)localObject).setInterpolator(new AccelerateInterpolator());
    this.syncProgressBar.setIndeterminateDrawable(((SmoothProgressBuilder)localObject).build());
    // Until a first sync succeeds, the panel is shown at 0% and the sync button is disabled.
    if (!PreferenceUtil.getBoolean("is_sync_enterprise_content", this))
    {
      ((SmoothProgressDrawable)this.syncProgressBar.getIndeterminateDrawable()).start();
      this.syncProgressLayout.setVisibility(View.VISIBLE);
      this.syncButton.setEnabled(false);
      this.progressBar.setProgress(0);
      this.progressPercentText.setText("0%");
      this.syncStepText1.setText(R.string.sync_step1_text);
      this.syncStepText2.setText(R.string.sync_step2_text);
      this.syncStepText3.setText(R.string.sync_step3_text);
    }
    this.enterpriseInfos = new ArrayList();
    this.deptAdapter = new DepartmentListAdapter(this.enterpriseInfos, this);
    this.deptListView.setAdapter(this.deptAdapter);
    // The adapter is attached before loading, so the load task can fill enterpriseInfos in place.
    this.initialLoading = true;
    loadData();
    // Filled later by CommonContactTask in onResume.
    this.staffList = new ArrayList();
    this.staffAdapter = new StaffListAdapter(this.staffList, this);
    this.staffListView.setAdapter(this.staffAdapter);
    localObject = getActionBar();
    ((ActionBar)localObject).setDisplayHomeAsUpEnabled(true);
    ((ActionBar)localObject).setHomeButtonEnabled(true);
    UpdateManager.getInstance().checkForUpdate(this, false);
    this.syncHandler = new MainHandler(this);
    String localSyncTime = PreferenceUtil.getString("sync_time", this);
    if (!TextUtils.isEmpty(localSyncTime)) {
      this.lastSyncText.setText("上次同步：" + localSyncTime);
    }
    // The stored user name is encrypted. If decryption gives nothing, the view is left unchanged.
    String localUserName = AesCipherUtil.decrypt(PreferenceUtil.getString("user_name", this), QzydWebApiAuthJni.appSecret);
    if (TextUtils.isEmpty(localUserName)) {
      localUserName = "";
    }
    if (!TextUtils.isEmpty(localUserName)) {
      this.userNameText.setText(localUserName);
    }
    Intent localServiceIntent = new Intent(this, GlobalService.class);
    startService(localServiceIntent);
  }
  
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_main, paramMenu);
    return true;
  }
  
  /**
   * The hardware menu key toggles the drawer, and the event is still passed on to super.
   */
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == KeyEvent.KEYCODE_MENU)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerView)) {
        this.drawerLayout.closeDrawer(this.drawerView);
      } else {
        this.drawerLayout.openDrawer(this.drawerView);
      }
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    // The action bar home button toggles the drawer.
    if (i == android.R.id.home)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerView)) {
        this.drawerLayout.closeDrawer(this.drawerView);
      } else {
        this.drawerLayout.openDrawer(this.drawerView);
      }
    }
    else if (i == R.id.action_search)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerView)) {
        this.drawerLayout.closeDrawer(this.drawerView);
      }
      startActivity(new Intent(this, SearchContactActivity.class));
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  protected void onPostCreate(Bundle paramBundle)
  {
    super.onPostCreate(paramBundle);
    // Syncs the drawer indicator after the state is restored.
    this.drawerToggle.syncState();
  }
  
  
  /**
   * Frequent contacts are reloaded on every resume, so changes made in other screens appear here.
   */
  protected void onResume()
  {
    new CommonContactTask(this).execute(new Void[] { null });
    super.onResume();
  }
}
