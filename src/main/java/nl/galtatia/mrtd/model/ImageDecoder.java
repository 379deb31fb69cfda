/*
 * Turns an Image into a Completable for the class getReturnType names.
 */
package nl.galtatia.mrtd.model;

import nl.galtatia.mrtd.util.Completable;

public interface ImageDecoder<T> {

    Completable decodeImage(Image image);

    Class<T> getReturnType();

}
