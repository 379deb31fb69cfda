/*
 * Two kinds of metadata request: document information or device information.
 */
package nl.galtatia.logging;

public enum MetadataOperation {
  METADATA_GET_DOCUMENT_INFO,
  METADATA_GET_DEVICE_INFO
}
