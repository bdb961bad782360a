// Stand-in for the host's media store provider ("media" authority): one image row per file a test adds, read by its Uri.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

public class MediaStoreRows extends ContentProvider {
	private static List<File> files;

	/**
	 * Registers the provider; the files become rows with _ID 1, 2, ... in order, each readable at its
	 * content Uri through Robolectric's input streams (a missing file is not).
	 */
	public static void install(File... images) {
		files = Arrays.asList(images);
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");
		ShadowContentResolver resolver = Shadow.extract(RuntimeEnvironment.getApplication().getContentResolver());
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			resolver.registerInputStreamSupplier(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, i + 1), () -> {
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					return null;
				}
			});
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// The Uri, selection, arguments and sort order are ignored, so every file comes back in
		// install order, unlike the media store, which filters and sorts.
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			c.newRow().add(Media._ID, i + 1).add(Media.DISPLAY_NAME, f.getName())
					.add(Media.BUCKET_ID, f.getParent().toLowerCase().hashCode())
					.add(Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName())
					.add(Media.DATE_TAKEN, f.lastModified()).add(Media.ORIENTATION, 0);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored, whereas the media store would add a row and return its Uri.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
