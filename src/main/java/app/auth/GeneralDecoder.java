package app.auth;

/**
 * Expanded RSS fields encoded as any AIs, no leading AI 01.
 */
final class GeneralDecoder extends ExpandedFieldDecoder {
    GeneralDecoder(BitField bitField) {
        super(bitField);
    }
}
