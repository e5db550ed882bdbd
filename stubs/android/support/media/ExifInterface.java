// Stand-in for the support library's ExifInterface (published on Google's repository only, so left
// out of Picasso's dependencies): Picasso reads a local file's orientation with it. Android's own
// ExifInterface does the reading.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
