/*
 * Shows a swipeable pager of photos bundled as app assets, with titles and captions from string
 * arrays, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per entry and keeps weak references by
 * position. The caption toggle and the page-change callbacks use those references to push the
 * shared captionsVisible flag into live pages. Setting a wallpaper runs a storage permission
 * check, an export of the asset to a public pictures folder, a MediaStore lookup or insert, and an
 * ACTION_ATTACH_DATA chooser, with a direct WallpaperManager stream as a fallback. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when the system
 * reports a wallpaper change while a direct set is pending.
 */
package com.mivorio.dev741887.app865780;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own pager's page-change listener, so scrolling keeps caption state in
 * step on the pages in view.
 */
public class Gallery176987_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Fragment-state adapter whose page count and content are read from the photo file array on
     * each call; fragmentRefs maps a position to the last fragment instantiated there.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Read by onOptionsItemSelected to reach pages other than the current one; entries are
         * cleared but never removed, so a present key may hold a null referent.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The base class removes the fragment first; clearing the weak reference afterwards
            // makes the caption loop in onOptionsItemSelected skip this position until it is
            // instantiated again.
            WeakReference<Fragment> frag = fragmentRefs.get(position);
            if (frag != null)
            {
                frag.clear();
            }
        }

        @Override
        public final int getCount()
        {
            Resources res = getResources();
            // The page count equals the number of file entries, so adding a photo means adding an
            // entry here and in the title and caption arrays.
            return res.getStringArray(R.array.Gallery176987_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Resources res = getResources();
            if (res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery176987_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery176987_photo_titles);
                // The title and caption arrays are indexed with the same position as the file
                // array, so all three need matching order and at least as many entries as the file
                // array.
                String[] photoCaptions = res.getStringArray(R.array.Gallery176987_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // Builds the same folder-prefixed asset path that getPhotoPath returns.
                    String url = "Gallery176987/gallery_865780_741887_176987/" + photoFiles[position];
                    // The fragment gets the current captionsVisible value, so a page built after a
                    // toggle starts in the toggled state; the loader set in onCreate is shared by
                    // all pages.
                    return PhotoViewerFragment.newInstance(url, photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment it already holds for the position or creates one
            // through getItem; either way the weak reference for that position is replaced with
            // one to it.
            Object frag = super.instantiateItem(container, position);
            if (frag != null)
            {
                // The cast holds because getItem only builds PhotoViewerFragment pages.
                PhotoViewerFragment fragment = (PhotoViewerFragment) frag;
                WeakReference<Fragment> fRef = fragmentRefs.get(position);
                if (fRef != null)
                {
                    fRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return frag;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED between registration in onCreate and unregistration in
     * onDestroy.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        private WallpaperChangedReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The toast appears only while a direct set started here is pending; clearing the flag
            // stops a later wallpaper change made elsewhere from showing it.
            if (Gallery176987_Content.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery176987_Content.this.wallpaperPending = false;
            }
        }
    }

    Gallery176987_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager on the page given by the launching intent's extra.
     */
    private boolean restorePosition = true;
    /**
     * Gates the wallpaper context item, the wallpaper options item and setWallpaperFromPhoto.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Also the initial caption visibility when there is no saved state.
     */
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new Gallery176987_Content.WallpaperChangedReceiver();
    /**
     * Raised just before an asset is streamed into WallpaperManager; cleared on failure or by the
     * receiver when the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * The caption flag shared by all pages: toggled by the captions option, read when pages are
     * built, and saved under "CaptionState".
     */
    private boolean captionsVisible = this.captionsEnabled;
    private ImageCacheLoader imageLoader = null;
    /**
     * Set to 2 before each storage permission request; onRequestPermissionsResult acts only on
     * that code.
     */
    private int permissionRequestCode;

    private void applyCaptionState(int index, boolean allVisible, boolean animate)
    {
        // An index outside the page count is ignored, so callers may pass position + 1 on the last
        // page without a check.
        if (index >= 0 && index < this.pagerAdapter.getCount())
        {
            // instantiateItem returns the fragment already held for the index or builds one, and
            // also refreshes fragmentRefs for that index.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(pager, index);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(allVisible, animate);
            }
        }
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return true;
    }

    @Override
    public final String[] getActivityClasses()
    {
        // Uses the shared activity class array, not a gallery-specific one.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery176987_activity_title);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag the page at position and the one to its right can both be on screen, so
        // both get the current flag, without animation.
        applyCaptionState(position, this.captionsVisible, false);
        applyCaptionState(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Re-applies the flag when a page settles, covering a page built before the last toggle.
        applyCaptionState(position, this.captionsVisible, false);
    }

    @Override
    protected final boolean isAccessAllowed()
    {
        // Delegates to the single static checker with the "none" key.
        return accessChecker.isAllowed(this, "none");
    }

    /**
     * Streams the asset into dest in 8 KB chunks until read returns -1; FileOutputStream creates
     * dest or truncates an existing file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File dest) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            byte[] bytes = new byte[8192];
            is = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int read;
            while ((read = is.read(bytes)) != -1)
            {
                os.write(bytes, 0, read);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown after logging so exportPhotoToStorage can delete the partial file.
            throw e;
        } finally
        {
            try
            {
                if (is != null)
                {
                    // Closing the buffered output writes out its last partial chunk, so the copy
                    // is complete only once close returns; an exception from a close is logged and
                    // rethrown as well.
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Copies the photo asset into the public pictures folder and returns the file URI of the copy.
    private Uri exportPhotoToStorage(int index, boolean forWallpaper)
    {
        // getPhotoPath returns "" for an index outside the array or an empty entry; nothing is
        // exported then and null is returned.
        String assetPath = getPhotoPath(index);
        Uri imageFileUrl = null;
        File exportFile = null;
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                // Uri parsing keeps the relative asset path, so the last segment is the asset's
                // file name.
                String lastSegment = assetUri.getLastPathSegment();
                String baseName = lastSegment;
                // The suffix runs from the last dot, so "sunset.jpg" gives ".jpg". A name without
                // a dot gets the ".jpg" that a missing name gets.
                int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf(".");
                String suffix = dot < 0 ? ".jpg" : lastSegment.substring(dot);
                if (forWallpaper)
                {
                    // A wallpaper export is always named "wallpaper" and keeps the asset's
                    // extension, e.g. "beach.png" is exported as "wallpaper.png", then
                    // "wallpaper1.png" on the next export.
                    if (lastSegment != null && !"".equals(lastSegment))
                    {
                        baseName = "wallpaper";
                        suffix = dot < 0 ? ".jpg" : lastSegment.substring(dot);
                    } else
                    {
                        baseName = "wallpaper";
                        suffix = ".jpg";
                    }
                } else if (lastSegment == null || "".equals(lastSegment))
                {
                    baseName = "image";
                    suffix = ".jpg";
                }
                File baseFile;
                // From API 8 the system's public Pictures directory is used; older versions build
                // the same folder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    baseFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Jane Wallpaper");
                } else
                {
                    baseFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Jane Wallpaper");
                }
                // Creates the folder and any missing parents on first export; if the folder still
                // does not exist, opening the output fails with an IOException, which is handled
                // below.
                if (!baseFile.exists())
                {
                    baseFile.mkdirs();
                }
                String baseDirectoryUrl = baseFile.getAbsolutePath();
                if (baseDirectoryUrl != null)
                {
                    baseDirectoryUrl = uniqueFileUrl(baseDirectoryUrl, baseName, suffix);
                }
                if (baseDirectoryUrl != null)
                {
                    imageFileUrl = Uri.parse(baseDirectoryUrl);

                    if (imageFileUrl != null)
                    {
                        exportFile = new File(imageFileUrl.getPath());
                    }
                }
                if (exportFile != null)
                {
                    try
                    {
                        AssetManager assets = getResources().getAssets();
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws, and that failure is caught below.
                        AssetFileDescriptor photoFile = assets.openFd(assetPath);
                        copyAssetToFile(photoFile, exportFile);
                        // The media scan runs asynchronously, so the MediaStore query in
                        // setWallpaperFromPhoto may not find the new file yet and then inserts a
                        // row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUrl));
                    } catch (IOException e)
                    {
                        // The IOException is only logged and the partial file deleted, so the
                        // returned URI names the intended file even when the copy failed.
                        e.printStackTrace();
                        exportFile.delete();
                    }
                }
            }
        }
        return imageFileUrl;
    }

    // Appends a counter to the file name until it no longer clashes with an existing file.
    private static String uniqueFileUrl(String baseDirectory, String baseName, String suffix)
    {
        // The bare name is tried first, then counters from 1, e.g. with "wallpaper.jpg" and
        // "wallpaper1.jpg" present the loop returns the path for "wallpaper2.jpg".
        String fileName = baseName + suffix;
        File toSave = new File(baseDirectory, fileName);
        for (int i = 1; toSave.exists(); i++)
        {
            fileName = baseName + i + suffix;
            toSave = new File(baseDirectory, fileName);
        }
        return "file://" + baseDirectory + File.separator + fileName;
    }

    @Override
    public final int getThemeResId()
    {
        int theme = super.getThemeResId();
        // Swaps the two unpinned detail styles for their pinned counterparts; any other theme from
        // the base class is returned unchanged.
        switch (theme)
        {
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return theme;
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Returns a chooser around an image/jpeg ACTION_SEND whose stream is a content URI under the
     * FileAssetProvider authority followed by the relative asset path, or null when sharing is off
     * or the index has no photo.
     */
    private Intent createShareIntent(int selectedItem)
    {
        Intent intent;
        if (shareEnabled)
        {
            if (shareEnabled)
            {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String url = getPhotoPath(selectedItem);
                if (url != "")
                {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app865780.provider.FileAssetProvider/" + url));
                } else
                {
                    intent = null;
                }
            } else
            {
                intent = null;
            }
            if (intent != null)
            {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        // Shows the content ad again in the same layout that onCreate fills, after the base class
        // refresh.
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdHelper.showAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Returns the folder-prefixed asset path for index, or "" for an index outside the file array
     * or an empty entry; callers treat "" as no photo.
     */
    private String getPhotoPath(int index)
    {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery176987_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
        {
            return "Gallery176987/gallery_865780_741887_176987/" + photoFiles[index];
        }
        return "";
    }

    private void setWallpaperFromPhoto(int position)
    {
        if (this.wallpaperEnabled)
        {
            // On API 9 and above, or when PermissionHelper.isChooserPreferred(), the photo is exported
            // and offered to a "set as" chooser. Otherwise the asset is streamed straight into
            // WallpaperManager.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserPreferred())
            {
                if (this.wallpaperEnabled)
                {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "")
                    {
                        // Exports with forWallpaper true, since wallpaperEnabled holds here,
                        // giving a "wallpaper" file in the public pictures folder.
                        Uri photoUri = exportPhotoToStorage(position, this.wallpaperEnabled);
                        File photoFile = new File(photoUri.getPath());
                        String filePath = photoFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up the exported file's absolute path in MediaStore's DATA column
                        // to reuse an existing row.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            // From API 29 MediaStore refuses DATA and names the new row's file
                            // itself: the row gets the folder and name, and the copy is written
                            // through it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            {
                                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Jane Wallpaper");
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
                            } else
                            {
                                values.put(MediaStore.Images.Media.DATA, filePath);
                            }
                            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // On API 29 and above the new row starts empty, so the exported file's
                            // bytes are copied into it through the resolver; FileUtils.copy itself
                            // needs API 29, which this check guards.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null)
                            {
                                try (InputStream in = new FileInputStream(photoFile); OutputStream out = cr.openOutputStream(imageUri))
                                {
                                    android.os.FileUtils.copy(in, out);
                                } catch (IOException e)
                                {
                                    // A failed copy is only logged; the chooser below still gets
                                    // the row's URI.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Closed once the id has been read or the insert has run.
                        if (cursor != null) cursor.close();
                        if (imageUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type offers the picture to apps
                            // that can use it, for example as wallpaper; the grant flags let the
                            // chosen app open the MediaStore URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e)
                            {
                                // No app handles "set as"; fall back to setting the wallpaper directly.
                                if (PermissionHelper.hasAlternateHandler())
                                {
                                    // PermissionHelper decides whether another handler takes over;
                                    // only when it reports none is the asset streamed straight
                                    // into WallpaperManager.
                                    PermissionHelper.openAlternateHandler(this);
                                } else
                                {
                                    try
                                    {
                                        if (assetPath != "")
                                        {
                                            try
                                            {
                                                // Raised before the stream so the change broadcast,
                                                // which can arrive as soon as setStream finishes,
                                                // finds it set.
                                                this.wallpaperPending = true;
                                                AssetManager assets = getResources().getAssets();
                                                InputStream is = assets.open(assetPath);
                                                // setStream decodes the whole asset and replaces the
                                                // system wallpaper.
                                                WallpaperManager.getInstance(this).setStream(is);
                                                is.close();
                                            } catch (IOException ex)
                                            {
                                                // On failure the flag is dropped so a later
                                                // unrelated change shows no success toast, and a
                                                // failure toast is shown instead.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            {
                String url = getPhotoPath(position);
                if (url != "")
                {
                    try
                    {
                        // Same direct path as the fallback above: the flag is raised first, then
                        // the asset is streamed in.
                        this.wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        InputStream is = assets.open(url);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                    } catch (IOException ex)
                    {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }

    }

    /**
     * Runs the wallpaper flow at once when WRITE_EXTERNAL_STORAGE is already granted; otherwise it
     * requests the permission and the flow resumes in onRequestPermissionsResult under code 2.
     */
    private void checkPermissionThenSetWallpaper()
    {
        this.permissionRequestCode = 2;
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // True when the user has denied once and may still be asked, so an explanation dialog
            // comes before the request.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale)
            {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Only OK requests the permission; Cancel falls to default and ends the
                        // flow.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery176987_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery176987_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg);
                builder.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else
            {
                // Asked directly when no rationale is due: on the first request, or after the user
                // chose not to be asked again, in which case the system denies at once.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else
        {
            // Already granted, so the wallpaper is taken from the page currently shown.
            int currentItem = this.pager.getCurrentItem();
            setWallpaperFromPhoto(currentItem);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int currentItem = this.pager.getCurrentItem();
        // A current item of -1 goes to the base class; any other index is handled by group id.
        switch (currentItem)
        {
            case -1:
                return super.onContextItemSelected(item);
            default:
                boolean handled = true;
                // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
                // is consumed without action.
                switch (item.getGroupId())
                {
                    case 1:
                        if (this.wallpaperEnabled)
                        {
                            checkPermissionThenSetWallpaper();
                            return true;
                        }
                        // With wallpaper off the item still counts as handled.
                        return handled;
                    case 2:
                        return handled;
                    case 3:
                        if (this.shareEnabled)
                        {
                            Intent shareIntent = createShareIntent(currentItem);
                            if (shareIntent != null)
                            {
                                startActivity(shareIntent);
                                return true;
                            }
                        }
                        // Share also reports handled when no chooser was built, so the base class
                        // never sees the item.
                        return handled;
                    default:
                        // Any other group goes to the base class, and its result is returned.
                        handled = super.onContextItemSelected(item);
                }
                return handled;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery176987_activity_title);
        // Saved state wins over the default, e.g. captions hidden before a rotation stay hidden;
        // with no saved state captionsEnabled, which is true, applies.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        // Must be set before the adapter exists, because getItem passes it to every page.
        this.imageLoader = ImageCacheLoader.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Pairs with unregisterReceiver in onDestroy.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new Gallery176987_Content.PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // The margin is 16 dp, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // Makes this activity the receiver of onPageScrolled and onPageSelected.
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition)
        {
            // The launching intent's "index_position" extra picks the first page without a scroll
            // animation; a missing extra or -1 leaves the first page.
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null)
            {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
            {
                this.pager.setCurrentItem(position, false);
            }
        }
        // Shows the content ad in the layout under the pager.
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdHelper.showAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group ids, not item ids, tell the actions apart; onContextItemSelected switches on them.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Items that are turned off are removed from the inflated menu; share is added in code
        // with id R.id.share so onOptionsItemSelected can match it.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!this.captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled)
        {
            MenuItem defaultShareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (defaultShareItem != null)
            {
                // Share always sits in the app bar.
                defaultShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                defaultShareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        int currentItem;
        switch (id)
        {
            case R.id.captions:
                // The current page animates its change; every other live page in fragmentRefs
                // switches without animation, and pages not yet built pick up the flag when
                // getItem creates them.
                this.captionsVisible = !this.captionsVisible;
                currentItem = this.pager.getCurrentItem();
                applyCaptionState(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++)
                {
                    PhotoViewerFragment viewer;
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                    {
                        // The referent may have been cleared by destroyItem or collected, giving
                        // null, which the check below skips.
                        viewer = (PhotoViewerFragment) fragmentRef.get();
                    } else
                    {
                        viewer = null;
                    }
                    if (i != currentItem && viewer != null)
                    {
                        viewer.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The same permission-then-wallpaper flow as the context menu's wallpaper item.
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                currentItem = this.pager.getCurrentItem();
                // Shares the page shown when the item is tapped.
                startActivity(createShareIntent(currentItem));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Code 2 is the storage request from checkPermissionThenSetWallpaper; a grant resumes
            // the flow on the page current when the result arrives.
            case 2:
                // An empty array means the request was interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    int currentItem = this.pager.getCurrentItem();
                    setWallpaperFromPhoto(currentItem);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Reads the same key as onCreate, so the flag ends at the saved value; the default
            // true applies only when the key is absent.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
