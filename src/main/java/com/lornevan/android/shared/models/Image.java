/*
 * Holds one image's URLs, file name, format and flags, and loads the image into views through
 * Glide. getFullImagePath builds a sized URL from baseUrl and filename, and falls back to url when
 * either is empty. The static loaders supply the size, usually the screen width and a height of
 * 198 scaled by AppConfig.rating. The loaders taking a scale type or a width reach one private
 * request builder, while the full-screen, Uri and black-and-white loaders set up their own Glide
 * requests. The cache helpers clear Glide's memory and its photo cache directory.
 */
package com.lornevan.android.shared.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.JsonObject;
import com.lornevan.android.model.UserProfile;
import com.lornevan.android.shared.utils.AppConfig;

import java.io.File;

/**
 * Image reference built from JSON, from a stored image (UserProfile) or as an empty placeholder. Sized URLs are
 * derived from baseUrl and filename.
 */
public class Image extends Model {
    private final String filename;
    /**
     * The only mutable address, and the fallback whenever baseUrl or filename is empty.
     */
    private String url;
    private final String secureUrl;
    private final String bucket;
    private final String secureBaseUrl;
    private final String baseUrl;
    private final String formatString;
    /**
     * Filled only by getImageFormat, so getFormat returns null until that method has run.
     */
    private ImageFormat format;
    private final boolean primary;
    private final boolean secondary;
    private final String publicID;
    private int imageID;
    /**
     * Set only by the UserProfile constructor; null for images built from JSON or as placeholders.
     */
    private Date createdAt;
    private Date updatedAt;

    public enum ImageFormat {
        PNG,
        JPG,
        GIF
    }

    /**
     * Lower-cases the format here so getImageFormat matches 'PNG' and 'png' alike.
     */
    public Image(JsonObject json) {
        filename = getString(json.get("filename"));
        bucket = getString(json.get("bucket"));
        url = getString(json.get("url"));
        secureUrl = getString(json.get("secureUrl"));
        secureBaseUrl = getString(json.get("secureBaseUrl"));
        baseUrl = getString(json.get("baseUrl"));
        formatString = getString(json.get("format")).toLowerCase();
        primary = getBoolean(json.get("primary"));
        secondary = getBoolean(json.get("secondary"));
        publicID = getString(json.get("publicId"));
        imageID = getInt(json.get("id"));
    }

    /**
     * Placeholder with empty strings, so getFullImagePath returns the empty url; imageID is -1.
     */
    public Image() {
        filename = "";
        bucket = "";
        url = "";
        secureUrl = "";
        secureBaseUrl = "";
        baseUrl = "";
        formatString = "";
        primary = false;
        secondary = false;
        publicID = "";
        imageID = -1;
    }

    /**
     * Also parses the creation and update times through the single-string Date constructor.
     */
    public Image(UserProfile imageData) {
        filename = imageData.getFilename();
        bucket = imageData.getBucket();
        url = imageData.getUrl();
        secureUrl = imageData.getSecureUrl();
        secureBaseUrl = imageData.getSecureBaseUrl();
        baseUrl = imageData.getBaseUrl();
        formatString = imageData.getFormat().toLowerCase();
        primary = imageData.isPrimary();
        secondary = imageData.isSecondary();
        publicID = imageData.getPublicId();
        imageID = imageData.getId();

        createdAt = new Date(imageData.getCreatedAt());
        updatedAt = new Date(imageData.getUpdatedAt());
    }

    /**
     * Sized images are requested at the full screen width, in pixels.
     */
    private static float imageWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int loadingResource) {
        loadIntoImageView(context, imageView, image, loadingResource, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Requests a URL sized to the screen width by 198 times AppConfig.rating, e.g. a 1080-pixel
     * screen with rating 2 asks for 1080x396.
     */
    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int loadingResource, ImageView.ScaleType scaleType) {
        String fullImagePath = image.getFullImagePath(imageWidth(), 198.0F * AppConfig.rating);
        loadIntoImageView(context, imageView, fullImagePath, loadingResource, scaleType);
    }

    /**
     * Prefetches into Glide's disk cache with the same path computation as the loader above, so a
     * later load of this image requests the same URL. The explicit pixel size matches the rounded
     * numbers in that URL.
     */
    public static void downloadImage(Context context, Image image) {
        String fullImagePath = image.getFullImagePath(imageWidth(), AppConfig.rating * 198.0F);
        int width = Math.round(imageWidth());
        int height = Math.round(AppConfig.rating * 198.0F);
        Glide.with(context).load(fullImagePath).downloadOnly(width, height);
    }

    /**
     * Square request: the fourth argument is a width, and both sides become width times rating,
     * e.g. 100 with rating 3 gives 300x300. Don't confuse it with the overload whose fourth
     * argument is the loading resource.
     */
    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int width, int loadingResource) {
        loadIntoImageView(context, imageView, image.getFullImagePath(width * AppConfig.rating, width * AppConfig.rating), loadingResource, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Leaves out the size segment, loading baseUrl + '/' + filename when both are set and url
     * otherwise, with no placeholder or fade.
     */
    public static void loadIntoImageViewFullScreen(Context context, ImageView imageView, Image image) {
        String path = !TextUtils.isEmpty(image.getBaseUrl()) && !TextUtils.isEmpty(image.getFilename())
                ? image.getBaseUrl() + "/" + image.getFilename() : image.getUrl();
        Glide.with(context)
                .load(path)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }

    private static void loadIntoImageView(Context context, ImageView imageView, String fullImagePath, int loadingResource, ImageView.ScaleType scaleType) {
        DrawableRequestBuilder<String> builder = Glide.with(context)
                .load(fullImagePath)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(loadingResource);

        // Only FIT_CENTER changes the fit; every other scale type, including FIT_XY, falls through
        // to centerCrop.
        switch (scaleType) {
            case CENTER_CROP:
                builder.centerCrop();
                break;
            case FIT_CENTER:
                builder.fitCenter();
                break;
            default:
                builder.centerCrop();
                break;
        }

        builder.into(imageView);
    }

    /**
     * Loads a Uri as a bitmap without animation.
     */
    public static void loadIntoImageView(Context context, ImageView imageView, Uri uri, int loadingResource) {
        Glide.with(context).load(uri).asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(loadingResource)
                .into(imageView);
    }

    public static void loadIntoImageViewTransformBlackWhite(Context context, ImageView imageView, Image image, int width, int loadingResource) {
        // Width is always the screen width; the width argument sets only the height, as width
        // times rating.
        String fullImagePath = image.getFullImagePath(imageWidth(), width * AppConfig.rating);
        Glide.with(context)
                .load(fullImagePath)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new BitmapTransformation[]{new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // Draws the bitmap onto itself through a zero-saturation colour matrix and
                        // returns that same bitmap, so nothing is taken from the pool.
                        Canvas c = new Canvas(toTransform);
                        Paint p = new Paint();
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(0);
                        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                        p.setColorFilter(f);
                        c.drawBitmap(toTransform, 0, 0, p);

                        return toTransform;
                    }

                    // Names this transformation for Glide's cache keys, which keeps grey results
                    // apart from colour loads of the same URL.
                    @Override
                    public String getId() {
                        return "com.lornevan.android.blackandwhite";
                    }
                }})
                .placeholder(loadingResource)
                .into(imageView);
    }

    public static void clearCache(Context context) {
        Glide.get(context).clearMemory();

        // Deletes only the entries directly inside the photo cache directory; File.delete does not
        // remove a directory that still holds files.
        File cacheDir = Glide.getPhotoCacheDir(context);

        if (cacheDir.isDirectory()) {
            for (File child : cacheDir.listFiles()) {
                child.delete();
            }
        }
    }

    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    public static void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    public ImageFormat getImageFormat() {
        // Anything but 'png' or 'gif', including '' and 'jpeg', maps to JPG, and the result is
        // also stored for getFormat.
        switch (formatString) {
            case "png":
                format = ImageFormat.PNG;
                break;
            case "gif":
                format = ImageFormat.GIF;
                break;
            default:
                format = ImageFormat.JPG;
                break;
        }

        return format;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public String getUrl() {
        return url;
    }

    public String getBucket() {
        return bucket;
    }

    public int getImageID() {
        return imageID;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getFilename() {
        return filename;
    }

    public String getPublicID() {
        return publicID;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public String getSecureUrl() {
        return secureUrl;
    }

    public String getFormatString() {
        return formatString;
    }

    public String getSecureBaseUrl() {
        return secureBaseUrl;
    }

    /**
     * Example: baseUrl 'b', filename 'f.jpg', width 1079.6 and height 396.0 give
     * 'b/1080x396/f.jpg'. Math.round rounds halves up.
     */
    public String getFullImagePath(float width, float height) {
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(filename)) {
            return baseUrl + "/" + Math.round(width) + "x" + Math.round(height) + "/" + filename;
        }
        return url;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    /**
     * Changes only the fallback address used when baseUrl or filename is empty.
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
