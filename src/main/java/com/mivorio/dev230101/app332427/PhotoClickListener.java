/*
 * A callback that receives the position of the tapped photo in the index.
 */
package com.mivorio.dev230101.app332427;

/**
 * Told when the photo at a position of the index is tapped.
 */
public interface PhotoClickListener
{
	void onPhotoClick(int position);
}
