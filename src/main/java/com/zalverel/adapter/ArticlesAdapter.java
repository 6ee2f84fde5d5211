/*
 * Passes 0 as the resource, because getView inflates rows itself. The layout is picked once, in
 * the constructor, so changing the preference only affects adapters made after the change. Rows
 * are recycled, so every field, including the image's visibility, is set again for each row.
 */
package com.zalverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Post;
import com.zalverel.tools.MySharedPreferences;

import java.util.List;

/**
 * A list's posts: title, date label and first image, in the item layout that the extended-view
 * preference picks when the adapter is made.
 */
public class ArticlesAdapter extends ArrayAdapter<Post> {

	private final int itemLayout;

	public ArticlesAdapter(Context context, List<Post> posts) {
		super(context, 0, posts);
		// Read once per adapter; a row layout that is already showing does not change when the
		// preference does.
		itemLayout = new MySharedPreferences(context).getPreferencesView()
				? R.layout.item_article_extended : R.layout.item_article;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be reused as is, because this adapter inflates only one layout.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
		Post post = getItem(position);
		((TextView) view.findViewById(R.id.txt_title_art)).setText(post.getTitle());
		((TextView) view.findViewById(R.id.txt_date_art)).setText(post.getStr_date());
		ImageView image = (ImageView) view.findViewById(R.id.img_art);
		// No media, no image list or an empty image list gives ""; for example, a post with only
		// videos shows no image.
		String url = post.getMedias() == null || post.getMedias().getList_images() == null
				|| post.getMedias().getList_images().isEmpty()
				? "" : post.getMedias().getList_images().get(0).getUrl();
		// A null URL on the first image is treated the same as having no image.
		if (url == null || url.equals("")) {
			// Visibility is set both ways, because a recycled row may still be hidden or shown
			// from its last post.
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, image);
		}
		return view;
	}
}
