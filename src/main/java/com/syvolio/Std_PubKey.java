/*
 * Holds a key's bit count with preallocated 256-byte n and 4-byte e.
 */
package com.syvolio;

public class Std_PubKey {
	public int bits = 0;
	public byte[] n = new byte[256];
	public byte[] e = new byte[4];
}
