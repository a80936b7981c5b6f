/*
 * Exposes a native library's device and crypto calls to Java as int-returning methods, plus
 * integer constants to pass as arguments. The static block loads the library when the class is
 * first initialized, before any native method can run. The methods take a deviceId from the
 * caller, and many take a trailing `last` flag. `OpenDevForAndroid`, `OpenDev` and `CloseDev`
 * bracket the other calls by name, but nothing on the Java side enforces any call order.
 * Single-element int[] parameters give the native side a slot it can write back into, since Java
 * passes ints by value.
 */
package com.syvolio;

public class Androidsdjni {
	static {  
		// Runs once per class load; if the library cannot be found, an UnsatisfiedLinkError is
		// thrown, and no native method of this class can be used.
		System.loadLibrary("Androidsdapi_Java");  
		} 

	/**
	 * Hash selector values: 0x101, 0x102, 0x104 and 0x105 do not overlap each other.
	 */
	public static int SDF_MD5 = 0x101;
	public static int SDF_SHA1 = 0x102;
	public static int SD_SHAMD5 = 0x104;
	public static int SD_NO_PADDING = 0x105;

	/**
	 * These values overlap the group below: 0x01 is both `SDF_ECB` and `SDF_SM1`, and 0x02 is both
	 * `SDF_CBC` and `SDF_SIGN`. Which one is meant depends only on the argument it is passed as.
	 */
	public static int SDF_ECB = 0x01;
	public static int SDF_CBC = 0x02;
	
	public static int SDF_SM1 = 0x01;
	public static int SDF_SIGN = 0x02;
	public static int SDF_EXCHANGE = 0x03;

	public native int OpenDevForAndroid(String strPath, String strName, int len);
	public native int AppReadCert(int deviceId,byte[] base64EEncCert,int[] baseLenEEncCert,int last);
	public native int AppEncryptData(byte[] data,int data_len,byte[] pubkey,int key_len,byte[] plain,int[] plainLen,byte[] bRandom,int[] len,int last);
	public native int AppDecryptData(int deviceId,byte[] data,int data_len,byte[] pubkey,int key_len,byte[] plain,int[] plainLen,byte[] bRandom,int keyindex,int last);
	public native int AppAuthentic(int deviceId,int ikeyindex,byte[] in,int[] inLen,byte[] out,int[] outLen,byte[] id,int[] idLen,byte[] key,int keyLen,int last);
	public native int AppSign(int deviceId,int ikeyindex,byte[] in,int inLen,byte[] key,int[] keyLen,byte[] out,int[] outLen,byte[] id,int idLen,int last);
	public native int AppVerify(int deviceId,byte[] id,int idLen,byte[] out,int outLen,byte[] in,int inLen, int last);
	public native int AppEncryptFile(byte[] data,int data_len,byte[] key,int key_len,byte[] plain,int plainLen,byte[] bRandom,int[] len,int last);
	public native int AppDecryptFile(int deviceId,byte[] data,int data_len,byte[] key,int key_len,byte[] plain,int plainLen,byte[] bRandom,int keyindex,int last);
	public native int OpenDev(int deviceId);
	public native int CloseDev(int deviceId,int last);
	
	public native int GenerateRandom(int deviceId,byte[] out, int length);  
	public native int ReadSDSN(int deviceId,byte[] SDSN,int[] SDSNLen,int last);  
	public native int ReadUserData(int deviceId,int ikeyindex,byte[] data,int[] inLen,int last);    
	public native int WriteUserData(int deviceId,int ikeyindex,byte[] data,int inLen,int last);
	public native int Encrypt(int deviceId,int eType,int ikeyindex,byte[] pucEncData,int uiEncDataLen,byte[] key, int keyLength,byte[] pucData,int[] plainLen,int last);
	public native int Decrypt(int deviceId,int eType,int ikeyindex,byte[] pucEncData,int uiEncDataLen,byte[] key, int keyLength,byte[] pucData,int[] plainLen,int last);
	public native int ImportKey(int deviceId,int eType,byte[] pucKey,int keyLen,int ikeyindex,int[] keyid);
	public native int DelKey(int deviceId,int eType,int ikeyindex,int last);
	public native int PublicKeyCalc(int deviceId,int eType,byte[] pucData,int dataLen,byte[] pucEncData,int[] encDataLen,int last);
	public native int PrivateKeyCalc(int deviceId,int eType,byte[] pucEncData,int encDataLen,byte[] pucData,int[] dataLen,int last);
	public native int Login(int deviceId,byte[] passwd,int passwdlen,int last);
	public native int Logout(int deviceId,int last);
	public native int ChangePin(int deviceId,byte[] oldpin, int oldlen, byte newlen,int newpinlen, int last);
	

	public native int Sign(int deviceId,int eType,int ikeyindex,byte[] pucSignData,int uiSignDataLen,byte[] pucEncData,int[] ueiEncDataLen,int last);
	public native int ReadCert(int deviceId,int ikeyindex,byte[] pucCert,int[] lpuiCertLen,int last); 
	/**
	 * Takes a `Std_PubKey` instance rather than byte arrays, so the caller must allocate it; its
	 * fixed-size `n` and `e` arrays give the native code room to write into.
	 */
	public native int ExportKey(int deviceId,int eType,Std_PubKey pucKey,byte[] pucData,int[] dataLen,int last);
}
