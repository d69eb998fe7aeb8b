package radio.uniradio.com.invasora945;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and sets it on the view; a failed download leaves the
 * view as it was.
 */
public class LoadImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;

    public LoadImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is used; any further arguments are ignored.
            InputStream input = new URL(urls[0]).openStream();
            // decodeStream returns null for data that is not an image, and onPostExecute skips
            // that just like a failed download.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
