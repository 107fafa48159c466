/*
 * Gives a streamed tagged ASN.1 value's tag number and a parser for its contents.
 */
package com.quatetix.asn1;

import java.io.IOException;

public interface ASN1TaggedObjectParser
    extends ASN1Encodable, InMemoryRepresentable
{
    int getTagNo();

    ASN1Encodable getObjectParser(int tag, boolean isExplicit) throws IOException;
}
