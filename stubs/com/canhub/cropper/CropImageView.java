// Stand-in for an image-cropping library: only the option values that CropImage's builder takes.
package com.canhub.cropper;

public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum RequestSizeOptions {
        RESIZE_EXACT
    }
}
