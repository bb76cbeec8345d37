// Stand-in for the Facebook SDK's link share content.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent
{
	private String mTitle;
	private String mDescription;
	private Uri mImageUrl;
	private Uri mContentUrl;

	public Uri getContentUrl()
	{
		return mContentUrl;
	}

	public static class Builder
	{
		private final ShareLinkContent mContent = new ShareLinkContent();

		public Builder setContentTitle(String title)
		{
			mContent.mTitle = title;
			return this;
		}

		public Builder setContentDescription(String description)
		{
			mContent.mDescription = description;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl)
		{
			mContent.mImageUrl = imageUrl;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl)
		{
			mContent.mContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build()
		{
			// Returns the builder's single instance on every call, whereas the SDK builds a new
			// object each time.
			return mContent;
		}
	}
}
