package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.utils.LeApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Writing a comment (CommentDialogActivity) and a reply (ReplyActivity): the code refuses an empty one; a text goes to the store server. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        store = new StoreHost();
    }

    @After
    public void stop() {
        store.close();
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void emptyCommentIsRefusedAndATextIsPostedAndListed() throws Exception {
        com.lenovo.leos.appstore.Application notes = new com.lenovo.leos.appstore.Application();
        notes.setPackageName("com.example.notes");
        notes.setVersioncode("3");
        Intent open = new Intent(app, CommentDialogActivity.class).putExtra(LeApp.Constant.AppDetailData.APPDETAILDATA, notes);
        CommentDialogActivity dialog = Robolectric.buildActivity(CommentDialogActivity.class, open).setup().get();
        ListScreensTest.assertNotUnderActionBar(dialog);
        ((RatingBar) dialog.findViewById(R.id.comment_ratingbar)).setRating(4);
        dialog.findViewById(R.id.comment_send).performClick();
        assertEquals(app.getString(R.string.comment_input_hint), toast());
        assertTrue(store.ams.requests.toString(), !store.ams.requests.contains("/ams/3.0/addreview.do"));

        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("Keeps my lists tidy");
        dialog.findViewById(R.id.comment_send).performClick();
        idleUntil(() -> dialog.isFinishing());
        assertEquals(app.getString(R.string.comment_send_success), toast());

        // it then opens the app's comments, which now list the new one
        Intent list = shadowOf(app).getNextStartedActivity();
        while (list != null && !CommentActivityNew.class.getName().equals(list.getComponent().getClassName())) {
            list = shadowOf(app).getNextStartedActivity();
        }
        CommentActivityNew comments = Robolectric.buildActivity(CommentActivityNew.class, list).setup().get();
        View root = comments.getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("Keeps my lists tidy"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Keeps my lists tidy") && shown.contains("Syncs fast"));
    }

    @Test
    public void aReplyKeepsItsAddresseeIsPostedAndListedUnderTheComment() throws Exception {
        com.lenovo.leos.ams.CommInfoRequest5.CommInfo to = new com.lenovo.leos.ams.CommInfoRequest5.CommInfo();
        to.setUserNick("reader1");
        to.setCommentId("1");
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, new Intent(app, ReplyActivity.class)
                .putExtra("comminfo", to)).setup().get();
        ListScreensTest.assertNotUnderActionBar(reply);
        EditText text = (EditText) reply.findViewById(R.id.reply_edit);
        assertEquals("@reader1 ", text.getText().toString());
        assertTrue(com.lenovo.leos.appstore.StoreHost.readable(text)
                && com.lenovo.leos.appstore.StoreHost.readable((TextView) reply.findViewById(R.id.feedback_text_number)));
        reply.findViewById(R.id.comment_send).performClick();
        assertEquals(app.getString(R.string.comment_detail_reply_input_tip), toast());

        text.setText("@reader1 Agreed");
        reply.findViewById(R.id.comment_send).performClick();
        idleUntil(() -> reply.isFinishing());
        assertEquals(app.getString(R.string.reply_success), toast());
        assertEquals("[1:@reader1 Agreed]", store.ams.replies.toString());

        // the comment's replies (its deep link) show it under the comment
        Intent thread = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("magicplus://ptn/commentreply.do?commid=1"));
        assertEquals(CommentReplyActivity.class.getName(), app.getPackageManager().resolveActivity(thread, 0).activityInfo.name);
        View root = Robolectric.buildActivity(CommentReplyActivity.class, thread).setup().get().getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("@reader1 Agreed"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Syncs fast") && shown.contains("@reader1 Agreed"));
        // readable: the commenter's name and the app's download button above
        ArrayList<View> nick = new ArrayList<>();
        root.findViewsWithText(nick, "reader1", View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup button = (android.view.ViewGroup) root.findViewById(R.id.app_download);
        TextView word = (TextView) button.getChildAt(button.getChildCount() - 1);
        assertTrue(com.lenovo.leos.appstore.StoreHost.readable((TextView) nick.get(0)) && word.length() > 0
                && com.lenovo.leos.appstore.StoreHost.readable(word));
    }
}
