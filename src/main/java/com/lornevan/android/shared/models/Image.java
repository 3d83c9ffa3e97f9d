package com.lornevan.android.shared.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d.b.a.c;
import com.bumptech.glide.d.b.b_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g_2;
import com.google.a.o;
import com.lornevan.android.api.model.ImageData;
import com.lornevan.android.shared.utils.AppConfig;

import java.io.File;
import java.io.InputStream;

/**
 * Image reference built from JSON, from ImageData or as an empty placeholder. Sized URLs are
 * derived from baseUrl and filename.
 */
public class Image extends Model {
    private final String filename;
    private String url;
    private final String secureUrl;
    private final String bucket;
    private final String secureBaseUrl;
    private final String baseUrl;
    private final String formatString;
    private ImageFormat format;
    private final boolean primary;
    private final boolean secondary;
    private final String publicID;
    private int imageID;
    private Date createdAt;
    private Date updatedAt;

    public enum ImageFormat {
        PNG,
        JPG,
        GIF
    }

    public Image(o json) {
        filename = getString(json.b("filename"));
        bucket = getString(json.b("bucket"));
        url = getString(json.b("url"));
        secureUrl = getString(json.b("secureUrl"));
        secureBaseUrl = getString(json.b("secureBaseUrl"));
        baseUrl = getString(json.b("baseUrl"));
        // Lower-cased here so getImageFormat can match "png" and "gif" exactly.
        formatString = getString(json.b("format")).toLowerCase();
        primary = getBoolean(json.b("primary"));
        secondary = getBoolean(json.b("secondary"));
        publicID = getString(json.b("publicId"));
        imageID = getInt(json.b("id"));
    }

    /**
     * All strings are empty, so getFullImagePath returns the empty url.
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

    public Image(ImageData imageData) {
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

    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int loadingResource) {
        loadIntoImageView(context, imageView, image, loadingResource, ImageView.ScaleType.CENTER_CROP);
    }

    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int loadingResource, ImageView.ScaleType scaleType) {
        // The height is 198 scaled by screen density, for example 198 × 2.0 gives a "...x396" path
        // segment.
        String fullImagePath = image.getFullImagePath(AppConfig.IMAGE_WIDTH, 198.0F * AppConfig.SCREEN_DENSITY);
        loadIntoImageView(context, imageView, fullImagePath, loadingResource, scaleType);
    }

    public static void downloadImage(Context context, Image image) {
        String fullImagePath = image.getFullImagePath(AppConfig.IMAGE_WIDTH, AppConfig.SCREEN_DENSITY * 198.0F);
        d_2 request = g_2.c(context).a(fullImagePath);
        // The width and height are rounded the same way as in getFullImagePath, so the requested
        // size matches the size in the URL.
        int width = Math.round(AppConfig.IMAGE_WIDTH);
        int height = Math.round(AppConfig.SCREEN_DENSITY * 198.0F);
        ((f_2) new f_2<>(File.class, request, request.a, InputStream.class, File.class, request.c)).a().b(width, height);
    }

    public static void loadIntoImageView(Context context, ImageView imageView, Image image, int width, int loadingResource) {
        // Requests a square, with the width scaled by density. For example, 48 × 3.0 gives a
        // "144x144" segment.
        loadIntoImageView(context, imageView, image.getFullImagePath(width * AppConfig.SCREEN_DENSITY, width * AppConfig.SCREEN_DENSITY), loadingResource, ImageView.ScaleType.CENTER_CROP);
    }

    public static void loadIntoImageViewFullScreen(Context context, ImageView imageView, Image image) {
        // Requests the unsized original, with no width-by-height segment in the path.
        String path = image.getBaseUrl() + "/" + image.getFilename();
        g_2.c(context)
                .a(path)
                .f()
                .a(b_2.ALL)
                .a()
                .a(imageView);
    }

    private static void loadIntoImageView(Context context, ImageView imageView, String fullImagePath, int loadingResource, ImageView.ScaleType scaleType) {
        c_2 builder = g_2.c(context)
                .a(fullImagePath)
                .i()
                .a(b_2.ALL)
                .a(loadingResource);

        // Only FIT_CENTER takes a different call; every other scale type gets the same call as
        // CENTER_CROP.
        switch (scaleType) {
            case CENTER_CROP:
                builder.f();
                break;
            case FIT_CENTER:
                builder.g();
                break;
            default:
                builder.f();
                break;
        }

        builder.a(imageView);
    }

    public static void loadIntoImageView(Context context, ImageView imageView, Uri uri, int loadingResource) {
        d_2 request = (d_2) g_2.c(context).a(Uri.class).b(uri);
        ((com.bumptech.glide.b_2) new com.bumptech.glide.b_2<>(request, request.a, request.b, request.c))
                .a()
                .a(b_2.ALL)
                .a(loadingResource)
                .a(imageView);
    }

    public static void loadIntoImageViewTransformBlackWhite(Context context, ImageView imageView, Image image, int width, int loadingResource) {
        String fullImagePath = image.getFullImagePath(AppConfig.IMAGE_WIDTH, width * AppConfig.SCREEN_DENSITY);
        g_2.c(context)
                .a(fullImagePath)
                .f()
                .h()
                .a(b_2.ALL)
                .a(new com.bumptech.glide.d.d.a.d[]{new com.bumptech.glide.d.d.a.d(context) {
                    @Override
                    protected Bitmap transform(c pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // Draws the bitmap onto itself through a zero-saturation filter, so the
                        // input bitmap is made greyscale in place and then returned.
                        Canvas c = new Canvas(toTransform);
                        Paint p = new Paint();
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(0);
                        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                        p.setColorFilter(f);
                        c.drawBitmap(toTransform, 0, 0, p);

                        return toTransform;
                    }

                    @Override
                    public String getId() {
                        // This constant must stay distinct from the ids of other transformations.
                        return "com.lornevan.android.blackandwhite";
                    }
                }})
                .a(loadingResource)
                .a(imageView);
    }

    public static void clearCache(Context context) {
        g_2.b(context).a();

        File cacheDir = g_2.a(context);

        // Deletes only the directory's direct children; File.delete fails on a subdirectory that
        // still has contents.
        if (cacheDir.isDirectory()) {
            for (File child : cacheDir.listFiles()) {
                child.delete();
            }
        }
    }

    public static void clearMemory(Context context) {
        g_2.b(context).a();
    }

    public static void trimMemory(Context context, int level) {
        g_2.b(context).a(level);
    }

    public ImageFormat getImageFormat() {
        // Anything other than "png" or "gif", including an empty string, maps to JPG.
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

    /**
     * This field is assigned only by getImageFormat, so it stays null until that method has run.
     */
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

    public String getFullImagePath(float width, float height) {
        // Builds baseUrl/WIDTHxHEIGHT/filename with rounded sizes, for example
        // ".../360x396/photo.jpg". If either part is empty, it falls back to url.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(filename)) {
            return baseUrl + "/" + Math.round(width) + "x" + Math.round(height) + "/" + filename;
        }
        return url;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
