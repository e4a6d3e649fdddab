package submissions;

import androidx.fragment.app.Fragment;

import com.pridevio.gyroscopeinternational.R;

/**
 * The submissions screen's page of image uploads.
 */
public class ImageUploadsFragment extends Fragment {
    public ImageUploadsFragment() {
        super(R.layout.fragment_image_uploads);
    }
}
