/*
 * Checked exception, declared by the name-constraint checks, that carries only a message.
 */
package com.quatetix.asn1.x509;

public class NameConstraintValidatorException
  extends Exception
{
  public NameConstraintValidatorException(String msg)
  {
    super(msg);
  }
}
