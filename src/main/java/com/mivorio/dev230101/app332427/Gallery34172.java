/*
 * Shows a grid of photos bundled as assets, opens a detail activity when one is tapped, and offers
 * set-as-wallpaper and share on long press through a context menu. Each cell's menu item carries
 * its adapter position as the item id, which onContextItemSelected reads back to pick the photo.
 * The wallpaper path runs from the permission check through setWallpaper, which either streams the
 * asset straight to WallpaperManager or copies it to public storage, registers it with MediaStore
 * and offers an attach chooser. pendingPosition holds the chosen photo across the permission
 * request, and wallpaperSetPending links a direct set to the receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivorio.dev230101.app332427;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery34172 extends MivorioActivity implements PhotoClickListener{
	/**
	 * Computed once when the class loads and read by both the view holder and the activity, so the
	 * menu entry and its handler agree on whether wallpaper setting is offered.
	 */
	private static boolean wallpaperFeature = !AppStoreLauncher.isWallpaperRestricted();
	private static boolean shareFeature = true;


    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();


    /**
     * Binds each entry of the photo index string array to a square grid cell, taking thumbnails
     * from ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

		private final LayoutInflater inflater;
		private int thumbSize;
		private ImageCache imageCache = null;
        private PhotoClickListener clickListener;
		/**
		 * The item count is the length of this array, and each entry is a file name under the
		 * gallery asset folder.
		 */
		int photoFilesResId = R.array.Gallery34172_photo_index_files;
		String photoFiles[];
		Resources resources;
		
		/**
		 * The name array is read once here, so a changed array only shows after a new adapter is
		 * built.
		 */
		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
			this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesResId);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
        
        @Override
        public void onBindViewHolder(PhotoViewHolder viewHolder, int position) {
        	if(viewHolder != null && viewHolder.thumbnail != null){
        		 // Uses the same folder prefix as getPhotoPath, so a cell and its menu actions
        		 // point at the same asset folder.
        		 String imageFile = "Gallery34172/gallery_0/" + photoFiles[position];
                 ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, imageFile);
                 // The tag marks the path this cell is waiting for. If the cache returns a
                 // drawable at once, it is shown and the tag cleared; if it returns null, the tag
                 // stays and the image is left to the ImageLoadTask handed to the cache.
                 viewHolder.thumbnail.setTag(imageFile);
                 BitmapDrawable bitmapDrawable = imageCache.getDrawable(imageFile, imageLoadTask);
                 if(bitmapDrawable != null){
                	 viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                	 viewHolder.thumbnail.setTag(null);
                 }
        	}
        }

		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			 // Inflated with the parent for layout params but not attached, since RecyclerView
			 // attaches item views itself.
			 View view = LayoutInflater.from(viewGroup.getContext())
		                .inflate(R.layout.index_grid_entry, viewGroup, false);

			return new PhotoViewHolder(view, thumbSize, clickListener);
		}
		
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{
            ImageView thumbnail = null;
			private PhotoClickListener clickListener;
		    
		    /**
		     * The context menu listener is registered only when at least one of wallpaper or share
		     * is on, so with both off a long press shows no menu. The thumbnail is forced to a
		     * thumbSize by thumbSize square.
		     */
		    public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if(wallpaperFeature || shareFeature){
                	itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null){
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
	                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is
	                // pending; the value is passed on unchanged.
	                final int position = getAdapterPosition();
	                clickListener.onPhotoClick(position);
	            }
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The group id picks the action and the item id is the adapter position. For
				// example, sharing cell 5 adds an item in group 3 with id 5, which
				// onContextItemSelected decodes.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperFeature){
					menu.add(MENU_GROUP_SET_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if(shareFeature){
					menu.add(MENU_GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
    }
    

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	public final void onPhotoClick(int position) {
		try {
			Class cls = Class.forName("com.mivorio.dev230101.app332427.Gallery34172_Content");
			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			IntentLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
		
	}
	
	@Override
	protected String getActivityTitleForAnalytics(){
		return getString(R.string.Gallery34172_activity_title);
	}

    @Override
	protected String getActivityTypeForAnalytics(){
    	return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    public String[] getParentClassNamesArray(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable(){
        return themeChecker.hasTheme(this, "material");
	}

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    public void onBackPressed(){
		super.onBackPressed();
    }

    @Override
	public boolean onContextItemSelected(final MenuItem item) {
    	final int position = item.getItemId();
		if(position != AdapterView.INVALID_POSITION){
			switch(item.getGroupId()){
			case MENU_GROUP_SET_WALLPAPER:
				if(wallpaperFeature){
					// Stored before the permission check so that onRequestPermissionsResult, which
					// gets only the request code, knows which photo to set once access is granted.
					permissionRequestCode = 2;
					pendingPosition = position;
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							String message = getString(R.string.file_save_permission_request);

							// Both dialog buttons share this listener; only the positive button
							// goes on to request the permission.
							DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										ActivityCompat.requestPermissions(Gallery34172.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
									}
								}
							};

							new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, onClickListener)
									.setNegativeButton(android.R.string.cancel, onClickListener)
									.create()
									.show();


						} else {

							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						// Permission has already been granted
						setWallpaper(pendingPosition);
					}
				}
				// Consumes the item even when wallpaper setting is off.
				return true;
			// No menu entry in this class adds this group; the item is consumed without action.
			case MENU_GROUP_COPY:
				return true;
			case MENU_GROUP_SHARE:
				if (shareFeature) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					// An empty array entry yields an empty path, which sets shareIntent to null so
					// nothing is started.
					String imageFile = getPhotoPath(position);
					if (!"".equals(imageFile)){
						// The asset path is appended to the provider URI, so for "x.jpg" the
						// stream is the provider root plus "Gallery34172/gallery_0/x.jpg".
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app332427.provider.FileAssetProvider/" + imageFile));
						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					} else {
						shareIntent = null;
					}
					
					if(shareIntent != null){
						startActivity(shareIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * These group ids must match those used in onCreateContextMenu.
	 */
	private static final int MENU_GROUP_SET_WALLPAPER = 1;
	private static final int MENU_GROUP_COPY = 2;
	private static final int MENU_GROUP_SHARE = 3;

	private int pendingPosition;
	/**
	 * Set to 2 before requesting, which is the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	/**
	 * -1 means not yet resolved; onCreate resolves it once.
	 */
	int appId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the wallpaper can be set from this screen; the matching unregister is
        // in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

	    if(appId == -1){
			appId = AppIdResolver.resolve(this);
		}

        setToolbarTitle(R.string.Gallery34172_activity_title);

        recyclerView = findViewById(R.id.recycler);

		if(recyclerView != null){
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Thumbs start at a third of the shorter side. Columns are rounded up when the width
			// doesn't divide evenly, and the thumb then shrinks to fill the width. For 1000x1800:
			// min(333,600)=333, 1000/333=3, 3 < 3.003 so 4 columns, thumbSize 1000/4=250. For
			// 1080x1920 it stays 3 columns of 360.
			this.thumbSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.columnCount = display.getWidth() / thumbSize;
			if(columnCount < (double)display.getWidth()/thumbSize){
				columnCount++;
			}
			this.thumbSize = display.getWidth() / columnCount;



			// Item views have a set size, so content changes don't resize the RecyclerView.
			recyclerView.setHasFixedSize(true);

			// layoutMode starts as LAYOUT_GRID; any other value falls back to a list.
			switch(layoutMode){
				case LAYOUT_LIST:
					layoutManager = new LinearLayoutManager(this);
					break;
				case LAYOUT_GRID:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			
			adapter = new PhotoAdapter(this, thumbSize, this);
			
			if(layoutMode == LAYOUT_GRID) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
			
			recyclerView.setAdapter(adapter);
		}
		// Loads the content banner into its container once the layout is in place.
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad(){
		super.onDelayedAdLoad();
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDestroy(){
	    super.onDestroy();
        // Pairs with the registration in onCreate so the receiver doesn't outlive the activity.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the storage request made for the wallpaper, is handled here; any
        // other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so set the pending wallpaper.
					setWallpaper(pendingPosition);

                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	protected void setContentView() {
		// Supplies this screen's layout when the base activity calls this method.
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * builds a content URI from its _ID, so id 42 gives the external images URI plus "/42". If no
	 * row exists but the file does, a new row is inserted and its URI returned; otherwise the
	 * result is null.
	 */
	private static Uri findMediaUri(Context context, File file) {
	    final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    String filePath = file.getAbsolutePath();
	    Uri theUri = null;

	    Cursor cursor = context.getContentResolver().query(
	    		contentUri,
	            new String[] { BaseColumns._ID },
	            MediaColumns.DATA + "=? ",
	            new String[] { filePath },
	            null);

	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
	        theUri = Uri.withAppendedPath(contentUri, String.valueOf(id));
	    } else if (file.exists()) {
	        ContentValues values = new ContentValues();
	        values.put(MediaColumns.DATA, filePath);
	        theUri = context.getContentResolver().insert(contentUri, values);
	    }
	    if (cursor != null) {
	        // The cursor is closed on both the found and the inserted paths.
	        cursor.close();
	    }

	    return theUri;
	} 
	
	private Uri prepareWallpaperUri(int position, boolean isWallpaper){
		String imageFile = getPhotoPath(position);
		if(!"".equals(imageFile)){
			Uri outputUri = null;
			Uri inputUri = Uri.parse(imageFile);
			if(inputUri != null){
                String name = inputUri.getLastPathSegment();
                String ext = name.substring(name.lastIndexOf("."));
                if(isWallpaper){
                    if(name != null && !"".equals(name)){
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else if(name == null || "".equals(name)){
                    name = "image";
                    ext = ".jpg";
                }
                File outputDir = null;
                // getExternalStoragePublicDirectory exists from API 8, so older releases build the
                // same Pictures path by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Travel Quote Wallpapers");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Travel Quote Wallpapers");
                }
                // Make sure the path directory exists.
                if(!outputDir.exists()) {
                    // Make it, if it doesn't exist
                    outputDir.mkdirs();
                }
                String outputPath = outputDir.getAbsolutePath();
                if(outputPath != null){
                    outputPath = uniqueFileUri(outputPath, name, ext);
                }
                if(outputPath != null){
                    outputUri = Uri.parse(outputPath);
                }
				if(outputUri != null) {
					File outputFile = new File(outputUri.getPath());
					if (outputFile != null) {
						try {
							// openFd needs an uncompressed asset; any IOException from opening or
							// copying makes the method return null.
							copyAsset(this.getResources().getAssets().openFd(imageFile),
									outputFile);
							// The scan broadcast lets the new file show up in MediaStore and
							// gallery apps.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
							sendBroadcast(mediaScanIntent);
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
				}
				return outputUri;
            }
		}
		return null;
	}
	
	private static String uniqueFileUri(String dirPath, String baseName, String ext){
		String name = baseName;
		String fileName = name + ext;
		File outputFile = new File(dirPath, fileName);
		int index = 0;
		boolean fileExists = outputFile.exists();
		while(fileExists){
			index++;
			fileName = name + index + ext;
			outputFile = new File(dirPath, fileName);
			fileExists = outputFile.exists();
		}
		return "file://" + dirPath + File.separator + fileName;
	}
	
	/**
	 * Streams the asset into the file in 8 KB chunks; both streams are closed in finally, and any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor in, File out) throws IOException {
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    try {
	        byte[] buffer = new byte[8192];

	        inputStream = new BufferedInputStream(in.createInputStream());
	        outputStream = new BufferedOutputStream(new FileOutputStream(out));

	        // read returns -1 at the end, and only len bytes are written because the last chunk is
	        // usually shorter than the buffer.
	        for (int len; (len = inputStream.read(buffer)) != -1; ) {
	            // push the output of the input to the output
	            outputStream.write(buffer, 0, len);
	        }
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	        throw ioe;
	    } finally {
	        // Make sure the streams are closed
	        try {
	            if (inputStream != null) {
	                inputStream.close();
	            }
	            if (outputStream != null) {
	                outputStream.close();
	            }
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	            throw ioe;
	        }
	    }
	}	
	/**
	 * Reads the photo file array for this gallery and indexes it by position, which must be within
	 * the array's length. An empty entry is returned as "", which callers take as no image; other
	 * entries get the asset folder prefix.
	 */
	private String getPhotoPath(int position) {
        String array[] = getResources().getStringArray(R.array.Gallery34172_photo_files);
		String filename = array[position];
		if (!"".equals(filename)) {
		    String path = "Gallery34172/gallery_0/";
            filename = path + filename;
        }
		return filename;
	}
	
	/**
	 * Streams the asset straight to WallpaperManager only below Gingerbread when WallpaperHelper
	 * reports no set-as chooser; in every other case it goes through attachAsWallpaper.
	 */
	private void setWallpaper(int position){
		if (wallpaperFeature) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
				String imageFile = getPhotoPath(position);
				if (!"".equals(imageFile)) {
					try {
                        // Set before setStream so the wallpaper-changed broadcast shows the
                        // success toast; it is cleared again if opening or setting fails.
                        wallpaperSetPending = true;
						InputStream in = this.getResources().getAssets().open(imageFile);
						WallpaperManager m = WallpaperManager.getInstance(this);
						try {
							m.setStream(in);
						} finally {
							in.close();
						}
						getActivityTitleForAnalytics();
						return;
					} catch (IOException e) {
                        wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				attachAsWallpaper(position);
			}
		}
		
	}

    private int unusedIndex = -1;

	/**
	 * Copies the photo to public storage, finds or inserts its MediaStore row and offers an
	 * ATTACH_DATA chooser with read and write grants for the content URI. If no activity can take
	 * the intent, WallpaperHelper's fallback is started when it has one; otherwise the asset is
	 * streamed to WallpaperManager. Nothing happens when no content URI is found.
	 */
	private void attachAsWallpaper(int position){
		if (wallpaperFeature) {
			String imageFile = getPhotoPath(position);
			if (!"".equals(imageFile)) {
				Uri wallpaperFileUri = prepareWallpaperUri(position, wallpaperFeature);
				if (wallpaperFileUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}

				Uri wallpaperContentUri = findMediaUri(this, new File(wallpaperFileUri.getPath()));
				if (wallpaperContentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(wallpaperContentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent destIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start in its own task.
					destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(destIntent);
						return;
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasWallpaperFallback()) {
							WallpaperHelper.startWallpaperFallback(this);
							return;
						}
						// No activity can take the image, so set the wallpaper directly
						try {
							if (!"".equals(imageFile)) {
								try {
									wallpaperSetPending = true;
									InputStream in = this.getResources().getAssets().open(imageFile);
									try {
										WallpaperManager.getInstance(this).setStream(in);
									} finally {
										in.close();
									}
									getActivityTitleForAnalytics();
									return;
								} catch (IOException ioe) {
									wallpaperSetPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									return;
								}
							}
							return;
						} catch (NullPointerException npe) {
							return;
						}
					}
				}
			}
		}
	}

	private static final int LAYOUT_LIST = 0;
	private static final int LAYOUT_GRID = 1;

	/**
	 * Both are computed in onCreate from the display size before the adapter is built.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	private int layoutMode = LAYOUT_GRID;

    /**
     * Set true only on the direct WallpaperManager paths; the receiver toasts only while it is
     * true and then clears it, so a wallpaper change from another app shows no toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Reads and clears the activity's pending flag, giving one success toast for each direct set.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if(wallpaperSetPending){
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    };

    /**
     * Kept in a final field so the same instance is both registered and unregistered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();


}
