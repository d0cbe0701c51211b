package app.auth;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.oned.rss.expanded.decoders.AbstractExpandedDecoder;

/**
 * Decodes the fields with zxing's expanded RSS decoder, which picks its encodation from the same
 * leading bits as FieldDecoder.createDecoder.
 */
abstract class ExpandedFieldDecoder extends FieldDecoder {
    ExpandedFieldDecoder(BitField bitField) {
        super(bitField);
    }

    @Override
    public final String decodeContent() throws MissingDataException, MalformedDataException {
        try {
            return AbstractExpandedDecoder.createDecoder(source.toBitArray()).parseInformation();
        } catch (NotFoundException e) {
            throw new MissingDataException(e);
        } catch (FormatException e) {
            throw new MalformedDataException(e);
        }
    }
}
