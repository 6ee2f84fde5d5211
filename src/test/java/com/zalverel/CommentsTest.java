/*
 * Tests the comment screen reached from an article. openPost launches the app and opens a post
 * from the first tab. commentAction waits for the action bar's comment view, and openComments
 * clicks it and waits for the list adapter. One test reads the listed comments, sends one through
 * the dialog and checks that the site stored it, then opens a post that has no comments. The other
 * test checks that, offline, the button only shows a toast.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.CommentActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.socialsamosa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {

	/** Opens the home screen's post at index (in the all-posts tab) in ArticleActivity. */
	private static ArticleActivity openPost(int index) {
		HomepageActivity home = launch();
		// The grid lists the newest post first, so index 1 opens post 19, the second-newest.
		grid(home, 0).performItemClick(null, index, 0);
		return follow(home, ArticleActivity.class);
	}

	/** The action bar's comment action layout, as onCreateOptionsMenu wires it. */
	private static View commentAction(ArticleActivity article) {
		View decor = article.getWindow().getDecorView();
		// The options menu is built after setup, so the view is polled for instead of being looked
		// up once.
		idleUntil("the comment button", () -> decor.findViewById(R.id.comments) != null);
		// The count text's parent is returned because the clickable R.id.button is its sibling in
		// the same action layout.
		return (View) decor.findViewById(R.id.comments).getParent();
	}

	private static CommentActivity openComments(ArticleActivity article) {
		commentAction(article).findViewById(R.id.button).performClick();
		CommentActivity comments = follow(article, CommentActivity.class);
		// A non-null adapter is taken to mean that the comments have arrived.
		idleUntil("the comments", () -> comments.getListView().getAdapter() != null);
		return comments;
	}

	private static String field(AlertDialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void commentsAreListedAndANewOneIsSent() throws Exception {
		ArticleActivity article = openPost(1);
		// Post 19's count in the action bar matches the two rows listed below.
		assertEquals("2", ((TextView) commentAction(article).findViewById(R.id.comments)).getText().toString());
		CommentActivity comments = openComments(article);
		ListView list = comments.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Each row reads as the author's name, a colon, a line break and the comment text.
		assertEquals("Mia Lund:\nStay safe everyone.", list.getAdapter().getItem(0));
		assertEquals(View.GONE, comments.findViewById(android.R.id.empty).getVisibility());

		comments.findViewById(R.id.title_comment).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_name)).setText("Ann");
		((EditText) dialog.findViewById(R.id.txt_email)).setText("ann@example.org");
		((EditText) dialog.findViewById(R.id.txt_comment)).setText("Well said.");
		dialog.findViewById(R.id.btn_send).performClick();
		// The new comment is appended after the two existing ones, at position 2.
		idleUntil("the sent comment listed", () -> list.getAdapter().getCount() == 3);
		assertEquals("Ann:\nWell said.", list.getAdapter().getItem(2));
		// The list shows only the name, so the e-mail is checked in what the site stored as post
		// 19's third comment.
		assertEquals("ann@example.org",
				site.getComments(19).getJSONObject(2).getJSONObject("author").getString("email"));
		assertEquals(comments.getString(R.string.msg_comment_sent), ShadowToast.getTextOfLatestToast());

		// Post 20 has none: the empty view, and the dialog starts with the name and e-mail last used.
		((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(0);
		CommentActivity none = openComments(article);
		assertEquals(0, none.getListView().getAdapter().getCount());
		TextView empty = (TextView) none.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(none.getString(R.string.msg_no_comment), empty.getText().toString());
		none.findViewById(R.id.title_comment).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ann", field(dialog, R.id.txt_name));
		assertEquals("ann@example.org", field(dialog, R.id.txt_email));
	}

	@Test
	public void offlineTheCommentButtonShowsNoInternet() {
		ArticleActivity article = openPost(1);
		View button = commentAction(article).findViewById(R.id.button);
		// Going offline only after the action bar is built means the button exists, and only the
		// click sees no network.
		setOnline(false);
		button.performClick();
		assertEquals(article.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
		// Nothing is started, so the comment screen never opens offline.
		assertNull(shadowOf(article).getNextStartedActivity());
	}
}
