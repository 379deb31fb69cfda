/*
 * Pairs a document field code with its text; IdDocumentFlow copies each pair into an
 * IdDocumentText for submission.
 */
package app.valvono;

class AdditionalField {
    String idDocumentCode;
    String idDocumentText;

    public AdditionalField(String idDocumentCode, String idDocumentText) {
        this.idDocumentCode = idDocumentCode;
        this.idDocumentText = idDocumentText;
    }
}
