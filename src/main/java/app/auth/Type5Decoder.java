package app.auth;

/**
 * Expanded RSS fields encoded as AI 01 and 3202/3203 (weight in lb).
 */
final class Type5Decoder extends ExpandedFieldDecoder {
    Type5Decoder(BitField bitField) {
        super(bitField);
    }
}
