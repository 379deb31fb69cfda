package app.gif;

import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif, loaded through
 * ReLinker, neither of which a JVM has), as a Robolectric shadow of its GifInfoHandle
 * (@Config(shadows = ShadowGifInfoHandle.class)): GIF bytes are decoded here with the JDK's GIF
 * reader, each frame laid on the logical screen at its place, and rendered one after the other
 * into the drawable's bitmap with its own delay. Its other native calls keep Robolectric's defaults.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {
    static class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int next;
    }

    private static final Map<Long, Gif> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    /** The native library is not loaded: this class answers in its place. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
        IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        Gif gif = new Gif();
        gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        BufferedImage canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < reader.getNumImages(true); i++) {
            IIOMetadataNode frame = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = child(frame, "ImageDescriptor");
            IIOMetadataNode control = child(frame, "GraphicControlExtension");
            Graphics2D g = canvas.createGraphics();
            g.drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")), Integer.parseInt(place.getAttribute("imageTopPosition")), null);
            g.dispose();
            gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
            gif.delays.add(control == null ? 100 : Math.max(20, 10 * Integer.parseInt(control.getAttribute("delayTime"))));
        }
        long handle = HANDLES.incrementAndGet();
        OPEN.put(handle, gif);
        return handle;
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++) {
            if (node.item(i).getNodeName().equals(name)) return (IIOMetadataNode) node.item(i);
        }
        return null;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return OPEN.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return OPEN.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return OPEN.get(handle).frames.size();
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return OPEN.get(handle).delays.get(index);
    }

    /** Draws the next frame into the bitmap; answers how long it shows. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = OPEN.get(handle);
        int index = gif.next;
        gif.next = (index + 1) % gif.frames.size();
        bitmap.setPixels(gif.frames.get(index), 0, gif.width, 0, 0, gif.width, gif.height);
        return gif.delays.get(index);
    }

    @Implementation
    protected static boolean reset(long handle) {
        OPEN.get(handle).next = 0;
        return true;
    }

    @Implementation
    protected static void free(long handle) {
        OPEN.remove(handle);
    }
}
