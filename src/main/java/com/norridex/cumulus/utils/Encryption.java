/*
 * Static wrappers that pass an int key with text or bytes to native methods and return their
 * results.
 */
package com.norridex.cumulus.utils;

public class Encryption
{
	public static byte[] encrypt(int key, String s)
	{
		return encrypt1(key, s);
	}
	
	private native static byte[] encrypt1(int key, String s);
	public static String decrypt(int key, byte[] data)
	{
		return decrypt1(key, data);
	}
	
	private native static String decrypt1(int key, byte[] data);
}
