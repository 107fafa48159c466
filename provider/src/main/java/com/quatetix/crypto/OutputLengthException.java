/*
 * DataLengthException subtype built from a message alone, so DataLengthException handlers also
 * catch it.
 */
package com.quatetix.crypto;

public class OutputLengthException
  extends DataLengthException
{
  public OutputLengthException(String msg)
  {
    super(msg);
  }
}
