package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.feedback.FeedBackInfo;
import com.velverix.enterprisecontact.util.FeedbackDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈: stored conversation, fetched replies, sending, the one-minute time rule, failures. */
public class FeedbackTest extends AppTestBase {

    private static final String REPLY_1 = "您好，已收到您的反馈，我们正在排查部门排序的问题。";
    private static final String REPLY_2 = "问题已在新版本中修复，请在“设置”中检查更新。";

    private static final String OWN = "希望增加夜间模式，晚上查看通讯录时屏幕太亮，眼睛很不舒服，谢谢！";

    private Intent feedbackIntent;
    private ActivityController<FeedBackActivity> controller;

    /** Logs in and taps 意见反馈 in the drawer; the screen is opened but its reply fetch not yet run. */
    private FeedBackActivity openFromDrawer() {
        MainActivity main = login(PHONE, PASSWORD);
        ListView menu = main.findViewById(R.id.menu_list);
        // Position 2 of the drawer menu is 意见反馈, and no row view is passed with the click.
        menu.performItemClick(null, 2, 2);
        // The intent is kept so that reopen() can start the screen again exactly as the drawer
        // did.
        feedbackIntent = startedIntent();
        assertEquals(FeedBackActivity.class.getName(), feedbackIntent.getComponent().getClassName());
        return reopen();
    }

    /** Leaves the current feedback screen (if any) and opens it again. */
    private FeedBackActivity reopen() {
        if (controller != null) {
            // The old screen goes through pause, stop and destroy first, so the new one starts
            // from what was stored and not from a live instance.
            controller.pause().stop().destroy();
        }
        // setup() runs the screen to resumed; the stored rows are loaded by then, but the fetched
        // replies only arrive later.
        controller = Robolectric.buildActivity(FeedBackActivity.class, feedbackIntent).setup();
        return controller.get();
    }

    /** Lets background work run until the list holds n rows. */
    private void waitRows(FeedBackActivity a, int n) {
        // The in-memory list and the store are filled separately, so both counts are awaited. The
        // final settle() lets the adapter's pending update run before it is counted.
        settleUntil(() -> a.messageAdapter != null && a.messageItems.size() == n && storedCount() == n);
        settle();
        assertEquals(n, a.messageAdapter.getCount());
    }

    /** Runs the reply fetch; the screen then reloads its list on a thread of its own: waits for it and its message. */
    private void settleReplies() {
        // With nothing new to fetch, the row count never changes, so the end of every
        // ReplyLoadThread is the only thing to wait for.
        settleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ReplyLoadThread));
        settle();
    }

    private static int storedCount() {
        FeedbackDao dao = new FeedbackDao(RuntimeEnvironment.getApplication());
        int count = dao.countFeedbacks();
        dao.close();
        return count;
    }

    /** Row i of the list as the adapter draws it. */
    private static View row(FeedBackActivity a, int i) {
        // A null convert view makes the adapter inflate a fresh row on each call, so rows read
        // here share no views.
        return a.messageAdapter.getView(i, null, a.messageList);
    }

    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.chat_content_text)).getText().toString();
    }

    private static boolean timeShown(View row) {
        TextView time = row.findViewById(R.id.chat_time_text);
        // Only a visible, non-empty time counts as shown.
        return time.getVisibility() == View.VISIBLE && time.getText().length() > 0;
    }

    /** All texts in a row: the label 我 marks the user's own message, 客服 a reply. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Hidden views are collected too, so a reply row must not contain the 我 label at all,
        // shown or not.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void assertReply(View row, String text) {
        assertEquals(text, content(row));
        assertTrue(texts(row).contains("客服"));
        assertFalse(texts(row).contains("我"));
    }

    @Test
    public void opensFromDrawerAndFetchesRepliesIntoListAndStore() {
        FeedBackActivity a = openFromDrawer();
        waitRows(a, 2);
        assertReply(row(a, 0), REPLY_1);
        assertReply(row(a, 1), REPLY_2);
        // first row ever and a reply a day later: both show their time
        assertTrue(timeShown(row(a, 0)));
        assertTrue(timeShown(row(a, 1)));
    }

    @Test
    public void reopeningShowsStoredMessagesAndAddsOnlyNewerReplies() {
        FeedBackActivity a = openFromDrawer();
        waitRows(a, 2);
        server.addReply(PHONE, "新版本已发布");
        a = reopen();
        // the stored conversation is there before the fetch has run
        assertEquals(2, a.messageAdapter.getCount());
        assertReply(row(a, 1), REPLY_2);
        waitRows(a, 3);
        assertReply(row(a, 0), REPLY_1);
        assertReply(row(a, 2), "新版本已发布");
        // a further reopening with nothing new fetches nothing again
        a = reopen();
        settleReplies();
        assertEquals(3, a.messageAdapter.getCount());
        assertEquals(3, storedCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the label beside a long message
    public void sendingShowsOwnMessageWithReturnedRepliesAndClearsBox() throws Exception {
        FeedBackActivity a = openFromDrawer();
        waitRows(a, 2);
        server.addReply(PHONE, "请问是哪个部门？");
        // The short pause gives the reply added on the server an earlier time than the message
        // about to be sent.
        Thread.sleep(5);
        a.inputEdit.setText(OWN);
        a.findViewById(R.id.feedback_send_button).performClick();
        // Four rows: the two earlier replies, the reply returned with the send, and the own
        // message.
        waitRows(a, 4);
        assertEquals("", a.inputEdit.getText().toString());
        // the reply handed back with the send, written before it, then the own message
        View reply = row(a, 2);
        View own = row(a, 3);
        assertReply(reply, "请问是哪个部门？");
        assertEquals(OWN, content(own));
        assertTrue(texts(own).contains("我"));
        // The row is 320 px wide with unlimited height. With native text widths the long message
        // wraps, and the label beside it must still get width.
        own.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        own.layout(0, 0, own.getMeasuredWidth(), own.getMeasuredHeight());
        assertTrue(own.findViewById(R.id.chat_own_label).getWidth() > 0); // beside a message of several lines
        assertFalse(texts(own).contains("客服"));
        // the own message is more than a minute after the last shown time; the reply is not
        assertTrue(timeShown(own));
        assertFalse(timeShown(reply));
        // the store survives leaving; reopening fetches no reply twice
        a = reopen();
        settleReplies();
        assertEquals(4, a.messageAdapter.getCount());
        assertEquals(OWN, content(row(a, 3)));
        assertEquals(4, storedCount());
    }

    @Test
    public void failedSendShowsToastAndStoresNothing() {
        FeedBackActivity a = openFromDrawer();
        waitRows(a, 2);
        // With an empty box nothing is sent; only the hint toast appears.
        a.findViewById(R.id.feedback_send_button).performClick();
        settle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // With the server down the send fails: nothing is stored or listed, and the typed text
        // stays in the box.
        server.stop();
        a.inputEdit.setText("服务器连不上时发送");
        a.findViewById(R.id.feedback_send_button).performClick();
        settle();
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedCount());
        assertEquals(2, a.messageAdapter.getCount());
        assertEquals("服务器连不上时发送", a.inputEdit.getText().toString());
    }

    @Test
    public void timeShowsOnlyAMinuteOrMoreAfterTheLastShownTime() {
        // An arbitrary base time in milliseconds; only the offsets matter.
        long t0 = 1781000000000L;
        // Worked out: 0 is the first row and shows. 59 999 is under a minute after it. 60 000 is
        // exactly a minute and shows. 100 000 is 40 s after the last shown time. 120 000 is a
        // minute after 60 000 and shows, though only 20 s after the row before.
        long[] offsets = { 0, 59_999, 60_000, 100_000, 120_000 };
        List<FeedBackInfo> infos = new ArrayList<>();
        for (long off : offsets) {
            FeedBackInfo info = new FeedBackInfo();
            info.setUser(1);
            info.setContent("m" + off);
            info.setReply_time(String.valueOf(t0 + off));
            infos.add(info);
        }
        FeedbackDao dao = new FeedbackDao(RuntimeEnvironment.getApplication());
        dao.saveFeedbacks(infos);
        // measured from the last time shown (t0+60s), not from the message before
        FeedBackInfo late = new FeedBackInfo();
        late.setUser(2);
        late.setContent("late");
        late.setReply_time(String.valueOf(t0 + 150_000));
        // A single save after the batch is held to the same rule as rows saved together.
        dao.saveFeedback(late);
        List<FeedBackInfo> stored = dao.loadFeedbacks();
        dao.close();
        // 1 marks a shown time, 2 a hidden one. The late row at 150 000 is 30 s after the last
        // shown time at 120 000.
        int[] expected = { 1, 2, 1, 2, 1, 2 };
        assertEquals(expected.length, stored.size());
        for (int i = 0; i < expected.length; i++) {
            // The content is the failure message, naming the row that broke.
            assertEquals(stored.get(i).getContent(), expected[i], stored.get(i).getIsShowTime());
        }
    }
}
