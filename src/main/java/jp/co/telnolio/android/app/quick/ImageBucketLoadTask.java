/*
 * Queries MediaStore's external images table off the UI thread and passes the resulting MediaItem
 * list to the ATop picker's grid. onPreExecute creates the list and picks the resolver and URI on
 * the UI thread. doInBackground then fills the list row by row from a cursor that a finally block
 * closes. onPostExecute wraps the list in a new ThumbnailAdapter and sets it on gridview_image.
 */
package jp.co.telnolio.android.app.quick;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Loads image rows from MediaStore on a background thread, then shows them in the picker's grid.
 * onPreExecute must set buckets, resolver and uri before doInBackground runs.
 */
public class ImageBucketLoadTask extends AsyncTask<Integer, Void, ArrayList<MediaItem>>   implements DialogInterface.OnCancelListener {
	 Context context;
	 final ATop picker;
	 Uri uri; 
	 ContentResolver resolver ;
	 /**
	  * Kept as a field so the finally block can close it even when the loop exits through an
	  * exception.
	  */
	 Cursor cursor ;
	 ArrayList<MediaItem> buckets;

	   /**
	    * コンストラクタ
	    * @param picker
	    * @param context
	    */
	   public ImageBucketLoadTask(ATop picker, Context context) {
	     super();
	     
		this.picker = picker;
	     this.context = context;
	   }
	   
	   @Override
	   protected ArrayList<MediaItem> doInBackground (Integer...params) {  
		   
		    final String[] columns = { MediaStore.Images.Media._ID,
	  		          MediaStore.Images.Media.DISPLAY_NAME,
	  		          MediaStore.Images.Media.BUCKET_ID,
	  		          MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
	  		        MediaStore.Images.Media.DATE_TAKEN,
	  		      MediaStore.Images.Media.ORIENTATION}; 


		   
	   		      
		    
		    try {
		    	 cursor = resolver.query(uri, columns, null, null, null);
		   		// The result is not checked: on an empty cursor the first getLong throws, the
		   		// per-row catch skips that row and moveToNext ends the loop, which leaves an empty
		   		// list.
		   		cursor.moveToFirst(); // 1番目のデータへ移動

		   		  int idxBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		   		   int idxBucket = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);	
		   		  // Only _ID uses the throwing lookup, so a missing _ID column ends the whole load
		   		  // through the outer catch.
		   		  int idxId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		   		  int idxOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

		   		  do {
		   			  // Get the field values
		   			if (isCancelled()) {
		   				break;
		   			}			    
		   			  		long id;
					    String bucket;
					    int bucketID ;

					    int orientation;

					    try {
					    	id = cursor.getLong(idxId);
						    bucket = cursor.getString(idxBucket);
						    bucketID = cursor.getInt(idxBucketId);
						    orientation = cursor.getInt(idxOrientation) ;
						    
					    
					    // Inserting at index 0 reverses cursor order: rows A, B, C end up in the
					    // list as C, B, A.
					    buckets.add(0, new MediaItem(id, bucket, bucketID,  orientation));
					    }
		    				catch (Exception e) {
						
		    					// the loop's own moveToNext goes on to the next row
		    					continue;
		    				}
		   		     
						
		   		  } while (cursor.moveToNext());

		    }  catch (Exception e) {
		     } finally {
		     		    try {
		     		    	if (cursor != null){
		     		    		cursor.close();
		     		    	}
		     		     
		     		    } catch (SQLiteException e) {
		     		    	e.printStackTrace();
		     		    }
		     		  }
		   
	   
	    return buckets;
	   }
	   /**
	    * バケット一覧を表示
	    * @param buckets バケット
	    */
	   @Override
	   protected void onPostExecute(final ArrayList<MediaItem> buckets) {

			// Runs on the UI thread and replaces the picker's adapter each time.
			picker.thumbnailAdapter = new ThumbnailAdapter(picker.getApplicationContext(),
					R.layout.list_img_item, buckets);
			GridView gridview = (GridView) picker.findViewById(R.id.gridview_image);

			gridview.setAdapter(picker.thumbnailAdapter);
	        gridview.setBackgroundColor(picker.getResources().getColor(R.color.white)); 
			
			
			 

	   }
	   
	   @Override
	   public void onCancel(DialogInterface dialog) {
	   }

	   @Override
	   protected void onPreExecute() {
	   // A fresh list for each execution; doInBackground only adds to it and never creates one.
	   buckets = new ArrayList<MediaItem>();
resolver = picker.getContentResolver();
uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	   }
}
