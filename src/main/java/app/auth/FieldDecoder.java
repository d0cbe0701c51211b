/*
 * Picks the decoder subclass that fits a BitField and defines decodeContent as the one call every
 * decoder answers, either with a String or with one of two checked exceptions. Each decoder keeps
 * the field it was made from along with a BitFieldReader built over that same field. createDecoder
 * checks flag bits in the first element of bits, then tries values read by
 * BitFieldReader.readValue with ever larger second arguments until one matches a known code.
 */
package app.auth;

public abstract class FieldDecoder {
    final BitField source;
    final BitFieldReader reader;

    FieldDecoder(BitField bitField) {
        this.source = bitField;
        this.reader = new BitFieldReader(bitField);
    }

    public abstract String decodeContent() throws MissingDataException, MalformedDataException;

    /**
     * Mask 2 is tested before mask 4, so when both are set CompositeFlagDecoder wins, and when
     * neither is set GeneralDecoder is used. Otherwise the codes are tried in order: readValue(…,
     * 1, 4) for 4 or 5, then (…, 1, 5) for 12 or 13, then (…, 1, 7) for 56 to 63. In the last
     * group, even codes use "310" and odd codes "320", while each pair shares the second string:
     * 56/57 "11", 58/59 "13", 60/61 "15", 62/63 "17". Example: 58 yields PrefixedDecoder(bitField,
     * "310", "13"). Any other value throws IllegalStateException.
     */
    public static FieldDecoder createDecoder(BitField bitField) {
        if ((bitField.bits[0] & 2) != 0) {
            return new CompositeFlagDecoder(bitField);
        }
        if ((bitField.bits[0] & 4) != 0) {
            switch (BitFieldReader.readValue(bitField, 1, 4)) {
                case 4:
                    return new Type4Decoder(bitField);
                case 5:
                    return new Type5Decoder(bitField);
                default:
                    switch (BitFieldReader.readValue(bitField, 1, 5)) {
                        case 12:
                            return new Type12Decoder(bitField);
                        case 13:
                            return new Type13Decoder(bitField);
                        default:
                            switch (BitFieldReader.readValue(bitField, 1, 7)) {
                                case 56:
                                    return new PrefixedDecoder(bitField, "310", "11");
                                case 57:
                                    return new PrefixedDecoder(bitField, "320", "11");
                                case 58:
                                    return new PrefixedDecoder(bitField, "310", "13");
                                case 59:
                                    return new PrefixedDecoder(bitField, "320", "13");
                                case 60:
                                    return new PrefixedDecoder(bitField, "310", "15");
                                case 61:
                                    return new PrefixedDecoder(bitField, "320", "15");
                                case 62:
                                    return new PrefixedDecoder(bitField, "310", "17");
                                case 63:
                                    return new PrefixedDecoder(bitField, "320", "17");
                                default:
                                    throw new IllegalStateException("unknown decoder: ".concat(String.valueOf(bitField)));
                            }
                    }
            }
        } else {
            return new GeneralDecoder(bitField);
        }
    }
}
