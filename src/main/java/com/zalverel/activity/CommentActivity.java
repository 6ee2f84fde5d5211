/*
 * Takes its post at creation, fetches that post's comments on a worker thread and hands the
 * finished list to the main thread through uiHandler, since only the main thread may touch the
 * views. Tapping the title opens a form prefilled from MySharedPreferences. Sending stores the
 * name and e-mail back, posts the comment on another thread, then loads the list again. Each load
 * builds a new adapter, so the list is replaced whole and never appended to.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.WordpressRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in comments of ArticleActivity.mStaticPost: lists them from the site and sends a new
 * one with the name and e-mail last used.
 */
public class CommentActivity extends ListActivity {

	private Post post;
	private final Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		// The post comes from a static field, so ArticleActivity must have set mStaticPost before
		// this screen starts.
		post = ArticleActivity.mStaticPost;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.title_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog();
			}
		});
		loadComments();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
		// Returns true for every item, so only Up does anything and no item reaches the
		// superclass.
		return true;
	}

	private void loadComments() {
		new Thread() {
			public void run() {
				// Rows are added inside the loop, so a parse error part-way still shows the
				// comments read before it.
				final List<String> comments = new ArrayList<String>();
				try {
					JSONArray json_comments = new JSONObject(WordpressRequests.getCommentsByPost(
							getApplicationContext(), post.getId())).getJSONArray("comments");
					for (int i = 0; i < json_comments.length(); i++) {
						Comment comment = new Comment(post, json_comments.getJSONObject(i));
						// Each row is one string of the form "name:\ncontent", for example
						// "Ann:\nNice post".
						comments.add(comment.getAuthor().getName() + ":\n" + comment.getContent());
					}
				} catch (JSONException e) {
					// A parse error is only logged, and the adapter is still set, possibly with an
					// empty list.
					Log.e("comments", "Error parsing comments " + e.toString());
				}
				// uiHandler is created during field initialisation on the main thread, so this
				// Runnable runs there.
				uiHandler.post(new Runnable() {
					public void run() {
						setListAdapter(new ArrayAdapter<String>(CommentActivity.this,
								R.layout.item_comments, R.id.text_comments, comments));
					}
				});
			}
		}.start();
	}

	private void showCommentDialog() {
		final View form = getLayoutInflater().inflate(R.layout.dialog_comment, null);
		final EditText txt_name = (EditText) form.findViewById(R.id.txt_name);
		final EditText txt_email = (EditText) form.findViewById(R.id.txt_email);
		final EditText txt_comment = (EditText) form.findViewById(R.id.txt_comment);
		final MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
		User user = preferences.getUserPreferences();
		// The fields start with the name and e-mail saved by the last send.
		txt_name.setText(user.getName());
		txt_email.setText(user.getEmail());
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.msg_comment)
				.setView(form).show();
		form.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User author = new User(txt_name.getText().toString(), txt_email.getText().toString());
				final Comment comment = new Comment(post, author, txt_comment.getText().toString());
				// The author is saved before the request starts, so the next form is prefilled
				// whatever happens to the request.
				preferences.setUserPreferences(author);
				// The dialog closes at once, and the network call runs off the main thread.
				dialog.dismiss();
				new Thread() {
					public void run() {
						WordpressRequests.addComment(getApplicationContext(), comment);
						uiHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(CommentActivity.this, R.string.msg_comment_sent,
										Toast.LENGTH_LONG).show();
								// Fetches the whole list again once addComment has returned.
								loadComments();
							}
						});
					}
				}.start();
			}
		});
	}
}
