/*
 * Declares a name-constraint checker: callers narrow the permitted set and add excluded subtrees,
 * then check each GeneralName, with violations signalled by NameConstraintValidatorException.
 */
package com.quatetix.asn1.x509;

public abstract interface NameConstraintValidator
{
  public abstract void checkPermitted(GeneralName name)
    throws NameConstraintValidatorException;
  
  public abstract void checkExcluded(GeneralName name)
    throws NameConstraintValidatorException;
  
  public abstract void intersectPermittedSubtree(GeneralSubtree permitted);
  
  public abstract void intersectPermittedSubtree(GeneralSubtree[] permitted);
  
  public abstract void intersectEmptyPermittedSubtree(int nameType);
  
  public abstract void addExcludedSubtree(GeneralSubtree subtree);
}
