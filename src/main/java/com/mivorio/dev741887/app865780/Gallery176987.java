/*
 * Shows a grid of photo thumbnails bundled as app assets and offers opening, setting as wallpaper
 * and sharing for each one. The activity builds a ThumbnailAdapter whose view holders report taps
 * through openPhoto and build a context menu per item. onContextItemSelected then decodes the
 * chosen action from that menu. Setting a wallpaper may first request storage permission, keeping
 * the position in pendingPosition until onRequestPermissionsResult resumes it. setAsWallpaper
 * either streams the asset straight into WallpaperManager or exports it through exportImage and
 * hands a MediaStore URI to a "set as" chooser.
 */
package com.mivorio.dev741887.app865780;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageView;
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

/**
 * Activity for one photo gallery; it acts as its own ThumbnailClickListener, so thumbnail taps
 * come back to openPhoto here.
 */
public class Gallery176987 extends MivorioActivity implements ThumbnailClickListener {
    /**
     * Static and shared by every instance and by the nested view holder, which reads it to decide
     * whether to offer a share item.
     */
    private static boolean shareEnabled = true;
    /**
     * Fixed once when the class loads, so a capability change at runtime is not seen until the
     * process restarts; gates both the wallpaper menu item and setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();
    ThumbnailAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before a permission request so the rationale dialog's callback asks with the same
     * code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position saved across the asynchronous permission request, so setAsWallpaper can run
     * for the right photo once access is granted.
     */
    private int pendingPosition;

    /**
     * -1 marks "not fetched yet"; onCreate replaces it from AppConfig only while it still holds
     * -1.
     */
    int adSlotId = -1;
    private int lastIndex=-1;

    /**
     * True only between this activity starting a direct WallpaperManager write and the next
     * wallpaper-changed broadcast, so wallpaper changes made elsewhere raise no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED; shows the success toast once and clears
     * the flag, so a second broadcast stays silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Marks this screen as not the top-level one for the base activity.
     */
    @Override
    protected final boolean isHomeActivity() {
        return false;
    }
    /**
     * Copies an asset to a public Pictures subfolder and asks the media scanner to index it. If
     * the copy fails, the partial file is deleted and the target URI is still returned, so callers
     * must check that the file exists before using it.
     */
    private Uri exportImage(int index, boolean forSetWallpaper) {
        String assetPath = photoAssetPath(index);
        if (assetPath != "") {
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                String sourceFilename = photoUri.getLastPathSegment();
                // A name without a dot gets the ".jpg" that a missing name gets.
                int dot = sourceFilename == null ? -1 : sourceFilename.lastIndexOf(".");
                String extension = dot < 0 ? ".jpg" : sourceFilename.substring(dot);
                String basename = sourceFilename;
                // For wallpaper the base name is fixed, so exporting "sunset.png" writes
                // "wallpaper.png", and a second export becomes "wallpaper1.png" through
                // uniqueFilePath.
                if (forSetWallpaper) {
                    basename = "wallpaper";
                    if (sourceFilename == null || "".equals(sourceFilename)) {
                        extension = ".jpg";
                    } else {
                        extension = dot < 0 ? ".jpg" : sourceFilename.substring(dot);
                    }
                } else {
                    // Outside the wallpaper case a name that is missing or empty falls back to
                    // "image" with ".jpg".
                    if (sourceFilename == null || "".equals(sourceFilename)) {
                        basename = "image";
                        extension = ".jpg";
                    }
                }
                File photosPath;
                // The public Pictures directory call exists from API 8; older builds assemble the
                // same Pictures subfolder under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photosPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Jane Wallpaper");
                } else {
                    photosPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Jane Wallpaper");
                }
                if (!photosPath.exists()) photosPath.mkdirs();

                String filePath = photosPath.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, basename, extension);
                }

                Uri fileUri = null;
                File exportFile = null;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        exportFile = new File(fileUri.getPath());
                    }
                }
                if (exportFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // Copies the raw asset bytes, then asks the media scanner to index the new
                        // file so MediaStore and gallery apps can find it.
                        copyStream(assetManager.openFd(assetPath), exportFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        exportFile.delete();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String dirPath, String basename, String extension) {
        int uniqueValue = 0;
        String tmpName = basename + extension;
        File stemFile = new File(dirPath, tmpName);
        // append a counter until the name is not taken
        while (stemFile.exists()) {
            uniqueValue++;
            tmpName = basename + uniqueValue + extension;
            stemFile = new File(dirPath, tmpName);
        }

        return "file://" + dirPath + File.separator + tmpName;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks, overwriting any existing file.
     * Errors are logged and rethrown so exportImage can delete the partial copy.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Resolves the detail activity by class name at runtime. If that class cannot be loaded the
     * tap does nothing. CLEAR_TOP brings back an instance already in the task rather than stacking
     * another one, and the "index_position" extra tells it which photo to show.
     */
    @Override
    public final void openPhoto(int index) {
        Intent intent = null;
        try {
            Class<?> photoContent = Class.forName("com.mivorio.dev741887.app865780.Gallery176987_Content");
            intent = new Intent(this, photoContent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
        } catch (ClassNotFoundException e) {
        }
        if (intent != null) {
            ActivityLauncher.start(this, intent);
        }
    }

    /**
     * Maps an adapter position to its full asset path, returning "" for a blank entry. The
     * position comes from the thumbnail array, so the photo array must hold the matching photo at
     * the same index. An index past its end throws.
     */
    private String photoAssetPath(int index) {
        String assetPrefix = "Gallery176987/gallery_865780_741887_176987/";
        Resources r = getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery176987_photo_files);
        if (!"".equals(photoFiles[index])){
            return assetPrefix+photoFiles[index];
        }
        return "";
    }

    /**
     * On builds before Gingerbread, unless the helper prefers a chooser, the asset is written
     * straight into WallpaperManager. Otherwise the image is exported to shared storage, resolved
     * to a MediaStore content URI and offered to other apps through an ATTACH_DATA chooser. A
     * direct write is the fallback when no app handles the chooser.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserPreferred()) {
                String assetPath = photoAssetPath(index);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the receiver, triggered by the change broadcast,
                        // knows this activity caused it; reset on failure so a later external
                        // change shows no toast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        String message = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String assetPath = photoAssetPath(index);
                if (assetPath != "") {
                    Uri fileUri = exportImage(index, wallpaperEnabled);
                    File imageFile = new File(fileUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    // Reuses an existing MediaStore row for the exported path when there is one.
                    // The scan requested in exportImage is only a broadcast and may not have
                    // finished, in which case a row is inserted below.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri contentUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        // From API 29 MediaStore refuses DATA and names the new row's file itself:
                        // the row gets the folder and name, and the copy is written through it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Jane Wallpaper");
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                        } else {
                            values.put(MediaStore.Images.Media.DATA, filePath);
                        }
                        // On API 29 and later the insert creates an empty entry, so the bytes of
                        // the exported file are copied into it through the content URI just
                        // returned.
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && contentUri != null) {
                            try (InputStream in = new FileInputStream(imageFile); OutputStream out = getContentResolver().openOutputStream(contentUri)) {
                                android.os.FileUtils.copy(in, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The cursor is closed only after both lookup branches are done, covering the
                    // found and the inserted cases alike.
                    if (cursor != null) cursor.close();
                    if (contentUri != null) {
                        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                        attach.setDataAndType(contentUri, "image/*");
                        attach.putExtra("mimeType", "image/*");

                        // The chooser's target gets read and write access to this content URI only
                        // for this request, since it has no standing permission for it.
                        attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(attach, getString(R.string.set_as_chooser_title));
                        // Launching the chooser as a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity answers ATTACH_DATA, a helper-provided handler wins
                            // if present; only without one does the code fall back to writing the
                            // wallpaper itself.
                            if (PermissionHelper.hasAlternateHandler()) {
                                PermissionHelper.openAlternateHandler(this);
                                return;
                            }
                            // no "set as" handler: set the wallpaper directly
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(in);
                                        in.close();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        String message = getString(R.string.failed_to_set_wallpaper);
                                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {

                            }
                        }
                    }
                }
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action, as set in
        // onCreateContextMenu. NO_POSITION means the holder had no position when the menu opened,
        // so nothing is done.
        int index = item.getItemId();
        // Group 1 is set as wallpaper, group 2 is consumed with no action, group 3 is share; any
        // other group goes to the base class.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode=2;
                        pendingPosition = index;
                        // Without storage access the method returns early after asking;
                        // setAsWallpaper then runs from onRequestPermissionsResult with
                        // pendingPosition. With access already held it runs at once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String prompt = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener; only the positive
                                // button goes on to the permission request.
                                DialogInterface.OnClickListener doReq = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (i != DialogInterface.BUTTON_POSITIVE) return;
                                        ActivityCompat.requestPermissions(Gallery176987.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery176987.this);
                                builder.setMessage(prompt).setPositiveButton(android.R.string.ok, doReq).setNegativeButton(android.R.string.cancel, doReq).create().show();
                                return true;
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        }
                        setAsWallpaper(index);
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    Intent i = null;
                    if (shareEnabled) {
                        // The shared stream is the asset path appended to the app's content
                        // provider URI, so no file export is needed. The type is always
                        // image/jpeg, whatever the file's extension.
                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/jpeg");
                        String assetPath = photoAssetPath(index);
                        if (assetPath != "") {
                            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app865780.provider.FileAssetProvider/" + assetPath));
                            i = Intent.createChooser(i, getString(R.string.share_using));
                        } else {
                            // A blank entry leaves nothing to share, so no chooser is started.
                            i = null;
                        }
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                    return true;

                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery176987_activity_title);
    }

    @Override
    protected final boolean isAccessAllowed() {
        // Delegates to the shared static checker with the "none" key.
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (adSlotId == -1) {
            adSlotId = AppConfig.getAdSlotId(this);
        }

        setActivityTitle(R.string.Gallery176987_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            // Aims for a cell near a third of the shorter side, then rounds the column count up
            // and widens cells to fill the row exactly. For a 1000x1800 screen: min(333, 600) =
            // 333, 1000/333 = 3, 3 < 3.003 so 4 columns, and width 1000/4 = 250.
            int minDimension = Math.min(screenWidth/3, screenHeight/3);
            columnWidth = minDimension;
            columnCount = screenWidth/ columnWidth;
            if (columnCount < (double) screenWidth / (double) columnWidth) columnCount++;
            columnWidth = screenWidth / columnCount;
            recyclerView.setHasFixedSize(true);

            // 0 = list, 1 = grid
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the computed column width as its square thumbnail size.
            adapter = new ThumbnailAdapter(this, columnWidth, this);
            // Spacing is added only in grid mode, matching the layout manager chosen above.
            if (layoutStyle == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.showAds(this, contentAdLayout);
    }

    /**
     * Computed in onCreate from the display size; they default to 0 until then.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutStyle = 1;

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    protected void onStart() {
        super.onStart();
    }
    protected void onResume() {
        super.onResume();
    }
    protected void onPause() {
        super.onPause();
    }
    protected void onStop() {
        super.onStop();
    }
    /**
     * Unregisters the receiver registered in onCreate; without it the registration would leak past
     * the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.showAds(this, contentAdLayout);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper request from onContextItemSelected. Only a grant resumes it,
            // using the position stored before asking; a denial or an empty result leaves things
            // unchanged.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Binds the thumbnail asset list to square grid cells and loads each image through the shared
     * cache loader.
     */
    static public final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCacheLoader imageLoader=null;
        Resources resources;
        /**
         * Thumbnails come from a separate array from the full photos; their positions are what the
         * click and menu handlers pass back.
         */
        int arrayResId = R.array.Gallery176987_photo_index_files;
        String[] thumbnailFiles;

        private int thumbSize;
        private ThumbnailClickListener clickListener;

        public ThumbnailAdapter(Context context, int thumbSize, ThumbnailClickListener clickTarget) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCacheLoader.getInstance(context);
            resources = context.getResources();
            thumbnailFiles = resources.getStringArray(arrayResId);
            this.thumbSize = thumbSize;
            clickListener = clickTarget;
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) vh;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                    // The view is tagged with the asset path it should show. When the loader
                    // returns a cached drawable it is set at once and the tag cleared; on null the
                    // tag stays and the request holding the view is left with the loader.
                    String photoUrl = "Gallery176987/gallery_865780_741887_176987/" + thumbnailFiles[position];
                    ImageLoadRequest request = new ImageLoadRequest(viewHolder.thumbnail, photoUrl);
                    viewHolder.thumbnail.setTag(photoUrl);

                    BitmapDrawable cached = imageLoader.load(photoUrl, request);
                    if (cached != null) {
                        viewHolder.thumbnail.setImageDrawable(cached);
                        viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(view, thumbSize, clickListener);
            return viewHolder;
        }
        @Override
        public final int getItemCount() {
            return thumbnailFiles.length;
        }
        /**
         * Forwards taps to the click listener and builds the per-item context menu; the menu is
         * only attached when wallpaper or sharing is enabled.
         */
        static public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ThumbnailClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView, int thumbSize, ThumbnailClickListener clickTarget) {
                super(itemView);
                clickListener = clickTarget;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of thumbSize pixels whatever the layout
                    // file says.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }
            @Override
            public final void onClick(View view) {
                if (clickListener!= null) {
                    // The current adapter position is read at tap time, so it follows inserts and
                    // moves since binding.
                    int pos = getAdapterPosition();
                    clickListener.openPhoto(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the menu item id, which onContextItemSelected reads
                // back; NO_POSITION is filtered out there.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // group 1 = set as wallpaper, group 3 = share
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }

}
