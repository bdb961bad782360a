/*
 * Immutable value: both fields are final, set once by the constructor and read through the two
 * getters.
 */
package jp.co.telnolio.android.app.quick;

/**
 * One MediaStore image row: its id and its orientation in degrees.
 */
class MediaItem {
	private final long id;
	private final int orientation;

	MediaItem(long id, String bucket, int bucketId, int orientation) {
		this.id = id;
		this.orientation = orientation;
	}

	long getId() {
		return id;
	}

	int getOrientation() {
		return orientation;
	}
}
