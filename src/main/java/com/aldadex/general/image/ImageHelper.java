/*
 * Loads images through the image loader held by Global, either asynchronously into an ImageView or
 * synchronously into a Bitmap, and also decodes bitmaps directly with BitmapFactory. Name-based
 * lookups use only the text after the last '/'. They try a file of that name in the storage path
 * for the head image, then for the backup image, then a drawable resource found by the head name,
 * then an explicit drawable id. The createImage methods read a stored file or a resource stream
 * and fall back to a given resource id when decoding yields nothing.
 */
package com.aldadex.general.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.global.Global;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Both names must be non-null. "icons/a.png" looks up "a.png"; a name without '/' is used
     * whole, since lastIndexOf gives -1 and substring then starts at 0.
     */
    public static void setImageToView(String headImage, String backupImage, final ImageView imageView, int width, int height, int backupDrawable, final boolean hideIfNotFound,
        final Global appState) {

        String fileHead = headImage.substring(headImage.lastIndexOf("/") + 1);
        final File fHead = new File(appState.getStoragePath(), fileHead);

        String fileBackup = backupImage.substring(backupImage.lastIndexOf("/") + 1);
        final File fBackup = new File(appState.getStoragePath(), fileBackup);

        Log.d("", "setImageToView, fHead: " + fHead + ", exists: " + fHead.exists());
        int id;

        // Made visible first, so a view hidden by an earlier call is shown again when reused.
        imageView.setVisibility(View.VISIBLE);

        if (fHead.exists() && fHead.isFile()) {

            Log.d("setImageToView", "onLoad: " + fHead.getAbsolutePath());

            // Asynchronous: the bitmap is decoded for the given target size and set in the
            // callback, and a failed load leaves the view as it was.
            appState.getImageLoader().loadImage("file://" + fHead.getAbsolutePath(), new ImageSize(width, height), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.d("setImageToView", "onLoadingComplete: " + imageUri);
                    imageView.setImageBitmap(loadedImage);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });

        } else if (fBackup.exists() && fBackup.isFile()) {

            appState.getImageLoader().loadImage("file://" + fBackup.getAbsolutePath(), new ImageSize(width, height), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setImageBitmap(loadedImage);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });

        } else {

            // try getting id of the file

            id = appState.getResourceIDFromFile(fileHead);

            if (id > 0) {
                appState.getImageLoader().displayImage("drawable://" + id, imageView);

            } else if (backupDrawable > 0) {
                appState.getImageLoader().displayImage("drawable://" + backupDrawable, imageView);

            } else if (hideIfNotFound) {
                // Hiding happens only after the head file, the backup file, the named resource and
                // the backup drawable have all failed.
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public static void setImageToViewWithHideIfNotFound(String headImage, String backupImage, ImageView imageView, int width, int height, Global appState) {
        // A backup drawable of -1 is never used, so a view with no image found is always hidden.
        setImageToView(headImage, backupImage, imageView, width, height, -1, true, appState);
    }

    public static void setImageToViewWithRatioOfScreen(String headImage, String backupImage, ImageView imageView, float ratioWidth, float ratioHeight, int backupDrawable,
        boolean hideIfNotFound, Global appState) {
        // The target size is a fraction of the screen: 1080 pixels wide at 0.5 gives 540, and the
        // cast truncates.
        int width = (int) (appState.getScreenPixelsX() * ratioWidth);
        int height = (int) (appState.getScreenPixelsY() * ratioHeight);

        setImageToView(headImage, backupImage, imageView, width, height, backupDrawable, hideIfNotFound, appState);
    }

    // image is an absolute file path, not a URI
    public static void setImageToViewWithFullPath(String image, final ImageView imageView, int width, int height, final Global appState) {

        // A null path does nothing; a missing file leaves the view visible with its previous
        // content.
        if (image != null) {

            final File fHead = new File(image);

            imageView.setVisibility(View.VISIBLE);

            if (fHead.exists() && fHead.isFile()) {

                appState.getImageLoader().loadImage("file://" + fHead.getAbsolutePath(), new ImageSize(width, height), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }
    }
	
	public static void setWebImageToView(String url, final ImageView imageView, int width, int height, final Global appState) {
        
        // The URL goes to the loader unchanged, with no storage or resource fallback.
        appState.getImageLoader().loadImage(url, new ImageSize(width, height), new SimpleImageLoadingListener() {
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * Load Bitmap with the image loader. Preferred way is from local storage, then from
     * drawable resources. Local files are loaded at the given size.
     */
    public static Bitmap loadImage(String headImage, String backupImage, int width, int height, Global appState) {

        // Blocks the calling thread until decoding finishes. Returns null when the head file, the
        // backup file and the named resource are all absent.
        Bitmap bitmap;

        String fileHead = headImage.substring(headImage.lastIndexOf("/") + 1);
        final File fHead = new File(appState.getStoragePath(), fileHead);

        String fileBackup = backupImage.substring(backupImage.lastIndexOf("/") + 1);
        final File fBackup = new File(appState.getStoragePath(), fileBackup);

        int id;

        if (fHead.exists() && fHead.isFile()) {

            bitmap = appState.getImageLoader().loadImageSync("file://" + fHead.getAbsolutePath(), new ImageSize(width, height));

        } else if (fBackup.exists() && fBackup.isFile()) {

            bitmap = appState.getImageLoader().loadImageSync("file://" + fBackup.getAbsolutePath(), new ImageSize(width, height));

        } else {

            // try getting id of the file

            id = appState.getResourceIDFromFile(headImage.substring(headImage.lastIndexOf("/") + 1));

            if (id > 0) {
                // Resources load without a target size, unlike the stored files.
                bitmap = appState.getImageLoader().loadImageSync("drawable://" + id);
            } else {
                bitmap = null;
            }
        }

        return bitmap;

    }

    public static Bitmap loadImage(String headImage, String backupImage, int backupDrawable, int width, int height, Global appState) {

        // On null it repeats the named-resource lookup already tried in the first overload, then
        // falls back to backupDrawable when that is above zero. Null is returned when all of these
        // fail.
        Bitmap bm = loadImage(headImage, backupImage, width, height, appState);

        if (bm == null) {
            int id = appState.getResourceIDFromFile(headImage.substring(headImage.lastIndexOf("/") + 1));
            if (id > 0) {
                bm = appState.getImageLoader().loadImageSync("drawable://" + id);
                return bm;
            }

            if (backupDrawable > 0) {
                bm = appState.getImageLoader().loadImageSync("drawable://" + backupDrawable);
            }
        }
        return bm;

    }

    public static Bitmap loadImage(int backupDrawable, int width, int height, Global appState) {

        Bitmap bm = null;

        // Zero or negative ids give null.
        if (backupDrawable > 0) {
            bm = appState.getImageLoader().loadImageSync("drawable://" + backupDrawable);
        }
        return bm;
    }


    /**
     * Loads a bitmap from local storage, otherwise from a raw resource with the same name,
     * otherwise from the given resource, downsampled to fit the maximum size.
     *
     * @param filename
     *            - name of the file in the storage path
     *
     * @param resourceId
     *            - fallback resource
     *
     * @param maxSizeOf
     *            - maximum size of height or width
     */
    public static Bitmap createImage(String filename, int resourceId, int maxSizeOf, Global appState) {

        InputStream is = null;

        File f = new File(appState.getStoragePath(), filename);

        System.out.println("createImage: " + f.getAbsolutePath() + ", exists: " + f.exists());

        // Looked up even when the file exists, because the decode pass may need it as a fallback.
        int rawId = appState.getResourceIDFromFile(filename);

        System.out.println("rawId: " + rawId);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels. The source is the stored file, else the raw resource by name, else resourceId.
        options.inJustDecodeBounds = true;

        if (f.exists()) {
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        } else {

            if (rawId != 0) {
                BitmapFactory.decodeResource(appState.getResources(), rawId, options);
            } else {
                BitmapFactory.decodeResource(appState.getResources(), resourceId, options);
            }

        }

        int scale = 1;
        // Finds the smallest integer divisor that brings both sides within maxSizeOf. For
        // 3000x2000 and 1024, 2 gives 1500, while 3 gives 1000 and 666, so scale is 3. If the
        // bounds couldn't be read, the out fields hold -1 and scale stays 1.
        while (options.outHeight / scale > maxSizeOf || options.outWidth / scale > maxSizeOf) {
            scale++;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        ops.inSampleSize = scale;

        // The second pass reopens the same source as the bounds pass and now decodes pixels at the
        // chosen sample size. A file that fails to open falls back to the raw resource by name,
        // else to resourceId.
        if (f.exists()) {
            try {

                is = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // the file could not be opened, fall back to the raw resource
                if (rawId != 0) {
                    is = appState.getResources().openRawResource(rawId);
                } else {
                    is = appState.getResources().openRawResource(resourceId);
                }
            } catch (Exception e) {
                is = (rawId != 0) ? appState.getResources().openRawResource(rawId) : appState.getResources().openRawResource(resourceId);
            }
        } else if (rawId != 0) {
            is = appState.getResources().openRawResource(rawId);
        } else {
            is = appState.getResources().openRawResource(resourceId);
        }

        // decodeStream returns null when the data isn't an image it can decode, which triggers the
        // resourceId retry below.
        Bitmap bm = BitmapFactory.decodeStream(is, null, ops);

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // if the image could not be decoded, retrieve it from the resource id
        if (bm == null) {
            is = appState.getResources().openRawResource(resourceId);
            bm = BitmapFactory.decodeStream(is, null, ops);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bm;

    }

    /**
     * Decodes the stored file, or resourceId when the file does not exist, with no downsampling.
     * IOException comes from opening the stored file or closing a stream.
     */
    public static Bitmap createImageWithSize(String filename, int resourceId, int originalHeight, int originalWidth, Global appState) throws IOException {

        InputStream is = null;

        File f = new File(appState.getStoragePath(), filename);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        // These are output fields that the decoder sets, so they don't limit the decode; the
        // requested size takes effect only in the final scaling.
        ops.outHeight = originalHeight;
        ops.outWidth = originalWidth;

        is = (f.exists()) ? new FileInputStream(f) : appState.getResources().openRawResource(resourceId);

        Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
        is.close();

        if (bm == null) {
            is = appState.getResources().openRawResource(resourceId);
            bm = BitmapFactory.decodeStream(is, null, ops);
            is.close();
        }

        // Each side is the smaller of the requested and the decoded size, so the image is never
        // enlarged. Decoded 800x600 with 1000 wide and 400 high gives 800x400, which may change
        // the aspect ratio.
        return Bitmap.createScaledBitmap(bm, (originalWidth > bm.getWidth()) ? bm.getWidth() : originalWidth,
            (originalHeight > bm.getHeight()) ? bm.getHeight() : originalHeight, false);

    }


}
