/*
 * Joins StreamCipher and SkippingCipher into one type with no members of its own.
 */
package com.quatetix.crypto;

public abstract interface SkippingStreamCipher
  extends StreamCipher, SkippingCipher
{}
