/*
 * Fetches a stored object by its path in the default bucket and decodes the bytes into a bitmap.
 * Once the download succeeds, it sets that bitmap on the given view.
 */
package shady.samir.jesusfamily.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

/** Loads pictures kept in Firebase Storage into image views. */
public class Image {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes. A larger object fails the download, and the view stays
     * as it was.
     */
    private static final long MAX_BYTES = 10 * 1024 * 1024;
    private final Context context;

    public Image(Context context) {
        this.context = context;
    }

    /** A missing or unreadable picture leaves the view as it was. */
    public void getimage(ImageView imageView, String path) {
        if (path == null) return;
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_BYTES)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // decodeByteArray returns null for bytes that are not an image, hence the
                        // check below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null)
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
    }
}
