// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which is not
// served by any registry here. Only the enums the app passes to CropImage's builder.
package com.theartofdev.edmodo.cropper;

/**
 * The library's Guidelines also has OFF and ON_TOUCH, and its CropShape also has OVAL.
 */
public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        RECTANGLE
    }
}
