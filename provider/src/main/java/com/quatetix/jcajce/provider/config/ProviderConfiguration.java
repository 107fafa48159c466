/*
 * Read-only view of provider-wide settings: implicit EC parameters, default DH and DSA parameters
 * by key size, accepted named curves and extra EC parameters.
 */
package com.quatetix.jcajce.provider.config;

import com.quatetix.jce.spec.ECParameterSpec;

import java.security.spec.DSAParameterSpec;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.DHParameterSpec;

public interface ProviderConfiguration
{
	public ECParameterSpec getEcImplicitlyCa();

	public DHParameterSpec getDHDefaultParameters(int keySize);

	public DSAParameterSpec getDSADefaultParameters(int keySize);

	public Set getAcceptableNamedCurves();

	public Map getAdditionalECParameters();
}
