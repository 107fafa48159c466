/*
 * Holds the settings for generating or addressing a device-held key: a key index passed to the
 * parent spec with a key type of 0, plus a pin.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import com.quatetix.jcajce.provider.asymmetric.ec.ECHsmAlgorithmParameterSpec;

public class BCECGenParameterSpec extends ECHsmAlgorithmParameterSpec {
	 private String pin;

	public BCECGenParameterSpec(int index, String pin){
		super(index, 0);
		// A null pin or one longer than 16 characters is rejected before it is stored.
		if (pin == null || pin.length() > 16)
			throw new IllegalArgumentException("The length of pin should be 1 - 16");
		this.pin = pin;
	}


	public String getPin() {
		return pin;
	}
	
	


}
