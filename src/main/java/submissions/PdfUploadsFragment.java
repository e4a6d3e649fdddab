package submissions;

import androidx.fragment.app.Fragment;

import com.pridevio.gyroscopeinternational.R;

/**
 * The submissions screen's page of PDF uploads.
 */
public class PdfUploadsFragment extends Fragment {
    public PdfUploadsFragment() {
        super(R.layout.fragment_pdf_uploads);
    }
}
