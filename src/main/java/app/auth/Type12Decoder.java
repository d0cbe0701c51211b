package app.auth;

/**
 * Expanded RSS fields encoded as AI 01 and 392x (price).
 */
final class Type12Decoder extends ExpandedFieldDecoder {
    Type12Decoder(BitField bitField) {
        super(bitField);
    }
}
