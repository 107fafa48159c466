package com.quatetix.jcajce.provider.config;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.jcajce.provider.util.AsymmetricKeyInfoConverter;

import java.util.Map;

/**
 * Implemented by the provider for its Mappings classes to add algorithms, converters and
 * parameters. The addAlgorithmHsm methods register an entry under its own name and again with
 * ".HSM" appended.
 */
public interface ConfigurableProvider
{
    void setParameter(String parameterName, Object parameter);

    void addAlgorithm(String key, String value);

    void addAlgorithm(String type, ASN1ObjectIdentifier oid, String className);

    void addAlgorithmHsm(String key, String value);

    void addAlgorithmHsm(String type, ASN1ObjectIdentifier oid, String className);

    boolean hasAlgorithm(String type, String name);

    void addKeyInfoConverter(ASN1ObjectIdentifier oid, AsymmetricKeyInfoConverter keyInfoConverter);

    AsymmetricKeyInfoConverter getKeyInfoConverter(ASN1ObjectIdentifier oid);

    void addAttributes(String key, Map<String, String> attributeMap);
}
