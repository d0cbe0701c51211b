package app.auth;

/**
 * Expanded RSS fields encoded as AI 01, a weight AI (first digits 310 or 320) and a date AI
 * (11, 13, 15 or 17).
 */
final class PrefixedDecoder extends ExpandedFieldDecoder {
    final String weightPrefix;
    final String dateCode;

    PrefixedDecoder(BitField bitField, String weightPrefix, String dateCode) {
        super(bitField);
        this.weightPrefix = weightPrefix;
        this.dateCode = dateCode;
    }
}
