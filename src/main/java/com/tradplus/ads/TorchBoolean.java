package com.tradplus.ads;

/**
 * Boolean value of a Torch parameter.
 *
 *
 */
public class TorchBoolean extends Placeholder {
	/**
	 * Public and mutable. toString prints it as "TorchBoolean{ true }".
	 */
	public boolean value;

	@Override
	public String toString() {
		return "TorchBoolean{" +
				" " + value +
				" }"; 
	}
}
