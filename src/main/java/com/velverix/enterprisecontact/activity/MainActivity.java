/*
 * The main contacts screen. It builds a department tree for each enterprise from the local
 * database and lists one enterprise row followed by that user's department rows. It also shows a
 * list of common contacts, a drawer menu and the controls for starting a sync. onCreate binds the
 * views, wires the listeners and starts EnterpriseInfoLoadTask through loadData, and onResume
 * starts CommonContactTask each time the screen returns. A header tap or a pull-to-refresh sets
 * the syncing flag and starts AccessTokenTask. The static helpers, which take the activity as a
 * parameter, clear that flag and reset the sync UI. The static departmentTrees cache is shared by
 * every caller of getDepartmentTrees in the process.
 */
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

public class MainActivity
  extends BasicActivity
{
  /**
   * Root department node of each enterprise, keyed by enterprise id. getDepartmentTrees fills it
   * lazily, and it outlives any one activity instance.
   */
  public static SparseArray<DepartmentNode> departmentTrees;
  /**
   * Used for both the speed and the stroke width of the sync progress drawable.
   */
  private float strokeWidth = 1.0F;
  /**
   * Rows behind deptAdapter. The department list's click listener indexes this list by position,
   * so it must hold the same rows, in the same order, as the adapter shows.
   */
  ArrayList<StaffEnterpriseInfo> enterpriseInfos;
  private ListViewForScrollView deptListView;
  DepartmentListAdapter deptAdapter;
  DrawerLayout drawerLayout;
  LinearLayout drawerView;
  private LinearLayout favoriteLayout;
  /**
   * Set to true in onCreate just before loadData, and cleared only through finishInitialLoading.
   */
  boolean initialLoading;
  ProgressBar progressBar;
  TextView progressPercentText;
  private MenuListAdapter menuAdapter;
  private ListView menuListView;
  RotateAnimation rotateAnimation;
  TextView commonContactsTitle;
  private ListViewForScrollView staffListView;
  /**
   * Rows behind staffAdapter. The long-press delete removes entries from this list directly and
   * then notifies the adapter.
   */
  ArrayList<DeptAndStaff> staffList;
  StaffListAdapter staffAdapter;
  CircularProgressBar syncProgressBar;
  LinearLayout syncProgressLayout;
  LinearLayout myProfileButton;
  private ImageView headerIcon;
  TextView lastSyncText;
  TextView syncHintText;
  GetUserInfoByTelResponse userInfo;
  TextView userNameText;
  ImageView syncRefreshIcon;
  private LinearLayout syncHeader;
  /**
   * Staff entries grouped by enterprise id. Each call to buildEnterpriseInfos replaces it with a
   * fresh query.
   */
  private SparseArray<ArrayList<DeptAndStaff>> staffByEnterprise;
  /**
   * Created in onCreate. SyncDelayThread sends message 999 to it after a 500 ms wait.
   */
  Handler syncHandler;
  TextView syncStepText1;
  TextView syncStepText2;
  TextView syncStepText3;
  PullRefreshLayout pullRefreshLayout;
  private DrawerIndicatorToggle drawerToggle;
  private DrawerArrowDrawable drawerHelper;
  /**
   * Separator length in dp. It is converted to pixels before it reaches the progress builder.
   */
  private int separatorLengthDp = 3;
  /**
   * Set to true when a sync starts from the header or a pull, and reset by onSyncFinished or
   * onSyncFailed. Taps and pulls made while it is true are ignored.
   */
  boolean syncing;
  
  /**
   * Builds the trees from the database when the cache is null or empty. An empty result is
   * therefore retried on the next call rather than kept.
   */
  public static SparseArray<DepartmentNode> getDepartmentTrees(Context context)
  {
    if ((departmentTrees == null) || (departmentTrees.size() <= 0)) {
      departmentTrees = buildDepartmentTrees(context);
    }
    return departmentTrees;
  }
  
  /**
   * Returns a flat row list. Each enterprise gives one row with orgOrDept 1 that holds its root
   * name, then one row with orgOrDept 2 for each of its staff entries whose department is found
   * under that root. Two entries in the same department give two identical department rows,
   * because nothing removes duplicates.
   */
  ArrayList<StaffEnterpriseInfo> buildEnterpriseInfos(SparseArray<DepartmentNode> trees)
  {
    ArrayList<StaffEnterpriseInfo> rows = new ArrayList<StaffEnterpriseInfo>();
    // Staff are looked up by the current user's phone number, so only that user's memberships
    // appear.
    this.staffByEnterprise = new StaffDao(this).getStaffsGroupedByEnterprise(UserPrefs.getUserPhone(this));
    ArrayList<DeptAndStaff> allStaff = new ArrayList<DeptAndStaff>();
    // Flattens every enterprise group into one list before it is saved.
    for (int i = 0; i < this.staffByEnterprise.size(); i++) {
      allStaff.addAll(this.staffByEnterprise.valueAt(i));
    }
    // Staff are saved to the app's folder on external storage only when it is mounted; otherwise
    // the flag false is passed.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      SerializeUtil.saveDepts(this, allStaff, true);
    } else {
      SerializeUtil.saveDepts(this, allStaff, false);
    }
    // SparseArray yields its keys in ascending order, so the enterprise rows come out sorted by
    // enterprise id.
    for (int i = 0; i < this.staffByEnterprise.size(); i++)
    {
      int key = this.staffByEnterprise.keyAt(i);
      ArrayList<DeptAndStaff> staffs = this.staffByEnterprise.valueAt(i);
      // A row whose departments were all removed has key 0, which has no root: it gets no rows.
      DepartmentNode root = trees.get(key);
      if (root == null) {
        continue;
      }
      StaffEnterpriseInfo enterpriseInfo = new StaffEnterpriseInfo();
      enterpriseInfo.setOrgOrDept(1);
      enterpriseInfo.setTag("我的企业");
      enterpriseInfo.setTagValue(root.getName());
      enterpriseInfo.setDepartmentTreeNode(root);
      rows.add(enterpriseInfo);
      for (DeptAndStaff staff : staffs)
      {
        // A department missing under this enterprise's root gets no row.
        DepartmentNode node = DepartmentTree.findNodeById(root, staff.getDeptID());
        if (node == null) {
          continue;
        }
        // Example: with a tree root > A > B, where only the root has parent_id -1, the node B
        // gives the path "A-B". The root's name never appears in the path, and a node that is
        // itself the root gives just its own name.
        StringBuffer path = new StringBuffer();
        path.append(node.getName());
        // Prepend the names of the ancestor departments, stopping at the root
        for (DepartmentNode parent = node.getParent(); (parent != null) && (parent.getParent_id() != -1); parent = parent.getParent()) {
          path.insert(0, parent.getName() + "-");
        }
        StaffEnterpriseInfo deptInfo = new StaffEnterpriseInfo();
        deptInfo.setOrgOrDept(2);
        deptInfo.setTag("我的部门");
        deptInfo.setTagValue(path.toString());
        deptInfo.setDepartmentTreeNode(node);
        rows.add(deptInfo);
      }
    }
    return rows;
  }
  
  /**
   * Copies the id, key and name of each entry one to one, keeping their order. An empty input
   * gives an empty list.
   */
  static ArrayList<Enterprise> toEnterpriseList(ArrayList<UserInEnterprise> userEnterprises)
  {
    ArrayList<Enterprise> enterprises = new ArrayList<Enterprise>();
    for (UserInEnterprise userEnterprise : userEnterprises)
    {
      Enterprise enterprise = new Enterprise();
      enterprise.setId(userEnterprise.getEnt_id());
      enterprise.setEnt_key(userEnterprise.getEnt_key());
      enterprise.setEnt_name(userEnterprise.getEnt_name());
      enterprises.add(enterprise);
    }
    return enterprises;
  }
  
  /**
   * Returns at once. The rows are filled in later by the task, which holds this activity.
   */
  final void loadData()
  {
    new EnterpriseInfoLoadTask(this).execute(new Void[0]);
  }
  
  static void finishInitialLoading(MainActivity activity)
  {
    activity.initialLoading = false;
  }

  /**
   * Groups the departments by enterprise, builds a DepartmentTree from each group and keeps its
   * root under the enterprise id. It adds up the roots' member counts and stores the total as
   * "staff_count" only when it is positive, so a total of zero leaves any earlier stored value in
   * place.
   */
  static SparseArray<DepartmentNode> buildDepartmentTrees(Context context)
  {
    SparseArray<DepartmentNode> trees = new SparseArray();
    // Constructed only for its effect before the static query; the instance is not kept.
    new DepartmentDao(context);
    int totalMembers = 0;
    SparseArray deptsByEnterprise = DepartmentDao.queryDepartmentsByEnt();
    for (int i = 0; i < deptsByEnterprise.size(); i++)
    {
      int entId = deptsByEnterprise.keyAt(i);
      ArrayList depts = (ArrayList)deptsByEnterprise.valueAt(i);
      DepartmentTree tree = new DepartmentTree(depts);
      DepartmentNode root = tree.getRoot();
      trees.put(entId, root);
      totalMembers = root.getMember_count() + totalMembers;
    }
    if (totalMembers > 0) {
      PreferenceUtil.putInt("staff_count", totalMembers, context);
    }
    return trees;
  }
  
  /**
   * Runs after a successful sync. It records that the first sync is done, stops the spinner and
   * the pull state, and saves and shows the sync time. It hides the first-sync panel if that panel
   * is showing, and on the very first completed sync it may show a permission prompt.
   */
  static void onSyncFinished(MainActivity activity)
  {
    // onCreate reads this flag to decide whether to show the first-sync progress panel, so after
    // this call that panel stays hidden on later launches.
    PreferenceUtil.putBoolean("is_sync_enterprise_content", true, activity);
    activity.syncing = false;
    activity.syncRefreshIcon.clearAnimation();
    activity.pullRefreshLayout.finishRefreshing();
    LogUtil.logWithContext(activity, "结束同步时间：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
    // Stored in a shorter format than the one logged above. onCreate reads this stored value back
    // to show the last sync time on the next launch.
    String syncTime = BitmapUtil.formatDate("MM月dd日 HH:mm");
    PreferenceUtil.putString("sync_time", syncTime, activity);
    activity.lastSyncText.setText("上次同步：" + syncTime);
    ((SmoothProgressDrawable)activity.syncProgressBar.getIndeterminateDrawable()).stopProgress();
    if (activity.syncProgressLayout.getVisibility() == View.VISIBLE)
    {
      activity.syncProgressLayout.setVisibility(View.GONE);
      activity.myProfileButton.setEnabled(true);
    }
    // On first use, MIUI needs the floating window permission for the incoming call popup
    if (!PreferenceUtil.getBoolean("no_first_use", activity))
    {
      // The flag is set before any dialog appears, so the prompt is offered at most once, even if
      // it is cancelled or the version matches neither case.
      PreferenceUtil.putBoolean("no_first_use", true, activity);
      // Only the version strings "V5" and "V6" lead to a dialog; any other value shows nothing.
      // The two cases differ only in which listeners handle the buttons.
      String miuiVersion = BitmapUtil.getRomVersion();
      if ("V5".equals(miuiVersion))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("MIUI系统需要手动开启“悬浮窗”，才可以正常显示来电弹窗。");
        builder.setPositiveButton("立即开启", new OpenAppSettingsListener(activity)).setNegativeButton("取消", new OverlayTipListener(activity));
        // Not cancelable, so the back key cannot dismiss the dialog; one of the two buttons must
        // be pressed.
        builder.setCancelable(false);
        builder.show();
      }
      else if ("V6".equals(miuiVersion))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("MIUI系统需要手动开启“悬浮窗”，才可以正常显示来电弹窗。");
        builder.setPositiveButton("立即开启", new OpenOverlaySettingsListener(activity)).setNegativeButton("取消", new OverlayTipListenerV6(activity));
        builder.setCancelable(false);
        builder.show();
      }
    }
  }
  
  /**
   * Resets the same UI state as onSyncFinished but does not set the sync-done flag or store a new
   * time. It shows the last stored time, or a never-synced text when none is stored.
   */
  static void onSyncFailed(MainActivity activity)
  {
    activity.syncing = false;
    activity.syncRefreshIcon.clearAnimation();
    activity.pullRefreshLayout.finishRefreshing();
    String syncTime = PreferenceUtil.getString("sync_time", activity);
    if (TextUtils.isEmpty(syncTime)) {
      activity.lastSyncText.setText("尚未同步过");
    } else {
      activity.lastSyncText.setText(syncTime);
    }
    if (activity.syncProgressLayout.getVisibility() == View.VISIBLE)
    {
      ((SmoothProgressDrawable)activity.syncProgressBar.getIndeterminateDrawable()).stopProgress();
      activity.syncProgressLayout.setVisibility(View.GONE);
      activity.myProfileButton.setEnabled(true);
    }
  }
  
  /**
   * The thread sleeps 500 ms and then signals syncHandler, off the UI thread.
   */
  static void startSyncDelayThread(MainActivity activity)
  {
    new SyncDelayThread(activity).start();
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Passes the change on to the toggle so the drawer indicator is laid out again for the new
    // configuration.
    this.drawerToggle.onConfigurationChanged(newConfig);
  }
  
  /**
   * The order matters here. The views are bound before any listener or adapter uses them. The
   * progress drawable is installed before the first-sync check starts it. enterpriseInfos and its
   * adapter exist before loadData starts the task that fills them.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    this.syncHintText = ((TextView)findViewById(R.id.sync_hint_txt));
    this.syncProgressLayout = ((LinearLayout)findViewById(R.id.syn_area));
    this.favoriteLayout = ((LinearLayout)findViewById(R.id.favorite_linear));
    this.drawerView = ((LinearLayout)findViewById(R.id.drawer_view));
    this.syncHeader = ((LinearLayout)findViewById(R.id.sync_header));
    this.myProfileButton = ((LinearLayout)findViewById(R.id.sync_btn));
    this.syncRefreshIcon = ((ImageView)findViewById(R.id.syn_refresh));
    this.headerIcon = ((ImageView)findViewById(R.id.avatar_image));
    this.lastSyncText = ((TextView)findViewById(R.id.last_sync_txt));
    this.userNameText = ((TextView)findViewById(R.id.username_txt));
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.menuListView = ((ListView)findViewById(R.id.menu_list));
    this.commonContactsTitle = ((TextView)findViewById(R.id.staff_empty_txt));
    this.staffListView = ((ListViewForScrollView)findViewById(R.id.staff_listView));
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
    // invalidateOptionsMenu makes the framework rebuild the action bar menu whenever the drawer
    // opens or closes.
    this.drawerToggle = new DrawerIndicatorToggle(this, this.drawerLayout, this.drawerHelper)
    {
      @Override
      public final void onDrawerOpened(View view)
      {
        super.onDrawerOpened(view);
        MainActivity.this.invalidateOptionsMenu();
      }
      
      @Override
      public final void onDrawerClosed(View view)
      {
        super.onDrawerClosed(view);
        MainActivity.this.invalidateOptionsMenu();
      }
    };
    this.drawerLayout.setDrawerListener(this.drawerToggle);
    // Called here and again in onPostCreate, so the indicator matches the drawer state after it
    // has been restored.
    this.drawerToggle.syncState();
    // The order of these titles must match the positions 0 to 4 in the click switch below: update,
    // share, feedback, settings, about.
    ArrayList<String> menuTitles = new ArrayList<String>();
    menuTitles.add("应用更新");
    menuTitles.add("应用分享");
    menuTitles.add("意见反馈");
    menuTitles.add("设置");
    menuTitles.add("关于");
    this.menuAdapter = new MenuListAdapter(menuTitles, this);
    this.menuListView.setAdapter(this.menuAdapter);
    this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @SuppressLint({"ResourceAsColor"})
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent intent;
        // Each branch closes the drawer before acting, and positions outside 0 to 4 do nothing.
        switch (position)
        {
        case 0: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          // Passes true here, while the startup check in onCreate passes false.
          UpdateManager.getInstance().checkForUpdate(MainActivity.this, true);
          return;
        case 1: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          // A plain-text share intent wrapped in a chooser, with the app name as the subject and a
          // string resource as the text.
          intent = new Intent("android.intent.action.SEND");
          intent.setType("text/plain");
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("android.intent.extra.SUBJECT", MainActivity.this.getString(R.string.str_app_name));
          intent.putExtra("android.intent.extra.TEXT", MainActivity.this.getString(R.string.str_share_application_hint));
          MainActivity.this.startActivity(Intent.createChooser(intent, MainActivity.this.getString(R.string.str_app_name)));
          return;
        case 2: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          intent = new Intent(MainActivity.this, FeedBackActivity.class);
          MainActivity.this.startActivity(intent);
          return;
        case 3: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          intent = new Intent(MainActivity.this, SettingActivity.class);
          MainActivity.this.startActivity(intent);
          return;
        case 4: 
          MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
          String version = BitmapUtil.getAppVersion(MainActivity.this);
          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
          View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_alert_dialog, null);
          builder.setTitle(MainActivity.this.getResources().getString(R.string.str_app_name));
          builder.setView(dialogView);
          TextView textView = (TextView)dialogView.findViewById(R.id.dialog_title_in_alert);
          // The app version fills the %s placeholder in the about text.
          textView.setText(String.format("当前版本：%s\r\n开发团队：示例开发小组©\r\nCopyright© 2015\r\nExample Corp ALL Rights Reserved\r\n此版本适用于Android 4.0及以上版本的系列手机\r\n技术联系人：张明\r\n邮箱：contact@mail.example", new Object[] { version }));
          builder.setPositiveButton("返回", new DialogInterface.OnClickListener()
          {
            public final void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.show();
          return;
        default: 
          return;
        }
      }
    });
    // Opens this user's own staff page, keyed by their phone number. The button is disabled while
    // the first-sync panel is showing.
    this.myProfileButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerView);
        Intent intent = new Intent(MainActivity.this, StaffActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PreferencesKeys.PREFS_NAME, UserPrefs.getUserPhone(MainActivity.this));
        intent.putExtras(bundle);
        MainActivity.this.startActivity(intent);
      }
    });
    this.syncHeader.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        // Starts a sync only when none is running. The pull-to-refresh listener below repeats
        // these same steps, so the two must be kept in step.
        if (!MainActivity.this.syncing)
        {
          MainActivity.this.syncing = true;
          LogUtil.logWithContext(MainActivity.this, "开始同步时间：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
          // Spins the refresh icon about its centre, one turn every 500 ms, repeating until
          // clearAnimation is called in onSyncFinished or onSyncFailed.
          MainActivity.this.rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
          MainActivity.this.rotateAnimation.setInterpolator(new LinearInterpolator());
          MainActivity.this.rotateAnimation.setRepeatCount(Animation.INFINITE);
          MainActivity.this.rotateAnimation.setFillAfter(true);
          MainActivity.this.rotateAnimation.setDuration(500L);
          MainActivity.this.syncRefreshIcon.startAnimation(MainActivity.this.rotateAnimation);
          // The progress texts are rewritten only while the first-sync panel is visible.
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
    this.pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      
      @Override
      public void onRefresh() {
        // Same start-of-sync steps as the header tap. A pull made while syncing is true starts
        // nothing new.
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
      public final void onClick(View view)
      {
        Intent intent = new Intent(MainActivity.this, MyFavoriteContactActivity.class);
        MainActivity.this.startActivity(intent);
      }
    });
    this.deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
    	
     public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
     {
       // Sends the department node of the tapped row to ContactActivity as a Serializable extra
       // under "depart_bundle".
       StaffEnterpriseInfo info = (StaffEnterpriseInfo)MainActivity.this.enterpriseInfos.get(position);
        Intent intent = new Intent(MainActivity.this, ContactActivity.class);
        Bundle bundle = new Bundle();
      bundle.putSerializable("depart_bundle", info.getDepartmentTreeNode());
       intent.putExtras(bundle);
       MainActivity.this.startActivity(intent);
     }
     
   });
    this.staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Opens the tapped contact's staff page, keyed by their phone number.
        DeptAndStaff staff = (DeptAndStaff)MainActivity.this.staffList.get(position);
        Intent intent = new Intent(MainActivity.this, StaffActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PreferencesKeys.PREFS_NAME, staff.getPhone());
        intent.putExtras(bundle);
        MainActivity.this.startActivity(intent);
      }
      });
    this.staffListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      // Returning true consumes the long press, so the normal item click does not also fire.
      public final boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
      {
        final DeptAndStaff staff = (DeptAndStaff)MainActivity.this.staffList.get(position);
        new AlertDialog.Builder(MainActivity.this).setTitle(staff.getName()).setItems(new String[] { "呼叫", "发送短信", "删除" }, new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            Intent intent;
            switch (which)
            {
            case 0: 
              // The DIAL action only opens the dialer with the number filled in; it does not place
              // the call. Both this and the SMS branch record a usage of type 1 for the contact.
              intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + staff.getPhone()));
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              MainActivity.this.startActivity(intent);
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.recordUsage(staff, 1);
              return;
            case 1: 
              intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + staff.getPhone()));
              MainActivity.this.startActivity(intent);
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.recordUsage(staff, 1);
              return;
            // Removes the contact from the database and from staffList at the same position. The
            // title is then shown only while the list still has entries, and the adapter is
            // notified so the row disappears.
            case 2: 
              new CommonStaffDAO(MainActivity.this);
              CommonStaffDAO.removeCommonStaff(staff, 1);
              MainActivity.this.staffList.remove(position);
              if ((MainActivity.this.staffList != null) && (MainActivity.this.staffList.size() != 0)) {
                MainActivity.this.commonContactsTitle.setVisibility(View.VISIBLE);
              } else {
                MainActivity.this.commonContactsTitle.setVisibility(View.GONE);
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
    // Builds the rounded, accelerating progress drawable from a colour array resource, with the
    // separator length converted from dp to pixels.
    SmoothProgressBuilder progressBuilder = new SmoothProgressBuilder(this);
    progressBuilder.setColors(getResources().getIntArray(R.array.pocket_background_colors));
    progressBuilder.setSpeed(this.strokeWidth);
    progressBuilder.setStrokeWidth(this.strokeWidth);
    progressBuilder.setSeparatorLength(BitmapUtil.dpToPx(this, this.separatorLengthDp));
    progressBuilder.setProgressStyle(ProgressStyle.ROUNDED);
    progressBuilder.setInterpolator(new AccelerateInterpolator());
    this.syncProgressBar.setIndeterminateDrawable(progressBuilder.build());
    // Until a sync succeeds, the first-sync panel is shown with its progress reset to 0% and the
    // profile button disabled. onSyncFinished or onSyncFailed hides the panel and enables the
    // button again.
    if (!PreferenceUtil.getBoolean("is_sync_enterprise_content", this))
    {
      ((SmoothProgressDrawable)this.syncProgressBar.getIndeterminateDrawable()).start();
      this.syncProgressLayout.setVisibility(View.VISIBLE);
      this.myProfileButton.setEnabled(false);
      this.progressBar.setProgress(0);
      this.progressPercentText.setText("0%");
      this.syncStepText1.setText(R.string.sync_step1_text);
      this.syncStepText2.setText(R.string.sync_step2_text);
      this.syncStepText3.setText(R.string.sync_step3_text);
    }
    this.enterpriseInfos = new ArrayList();
    this.deptAdapter = new DepartmentListAdapter(this.enterpriseInfos, this);
    this.deptListView.setAdapter(this.deptAdapter);
    this.initialLoading = true;
    loadData();
    this.staffList = new ArrayList();
    this.staffAdapter = new StaffListAdapter(this.staffList, this);
    this.staffListView.setAdapter(this.staffAdapter);
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    // Startup update check; the drawer's update item makes the same call with true.
    UpdateManager.getInstance().checkForUpdate(this, false);
    this.syncHandler = new MainHandler(this);
    String syncTime = PreferenceUtil.getString("sync_time", this);
    if (!TextUtils.isEmpty(syncTime)) {
      this.lastSyncText.setText("上次同步：" + syncTime);
    }
    // The user name is stored encrypted and decrypted with the key from the native auth class. A
    // null or empty result leaves the name view's layout text unchanged.
    String userName = AesCipherUtil.decrypt(PreferenceUtil.getString("user_name", this), QzydWebApiAuthJni.appSecret);
    if (TextUtils.isEmpty(userName)) {
      userName = "";
    }
    if (!TextUtils.isEmpty(userName)) {
      this.userNameText.setText(userName);
    }
    Intent serviceIntent = new Intent(this, GlobalService.class);
    // The global service is started on every onCreate.
    startService(serviceIntent);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }
  
  /**
   * The menu key toggles the drawer, and the event is still passed on to the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerView)) {
        this.drawerLayout.closeDrawer(this.drawerView);
      } else {
        this.drawerLayout.openDrawer(this.drawerView);
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Home toggles the drawer, and search closes the drawer before opening the search screen. Every
   * item is still passed on to the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int i = item.getItemId();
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
    return super.onOptionsItemSelected(item);
  }
  
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    this.drawerToggle.syncState();
  }
  
  
  protected void onResume()
  {
    // Re-queries the common contacts every time the activity comes to the front, not only on
    // creation.
    new CommonContactTask(this).execute(new Void[] { null });
    super.onResume();
  }
}
