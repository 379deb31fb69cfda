/*
 * Checks the Android ImageDecoder on face images. One test labels JPEG bytes image/jp2 and expects
 * the decoder registered with Image to still return a bitmap of the right size. The other encodes
 * a small red PPM to lossless JPEG 2000 with the JJ2000 encoder and decodes it back, checking the
 * width and one pixel.
 */
package passport;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;
import nl.galtatia.mrtd.model.Image;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jpegFaceLabelledJpeg2000FallsBackToJpeg() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(12, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Registers the decoder so that getImage can turn the stored bytes into a Bitmap through
        // it.
        Image.addDecoder(new ImageDecoder());
        // The MIME type says JPEG 2000 but the bytes are JPEG, so a 12×16 bitmap shows the decoder
        // read the real format.
        Image face = new Image(12, 16, "image/jp2", new ByteArrayInputStream(jpeg.toByteArray()));
        Bitmap bitmap = ((ImageDecoder.DecodedImage) face.getImage(Bitmap.class)).getBitmap();
        assertEquals(12, bitmap.getWidth());
        assertEquals(16, bitmap.getHeight());
    }

    @Test
    public void decodesJpeg2000Face() throws Exception {
        File ppm = folder.newFile("face.ppm");
        File jp2 = new File(folder.getRoot(), "face.jp2");
        try (FileOutputStream out = new FileOutputStream(ppm)) {
            // PPM header: binary RGB, 6 wide, 4 high, maximum value 255, followed by 6 × 4 × 3 =
            // 72 data bytes.
            out.write("P6\n6 4\n255\n".getBytes("US-ASCII"));
            byte[] red = new byte[6 * 4 * 3];
            // Only the red byte of each pixel is set, to 200, so green and blue stay 0.
            for (int i = 0; i < red.length; i += 3) {
                red[i] = (byte) 200;
            }
            out.write(red);
        }
        ParameterList defaults = new ParameterList();
        // Each entry holds the option name at index 0 and its default at index 3. Options with a
        // default seed the list the real parameters fall back to.
        for (String[] parameter : Encoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);
        parameters.put("i", ppm.getPath());
        parameters.put("o", jp2.getPath());
        // file_format on wraps the codestream in a JP2 file; lossless keeps pixel values exact, so
        // the pixel can be compared exactly.
        parameters.put("file_format", "on");
        parameters.put("lossless", "on");
        new Encoder(parameters).run();
        try (InputStream in = new BufferedInputStream(new FileInputStream(jp2))) {
            Bitmap bitmap = new ImageDecoder().decodeImage(in, "image/jp2");
            assertEquals(6, bitmap.getWidth());
            // 0xFFC80000 is opaque ARGB with red 0xC8 (200) and green and blue 0, matching the PPM
            // data.
            assertEquals(0xFFC80000, bitmap.getPixel(2, 3));
        }
    }
}
