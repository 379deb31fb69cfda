package playservices;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's barcode detector behind Google Vision's BarcodeDetector (a module that Play services
 * loads on a device, not on this machine), as a Robolectric shadow (@Config(shadows = {ShadowBarcodeDetector.class,
 * ShadowBarcodeDetector.ShadowBuilder.class})): it decodes the frame it is handed (its grey-scale image) with ZXing,
 * in the formats the detector was built for (QR code, Data Matrix), and reports the code it found, or none.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {
    private final List<BarcodeFormat> formats = new ArrayList<>();

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        byte[] grey = new byte[width * height];
        frame.getGrayscaleImageData().duplicate().get(grey);
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false))),
                    Map.of(DecodeHintType.POSSIBLE_FORMATS, formats));
            Barcode barcode = new Barcode();
            barcode.format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.DATA_MATRIX;
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            found.append(0, barcode);
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return found;
    }

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    /** Hands the formats asked for to the detector it builds. */
    @Implements(BarcodeDetector.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private BarcodeDetector.Builder builder;
        private int formats;

        @Implementation
        protected BarcodeDetector.Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return builder;
        }

        @Implementation
        protected BarcodeDetector build() {
            BarcodeDetector detector = reflector(BuilderReflector.class, builder).build();
            ShadowBarcodeDetector shadow = Shadow.extract(detector);
            if ((formats & Barcode.QR_CODE) != 0) shadow.formats.add(BarcodeFormat.QR_CODE);
            if ((formats & Barcode.DATA_MATRIX) != 0) shadow.formats.add(BarcodeFormat.DATA_MATRIX);
            return detector;
        }
    }

    @ForType(BarcodeDetector.Builder.class)
    interface BuilderReflector {
        @Direct
        BarcodeDetector build();
    }
}
