package app.auth;

/**
 * Expanded RSS fields encoded as AI 01 and 393x (price with currency).
 */
final class Type13Decoder extends ExpandedFieldDecoder {
    Type13Decoder(BitField bitField) {
        super(bitField);
    }
}
