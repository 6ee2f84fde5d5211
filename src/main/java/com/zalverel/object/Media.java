/*
 * Both lists start empty, but the two-argument constructor stores whatever it is given, so readers
 * still check getList_images for null, as ArticlesAdapter does.
 */
package com.zalverel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post's images and videos.
 */
public class Media implements Serializable {

	public List<Image> list_images = new ArrayList<Image>();
	public List<Video> list_videos = new ArrayList<Video>();

	public Media()
	{

	}

	public Media(List<Image> list_images, List<Video> list_videos)
	{
		this.list_images = list_images;
		this.list_videos = list_videos;
	}

	public List<Image> getList_images() {
		return list_images;
	}
}
