package app.auth;

/**
 * Expanded RSS fields encoded as AI 01 followed by further AIs.
 */
final class CompositeFlagDecoder extends ExpandedFieldDecoder {
    CompositeFlagDecoder(BitField bitField) {
        super(bitField);
    }
}
