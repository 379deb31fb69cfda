/*
 * Reads a card file into a byte array and keeps it in the session listener's map under the file
 * id, so a later read returns the stored buffer when its length equals the file's length. The
 * streaming variant instead resumes from a shorter stored prefix and reads the rest in slices. It
 * reports running counts after each slice and can stop early when the reader state is finished.
 * Whatever it has read is written back to the map, even when it stops early or throws.
 */
package passport.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sf.scuba.smartcards.CardFileInputStream;

abstract class ChunkReader {

    @SuppressWarnings("SameParameterValue")
    static byte[] readChunk(PassportSession ctx, int fileID, CardFileInputStream inputStream) throws IOException {
        // A stored buffer counts as complete only if its length equals the file length; any other
        // stored buffer is read again in full.
        byte[] buffer = (byte[]) ctx.listener.values.get(fileID);

        if (buffer != null && buffer.length == inputStream.getLength()) {
            return buffer;
        }
        buffer = DocumentFileReader.readAll(inputStream, ctx.readerState);
        ctx.listener.values.put(fileID, buffer);
        return buffer;
    }

    @SuppressWarnings("SameParameterValue")
    static byte[] readChunkStreaming(final PassportSession ctx, int fileID, CardFileInputStream inputStream,
                                     int sliceSize, int expectedLength, int progress, int pageSize) throws IOException {
        byte[] buffer = (byte[]) ctx.listener.values.get(fileID);

        if (buffer != null && buffer.length == inputStream.getLength()) {
            return buffer;
        }
        // expectedLength only sizes the initial capacity; the output grows past it if the file is
        // longer.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(expectedLength)) {
            try {
                int count = 0;
                // A shorter stored buffer is treated as a prefix: skip moves past it and only the
                // n bytes actually skipped are copied, so the output stays aligned with the stream
                // position.
                if (buffer != null && buffer.length < inputStream.getLength()) {
                    int n = (int) inputStream.skip(buffer.length);
                    baos.write(buffer, 0, n);
                    progress += n;
                    count += n;
                }

                final byte[] tmpBuffer = new byte[sliceSize];
                int bytesRead;
                while ((bytesRead = inputStream.read(tmpBuffer)) != -1) {
                    baos.write(tmpBuffer, 0, bytesRead);
                    progress += bytesRead;
                    count += bytesRead;
                    ctx.configuration.onCounts(fileID, count, expectedLength, progress, pageSize);
                    // Returns the partial data read so far, which the finally block also stores.
                    if (ctx.readerState.isFinished()) {
                        return baos.toByteArray();
                    }
                }
                return baos.toByteArray();
            } finally {
                // Keep what has been read so far, so a later read can continue from it
                ctx.listener.values.put(fileID, baos.toByteArray());
            }
        }
    }
}
