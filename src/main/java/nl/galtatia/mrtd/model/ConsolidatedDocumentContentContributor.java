/*
 * Copies the fields read from the chip, taken from a session's document content, into a
 * ConsolidatedIdentityData. Each value goes in at confidence 1 and is tagged with the NFC source
 * named documentContent. The fields common to all content go first; ICAO content then adds
 * document code, gender and nationality, and driving licence content adds place of birth. If the
 * session has no document content, nothing is contributed.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Contributes what the chip holds (the session's document content) to the consolidated identity.
 */
public final class ConsolidatedDocumentContentContributor {

    private static final ConsolidatedValue.Source CHIP =
            new ConsolidatedValue.Source(ConsolidatedValue.SourceType.NFC, "documentContent");

    private ConsolidatedDocumentContentContributor() {
    }

    /**
     * A null field becomes a null contribution, which the data's best rule ignores. So a field
     * missing on the chip never clears a value that came from another source.
     */
    private static <T extends Serializable> ConsolidatedValue<T> fromChip(T value) {
        // The confidence of 1 sits at the top of the 0-to-1 range, and a tie lets the later
        // contribution win. So this value replaces any earlier one for the field, and a later
        // contribution at 1 would replace it in turn.
        return value == null ? null : new ConsolidatedValue<>(value, 1f, CHIP);
    }

    public static void contributeTo(ConsolidatedIdentityData data, ReadIDSession session) {
        DocumentContent content = session.getDocumentContent();
        if (content == null) {
            return;
        }
        data.contributeToDocumentNumber(fromChip(content.getDocumentNumber()));
        data.contributeToDateOfExpiry(fromChip(content.getDateOfExpiry()));
        data.contributeToIssuingCountry(fromChip(content.getIssuingCountry()));
        data.contributeToPrimaryIdentifier(fromChip(content.getPrimaryIdentifier()));
        data.contributeToSecondaryIdentifier(fromChip(content.getSecondaryIdentifier()));
        data.contributeToNameOfHolder(fromChip(content.getNameOfHolder()));
        data.contributeToPersonalNumber(fromChip(content.getPersonalNumber()));
        data.contributeToDateOfBirth(fromChip(content.getDateOfBirth()));
        // The two branches exclude each other. Content of any other subclass contributes only the
        // common fields.
        if (content instanceof ICAODocumentContent) {
            ICAODocumentContent icao = (ICAODocumentContent) content;
            data.contributeToDocumentCode(fromChip(icao.getDocumentCode()));
            data.contributeToGender(fromChip(icao.getGender()));
            data.contributeToNationality(fromChip(icao.getNationality()));
        } else if (content instanceof EDLDocumentContent) {
            data.contributeToPlaceOfBirth(fromChip(((EDLDocumentContent) content).getPlaceOfBirth()));
        }
    }
}
