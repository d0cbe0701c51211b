package app.auth;

/**
 * Expanded RSS fields encoded as AI 01 and 3103 (weight in kg).
 */
final class Type4Decoder extends ExpandedFieldDecoder {
    Type4Decoder(BitField bitField) {
        super(bitField);
    }
}
