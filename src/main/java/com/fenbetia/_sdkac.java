/*
 * Subclass of _sdkzb that ignores its input: _sdka hands back this same instance and _sdkb yields
 * null.
 */
package com.fenbetia;

final class _sdkac extends _sdkzb{
	private static final String z;
	static {
		// XOR-decode the string with a repeating five-value key
		char[] chars = "".toCharArray();
		for(int i = 0, len = chars.length; i < len; chars[i] = (char) ((int) chars[i] ^ (i % 5 == 0 ? 0x36 : i % 5 == 1 ? 0x7b : i % 5 == 2 ? 0x40 : i % 5 == 3 ? 0x5c : 0x52)), i++);
		z = new String(chars).intern();
	}
	_sdkac() throws _sdkm {}
	/**
	 * The input is never read, so every call returns the same object.
	 */
	@Override
	protected _sdkzb _sdka(_sdkt input) throws _sdkm { return this; }
	@Override
	public String _sdkb() { return null; }
}
