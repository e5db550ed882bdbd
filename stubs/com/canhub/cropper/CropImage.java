// Stand-in for an image-cropping library: start() lets the user pick an image with the system's
// ACTION_GET_CONTENT; getActivityResult() then crops the picked image to the aspect ratio (centred),
// scales it to the requested size, and writes it as a PNG file in the cache dir.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the cropper's flow in two steps: start() keeps its builder in the static started
 * field and opens the system image picker, and getActivityResult() later uses that builder's
 * options to decode the picked image, centre-crop it to the aspect ratio, scale it for
 * RESIZE_EXACT and save it as a PNG in the cache dir. Unlike the real library, the user never sees
 * a crop window to adjust, and a later start() replaces the options kept from an earlier one.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** The options of the last start(), kept for the result. */
    private static volatile ActivityBuilder started;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Crops the image picked in data; on any failure the result holds the error instead. */
    public static ActivityResult getActivityResult(Intent data) {
        try {
            return new ActivityResult(crop(started, data), null);
        } catch (Exception e) {
            return new ActivityResult(null, e);
        }
    }

    private static Uri crop(ActivityBuilder options, Intent data) throws IOException {
        if (options == null) {
            throw new IllegalStateException("No image pick was started");
        }
        if (data == null || data.getData() == null) {
            throw new IOException("No image was picked");
        }
        Context context = options.context;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read the image " + data.getData());
        }
        if (options.aspectX > 0 && options.aspectY > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if ((long) width * options.aspectY > (long) height * options.aspectX) {
                cropWidth = (int) Math.max(1, (long) height * options.aspectX / options.aspectY);
            } else {
                cropHeight = (int) Math.max(1, (long) width * options.aspectY / options.aspectX);
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2,
                    (height - cropHeight) / 2, cropWidth, cropHeight);
        }
        if (options.sizeOptions == CropImageView.RequestSizeOptions.RESIZE_EXACT
                && options.requestedWidth > 0 && options.requestedHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, options.requestedWidth,
                    options.requestedHeight, true);
        }
        File file = File.createTempFile("cropped", ".png", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    public static final class ActivityBuilder {
        private int aspectX;
        private int aspectY;
        private int requestedWidth;
        private int requestedHeight;
        private CropImageView.RequestSizeOptions sizeOptions;
        private Context context;

        private ActivityBuilder() {
        }

        /** No crop window is drawn here, so guidelines change nothing. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height,
                CropImageView.RequestSizeOptions options) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            this.sizeOptions = options;
            return this;
        }

        /** Lets the user pick an image; the answer comes to activity.onActivityResult. */
        public void start(Activity activity) {
            context = activity.getApplicationContext();
            started = this;
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uriContent;
        private final Exception error;

        ActivityResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public String toString() {
            return "ActivityResult(uriContent=" + uriContent + ", error=" + error + ")";
        }
    }
}
