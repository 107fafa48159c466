/*
 * Declares what a naming style supplies for X.500 names: parsing a directory string into RDNs,
 * mapping attribute names and OIDs both ways, encoding values, and defining equality, hashing and
 * string output.
 */
package com.quatetix.asn1.x500;

import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1ObjectIdentifier;

public abstract interface X500NameStyle
{
  public abstract ASN1Encodable stringToValue(ASN1ObjectIdentifier oid, String value);
  
  public abstract ASN1ObjectIdentifier attrNameToOID(String attrName);
  
  public abstract RDN[] fromString(String dirName);
  
  public abstract boolean areEqual(X500Name name1, X500Name name2);
  
  public abstract int calculateHashCode(X500Name name);
  
  public abstract String toString(X500Name name);
  
  public abstract String oidToDisplayName(ASN1ObjectIdentifier oid);
  
  public abstract String[] oidToAttrNames(ASN1ObjectIdentifier oid);
}
