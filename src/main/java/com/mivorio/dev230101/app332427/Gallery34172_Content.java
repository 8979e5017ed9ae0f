package com.mivorio.dev230101.app332427;

import android.Manifest;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail screen that pages through the photos named in R.array.Gallery34172_photo_files, loaded
 * from assets under "Gallery34172/gallery_0/", with sharing, set-as-wallpaper and caption
 * toggling. It listens to its own pager for page changes.
 */
public class Gallery34172_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    //region <<Platform Properties>>
		
	private static final int PERMISSIONS_REQUEST_STORAGE_WALLPAPER = 2;
	
	/**
	 * One instance for the activity's lifetime, registered in onCreate and unregistered in
	 * onDestroy; both calls must see the same object.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	
	/**
	 * The type of activity, to track in analytics.
	 * 
	 * @return the activity type string
	 */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	/**
	 * The title of the activity, to track in analytics.
	 * 
	 * @return the activity title string
	 */
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery34172_activity_title);
	}
	
	/**
	 * Get the detail style to apply to the application when this activity is running.
	 * 
	 * @return the resource Id of the detail style to application
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		// Unpinned detail styles are swapped for their pinned counterparts; any other style is
		// returned unchanged.
		int res = super.getDetailOverridesResId();
		if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			res = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (res == R.style.DetailOverrides_UnpinnedNoImage)
		{
			res = R.style.DetailOverrides_PinnedNoImage;
		}
		return res;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * Indicates whether the parent item is reachable.
	 * 
	 * @return true if the parent item is reachable; false otherwise
	 */
	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.hasTheme(this, "material");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handle register receiver and onCreate processing.
	 * 
	 * @param savedInstanceState Bundle containing the activity's previous state, if available
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set the activity title
		setToolbarTitle(R.string.Gallery34172_activity_title);

		// Restore the state of the captions
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean(EXTRA_CAPTION_STATUS, true) : captionsAvailable;

		// Must be set before setAdapter below, because pages built through getItem receive
		// imageCache and captionsVisible when they are created.
		imageCache = ImageCache.getInstance(this);

		// Register for wallpapers changed broadcasts
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; registering again elsewhere without a
		// matching unregister would leak the receiver.
		registerReceiver(wallpaperChangedReceiver, filter);

		// Instantiate a ViewPager and a PagerAdapter.
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.photoPager = findViewById(R.id.pager);

		// A 16dp gap between pages, converted to pixels and truncated; at density 2.0 this is 32
		// px, at 1.5 it is 24 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		photoPager.setPageMargin(margin);
		photoPager.setAdapter(this.pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		if (useIntentIndex)
		{
			// If there's a preferred position specified in the intent parameter, use it... otherwise leave on default (first item)
			Bundle bundle = getIntent().getExtras();
			// -1 marks "no index given"; a missing bundle or a missing key both fall back to it
			// and leave the pager on page 0.
			int index = (bundle != null) ? bundle.getInt(EXTRA_PHOTO_INDEX, -1) : -1;
			if (index != -1)
			{
				photoPager.setCurrentItem(index, false); // Set to initial index... don't smooth scroll
			}
		}

		// Do we have an adLayout to fill?
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Handle onCreateContextMenu processing; i.e., display the context menu.
	 * 
	 * @param menu ContextMenu to display
	 * @param v The view that was clicked
	 * @param menuInfo Extra information about the item for which the menu should be shown
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items get Menu.NONE as their id, so onContextItemSelected must dispatch on the
		// group id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(CONTEXTMENU_WALLPAPERS, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(CONTEXTMENU_SHARE, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}
	
	/**
	 * Handle menu creation
	 * 
	 * @param menu menu being created
	 * @return true for the menu to be displayed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null)
		{
			// Remove captions if they're not available
			if (!captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}
			
			// Remove wallpaper button if it's not available
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);					
			}
		}
		if (shareEnabled)
		{
			// Add share action to the toolbar
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Handle Options Menu item selection
	 * 
	 * @param item MenuItem selected
	 * @return true to consume (not pass further) the MenuItem selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.share:
			{
				Intent i = createShareChooser(photoPager.getCurrentItem());
				if (i != null)
				{
					startActivity(i);
				}
				return true;
			}

			case R.id.set_as_wallpaper:
			{
				// Save and set this image as the wallpaper
				checkStoragePermission();
				return true;
			}

			case R.id.captions:
			{
				// Read before the toggle. The current page is refreshed with temporary set to
				// true, and every other page with false.
				int currentItem = photoPager.getCurrentItem();

				// Toggle the captions
				captionsVisible = !captionsVisible;

				refreshFragment(currentItem, captionsVisible, true);
				
				// Fragments are held weakly, so pages the adapter destroyed or the collector
				// reclaimed yield null and are skipped. The current page is skipped because it was
				// refreshed above.
				for (int idx = 0; idx < this.pagerAdapter.getCount(); idx++)
				{
					// Only update fragments that are still alive
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(idx);
					if (ref != null)
					{
						fragment = (PhotoViewerFragment) ref.get();
					}
					if ((idx != currentItem) && (fragment != null))
					{
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				
				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int currentItem = photoPager.getCurrentItem();
		if (currentItem != -1)
		{
			switch (item.getGroupId())
			{
				case CONTEXTMENU_WALLPAPERS:
				{
					if (wallpaperEnabled)
					{
						checkStoragePermission();
					}
					return true;
				}

				// Group 2 has no constant in this class; its selections are consumed without
				// action.
				case 2:
				{
					// Nothing to do for this group
					return true;
				}
				
				case CONTEXTMENU_SHARE:
				{
					if (shareEnabled)
					{
						Intent shareChooser = createShareChooser(currentItem);
						if (shareChooser != null)
						{
							startActivity(shareChooser);
						}
					}
					return true;
				}
				
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}
	
    /*
     * Handle the results from the permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_STORAGE_WALLPAPER:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted; save and set this image as the wallpaper
                    setWallpaperFromAsset(photoPager.getCurrentItem());
                }
                return;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onStop()
    {
    	super.onStop();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Read before the superclass restore so the flag is already current while that runs. The
		// default here is true, unlike the fresh-start default of captionsAvailable in onCreate.
		if (savedInstanceState != null)
		{
			// Restore the state of the captions
			captionsVisible = savedInstanceState.getBoolean(EXTRA_CAPTION_STATUS, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Save the state of the captions
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Read back in onCreate and onRestoreInstanceState under the same key.
			outState.putBoolean(EXTRA_CAPTION_STATUS, captionsVisible);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Matches the registration in onCreate; unregistering a receiver that isn't registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	//endregion
	
	//region <<Content Properties>>
	static final int CONTEXTMENU_WALLPAPERS = 1;
	static final int CONTEXTMENU_SHARE = 3;

	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	int selectedIndex = -1;
	private boolean useIntentIndex = true;
	private static final String EXTRA_CAPTION_STATUS = "CaptionState";
	static final String EXTRA_PHOTO_INDEX = "index_position";

	PhotoViewPager photoPager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Evaluated once, when the activity is constructed.
	 */
	private boolean wallpaperEnabled = !AppStoreLauncher.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = false;
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsAvailable, which is false, so captions stay hidden unless a saved state
	 * says otherwise.
	 */
	private boolean captionsVisible = captionsAvailable;

	private ImageCache imageCache = null;

	/**
	 * Checks for storage permission and if granted, it sets the Asset as Wallpaper background.
	 */
	private void checkStoragePermission()
	{
		// Both request paths use PERMISSIONS_REQUEST_STORAGE_WALLPAPER, so the grant lands in
		// that case of onRequestPermissionsResult, which then sets the wallpaper.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// Only the positive button re-requests the permission. The negative button
						// and any other value do nothing, so the wallpaper is not set.
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
							{
								// Permission explanation shown... try to request the permission again...
								ActivityCompat.requestPermissions(Gallery34172_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE_WALLPAPER);
								break;
							}
							
							case Dialog.BUTTON_NEGATIVE:
							default:
								break;	// Nothing to do
						}
					}
				};
				showPermissionRationale(getString(R.string.file_save_permission_request), listener);
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE_WALLPAPER);
			}
		}
		else
		{
			// Permission already granted; save and set this image as the wallpaper
			setWallpaperFromAsset(photoPager.getCurrentItem());
		}
	}

	/**
	 * Display a permission rationale dialog with the specified message.
	 * @param message The message to be displayed.
	 * @param permissionRequestListener A listener to run when the user clicks a button.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener permissionRequestListener)
	{
        // The same listener is passed for both dialog buttons; it tells them apart by its which
        // argument.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, permissionRequestListener)
                .setNegativeButton(android.R.string.cancel, permissionRequestListener)
                .create()
                .show();
	}

	/**
	 * Create a share intent for the specified image index (in the gallery)
	 * @param photoIndex the index of the image to be shared
	 * @return the share intent; null on error
	 */
	private Intent buildShareIntent(int photoIndex)
	{
		// Copies the asset into the app's files directory and shares that copy. For example,
		// "Gallery34172/gallery_0/a.png" becomes "<current millis>.png". Each call writes a new
		// file.
		Intent shareIntent = null;
		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetPath = getPhotoAssetPath(photoIndex);
			String tempName = null, extensionPart;
			if (assetPath != "")
			{
				// The asset path needs a '.'; otherwise lastIndexOf gives -1 and substring throws
				// outside the try.
				extensionPart = assetPath.substring(assetPath.lastIndexOf("."));
				tempName = System.currentTimeMillis() + extensionPart;
				File imageFile = new File(getFilesDir(), tempName);

				InputStream is = null;
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				FileOutputStream fos = null;
				Uri uri;

				try
				{
					is = getAssets().open(assetPath);
					fos = new FileOutputStream(imageFile);
					// Stops on a read of 0 or -1 bytes.
					while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0)
					{
						fos.write(buffer, 0, bytesRead);
					}
					fos.close();
					is.close();

					// Share the copy through the content provider and grant read access to the receiver.
                    uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", imageFile);

					// Read access is granted so the receiving app can open the content URI without
					// storage permission of its own.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				catch (Exception e)
				{
					// Any failure while copying or building the URI yields null, so
					// createShareChooser also returns null. Streams left open are closed.
					shareIntent = null;
					try
					{
						if (is != null)
						{
							is.close();
						}
						if (fos != null)
						{
							fos.close();
						}
					}
					catch (IOException closeError)
					{
					}
				}
			}
			else
			{
				shareIntent = null;
			}
		}

		return shareIntent;
	}
	
	/**
	 * Create a share intent and return a chooser
	 */
	private Intent createShareChooser(int photoIndex)
	{
		if (shareEnabled)
		{
			Intent sendIntent = buildShareIntent(photoIndex);
			if (sendIntent != null)
			{
				return Intent.createChooser(sendIntent, getResources().getString(R.string.share_using));
			}
		}
		
		return null;
	}
	
	/**
	 * Get the asset path of the image at the indicated index.
	 * @param index the resource string index
	 * @return the asset path; empty if there is none
	 */
	private String getPhotoAssetPath(int index)
	{
		// Must stay equal to the prefix in PhotoPagerAdapter.getItem, or the shared and saved
		// files would differ from the displayed ones.
		final String assetPrefix = "Gallery34172/gallery_0/";
		String photo, photoPath = "";
		String[] assetArray = getResources().getStringArray(R.array.Gallery34172_photo_files);
		// Out-of-range indexes, including -1, give an empty path, which callers treat as "nothing
		// to do".
		if ((index >= 0) && (index < assetArray.length))
		{
			photo = assetArray[index];
			if (!"".equals(photo))
			{
				photoPath = assetPrefix + photo;
			}
		}

		return photoPath;
	}
	
	/**
	 * Set the currently displayed image as the wallpaper
	 * @param photoIndex the index of the image to use
	 */
	private void setWallpaperFromAsset(int photoIndex)
	{
		if (wallpaperEnabled)
		{
	        // True on every release from Gingerbread up. The direct WallpaperManager path below
	        // runs only on older releases without a "set as" chooser.
	        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAsChooser())
	        {
	        	setAsWallpaper(photoIndex);
	        }
	        else
	        {
				String assetPath = getPhotoAssetPath(photoIndex);
				if (assetPath != "")
				{
					InputStream inputStream = null;
					try
					{
						// Set before setStream so WallpaperChangedReceiver shows the success
						// toast; cleared on failure so a later change doesn't show it.
						wallpaperPending = true;
						inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						try
						{
							wm.setStream(inputStream);
						}
						finally
						{
							inputStream.close();
						}
						
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		}
	}

	/**
	 * Save the image and offer it to the "set as" chooser
	 * @param photoIndex the index of the image to use
	 */
	private void setAsWallpaper(int photoIndex)
	{
		if (wallpaperEnabled)
		{
			Intent wallpaperIntent = null;
			Uri wallpaperUri = null;
			String assetPath = getPhotoAssetPath(photoIndex);
			if (assetPath != "")
			{
				// wallpaperEnabled is true here, so the file is saved as "wallpaper" plus the
				// asset's extension, for example "wallpaper.jpg" or "wallpaper1.jpg".
				Uri uri = saveImageToPictures(photoIndex, wallpaperEnabled);	// Save as "wallpaper" if wallpaper is enabled
				if (uri == null)
				{
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File newImageFile = new File(uri.getPath());
				// Looked up or inserted in MediaStore so the chooser receives a content URI. A
				// null result means neither worked, and nothing is started.
				wallpaperUri = getMediaStoreUri(this, newImageFile);
				if (wallpaperUri != null)
				{
					wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
	
					wallpaperIntent.putExtra("mimeType", "image/*");
					wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					wallpaperIntent = Intent.createChooser(wallpaperIntent, getResources().getString(R.string.set_as_chooser_title));
					// NEW_TASK is added to the chooser wrapper, not the inner intent, since the
					// wrapper is what gets started.
					wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					getActivityTitleForAnalytics();
					try
					{
						startActivity(wallpaperIntent);
					}
					catch (ActivityNotFoundException e)
					{
						// When nothing handles the chooser, the helper's fallback is tried first.
						// Without one, the stream is set directly, as on older releases.
						if (WallpaperHelper.hasWallpaperFallback())
						{
							WallpaperHelper.startWallpaperFallback(this);
						}
						else
						{
							try
							{
								assetPath = getPhotoAssetPath(photoIndex);
								if (assetPath != "")
								{
									InputStream inputStream = null;
									try
									{
										wallpaperPending = true;
										inputStream = getResources().getAssets().open(assetPath);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										try
										{
											wm.setStream(inputStream);
										}
										finally
										{
											inputStream.close();
										}
	
										getActivityTitleForAnalytics();
									}
									catch (IOException ioe)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException e1)
							{
								// Throw away exception
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Save the image to the public pictures folder and return the file URI.
	 * @param photoIndex the index of the image to save
	 * @param isWallpaper true to save the photo as "wallpaper"; false otherwise
	 * @return the URI for the saved picture with filename appended; null on error
	 */
	private Uri saveImageToPictures(int photoIndex, boolean isWallpaper)
	{
		Uri returnVal = null;
		String assetPath = getPhotoAssetPath(photoIndex);
		if (assetPath != "")
		{
			Uri uri = Uri.parse(assetPath);
			if (uri != null)
			{
				File newImageFile = null;
				AssetFileDescriptor afd;
				String fileUri = null, filePath, baseFile, extension;

				String baseImageName = uri.getLastPathSegment();
				// The extension is taken from the last '.'; "beach.jpg" gives ".jpg".
				extension = baseImageName.substring(baseImageName.lastIndexOf("."));
				baseFile = baseImageName;
				if (isWallpaper)
				{
					if ((baseImageName == null) || ("".equals(baseImageName)))
					{
						baseFile = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						baseFile = "wallpaper";
						extension = baseImageName.substring(baseImageName.lastIndexOf("."));
					}
				}
				else
				{
					if ((baseImageName == null) || ("".equals(baseImageName)))
					{
						baseFile = "image";
						extension = ".jpg";
					}
				}

				// Create the target folder in the pictures directory
				File myDir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					// The leading separator in the child name still resolves inside Pictures,
					// since File joins the parent and the child.
					myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Travel Quote Wallpapers");
				}
				else
				{
					myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Travel Quote Wallpapers");
				}

				if (!myDir.exists())
				{
					myDir.mkdirs();
				}

				filePath = myDir.getAbsolutePath();
				if (filePath != null)
				{
					// Picks the first free name in the folder; see buildUniqueFileUri.
					fileUri = buildUniqueFileUri(filePath, baseFile, extension);
				}

				if (fileUri != null)
				{
					returnVal = Uri.parse(fileUri);
					if (returnVal != null)
					{
						newImageFile = new File(returnVal.getPath());
					}
				}

				if (newImageFile != null)
				{
					try
					{
						afd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(afd, newImageFile);
						// Asks the media scanner to index the new file so it shows up in gallery
						// apps.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(returnVal);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						returnVal = null;
					}						
				}
			}
		}

		return returnVal;
	}

	/**
	 * Create a file name based on a base file name and file extension, and return it.
	 * @param filePath the root path for the new file
	 * @param baseFile the file name (without extension)
	 * @param extension the file extension
	 * @return the resulting file name
	 */
	private static String buildUniqueFileUri(String filePath, String baseFile, String extension)
	{
		int ii = 0;

		String fileName = baseFile + extension;
		File file = new File(filePath, fileName);
		while (file.exists())
		{
			fileName = baseFile + ++ii + extension;
			file = new File(filePath, fileName);
		}

		return "file://" + filePath + File.separator + fileName;
	}

	/**
	 * Check to see if the URI for the indicated image is already in the gallery.  If it is, simply return the URI...
	 * otherwise, insert it to the gallery and then return the URI.
	 * @param context the activity context
	 * @param imageFile the image file to check/insert
	 * @return the file URI to the image
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile)
    {
		Uri uri = null;

		String filePath = imageFile.getAbsolutePath();
        // Matches on the DATA column holding the absolute path. An existing row's id is reused, so
        // repeated saves of the same path don't add duplicate rows.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
        		{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
        	int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        	uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (imageFile.exists())
        {
            // Inserted only if the file exists; otherwise the result is null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return uri;
    }

	/**
	 * Copies the asset file descriptor to the target file.
	 * @param srcAfd The asset file descriptor containing the source data.
	 * @param destFile The file to store the data in.
	 * @throws IOException if reading, writing or closing fails
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcAfd, File destFile) throws IOException
	{
		// Copies in 8 KB chunks until read returns -1. Errors are logged and rethrown, so callers
		// still see the IOException.
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			byte[] tempBuffer = new byte[8192];
			int bytesRead;
			inputStream = new BufferedInputStream(srcAfd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((bytesRead = inputStream.read(tempBuffer)) != -1)
			{
				outputStream.write(tempBuffer, 0, bytesRead);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}

				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	/**
	 * Handle any local processing to set the content view and/or associated defaults.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	//endregion
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While scrolling, the page at position and the one to its right can both be visible, so
		// both get the current caption state. Position + 1 past the last page is dropped by the
		// range check in refreshFragment.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}
	
	private void refreshFragment(int position, boolean showCaptions, boolean temporary)
	{
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			// Going through the adapter reuses a live fragment or builds one with getItem, and
			// updates fragmentRefs as a side effect.
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(photoPager, position);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(showCaptions, temporary);
			}
		}
	}
	
	@Override
	public final void onPageSelected(int position)
	{
		photoPager.currentView = null;
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Handle the receipt of wallpaper success message (if it has occurred)
	 *
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The broadcast arrives for any wallpaper change. The flag limits the toast to changes
			// this activity started, and clearing it keeps it to one toast per attempt.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	//region <<Pager Adapter>>
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by position and held weakly so the pager alone decides fragment lifetime. Entries
		 * are replaced in instantiateItem and cleared, not removed, in destroyItem, so readers
		 * must expect get() to return null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) 
		{
			Object instance = super.instantiateItem(container, position);
			if (instance != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return instance;
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources res = getResources();
			if (res != null)
			{
				// Titles and captions are indexed by the same position as photo files. All three
				// arrays must be at least as long as photo_files, which sets getCount.
				String[] photoArray = res.getStringArray(R.array.Gallery34172_photo_files);
				String[] titleArray = res.getStringArray(R.array.Gallery34172_photo_titles);
				String[] captionsArray = res.getStringArray(R.array.Gallery34172_photo_captions);
				if ((photoArray != null) && (titleArray != null) && (captionsArray != null))
				{
					final String assetPrefix = "Gallery34172/gallery_0/";
					String photo = assetPrefix + photoArray[position];
					return PhotoViewerFragment.newInstance(photo, titleArray[position], captionsArray[position], captionsVisible, imageCache);
				}
			}

			return null;
		}

		@Override
		public final int getCount()
		{
			// Re-read from resources on every call.
			return getResources().getStringArray(R.array.Gallery34172_photo_files).length;
		}
	}
	//endregion
}
