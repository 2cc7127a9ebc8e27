/*
 * Wraps the JDK RSA primitives for an Android app. Keys travel as single-line Base64 strings and
 * are decoded into X.509 public or PKCS#8 private key specs. They are used for SHA256withRSA
 * signing and verification, and for PKCS#1-padded encryption and decryption done in fixed-size
 * chunks. initKey builds a fresh pair as a map keyed by PUBLIC_KEY and PRIVATE_KEY, and
 * getPublicKey and getPrivateKey(Map) turn that map into the Base64 strings that getpublicKeyKey,
 * getPrivateKey(String), encryptByRSA and decryptByRSA accept. main runs a generate, encrypt,
 * Base64 round trip and decrypt demonstration.
 */
package com.velvoza.order.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtils {
	public static final String KEY_ALGORTHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	public static final String PUBLIC_KEY = "RSAPublicKey";
	public static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final String ENCODING = "UTF-8";
	/**
	 * These are chunk limits for a 1024-bit key, the size initKey generates. PKCS#1 v1.5 padding
	 * uses 11 of the 128 modulus bytes, leaving 117 plaintext bytes per block, and each ciphertext
	 * block is exactly 128 bytes.
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;
	private static final int MAX_DECRYPT_BLOCK = 128;

	public static PrivateKey getPrivateKey(String privateKey) throws Exception {
		// Expects standard Base64 of a PKCS#8 DER encoding, the form getPrivateKey(Map) produces.
		// A malformed string or key spec reaches the caller as an exception.
		byte[] keyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		return KeyFactory.getInstance(KEY_ALGORTHM).generatePrivate(spec);
	}

    public static PublicKey getpublicKeyKey(String publicKey) throws Exception {
        // The public-key counterpart: the decoded bytes must be an X.509 SubjectPublicKeyInfo
        // encoding, which is what getPublicKey(Map) emits.
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance(KEY_ALGORTHM).generatePublic(spec);
    }

	/**
	 * 生成 KEY 对
	 */
	public static Map<String, Object> initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORTHM);
		// The modulus size that the 117/128 chunk constants are derived from.
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();

		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

		// Holds exactly the two entries. Values are typed Object, so readers must cast them, as
		// getPublicKey and getPrivateKey(Map) do.
		Map<String, Object> pairKeyMap = new HashMap<>(2);
		pairKeyMap.put(PUBLIC_KEY, publicKey);
		pairKeyMap.put(PRIVATE_KEY, privateKey);

		return pairKeyMap;
	}

	public static void generatePrivatekey(String merKey) {
	}

	public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
		// A map without this entry yields null here, and getEncoded then throws a
		// NullPointerException to the caller.
		Key publicKey = (Key) keyMap.get(PUBLIC_KEY);
		// NO_WRAP keeps the key on one line, so the string can be passed straight back to
		// getpublicKeyKey or encryptByRSA.
		return encodeBase64(publicKey.getEncoded());
	}

	public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
		Key privateKey = (Key) keyMap.get(PRIVATE_KEY);
		return encodeBase64(privateKey.getEncoded());
	}

	public static byte[] sign256(String data, PrivateKey privateKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidKeyException, SignatureException,
			UnsupportedEncodingException {
		// Hashes with SHA-256 and signs with the private key over the UTF-8 bytes of data.
		// verify256 uses the same algorithm and encoding, so a signature made here checks out
		// there with the matching public key.
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(privateKey);
		signature.update(data.getBytes(ENCODING));
		return signature.sign();
	}

	public static boolean verify256(String data, byte[] sign, PublicKey publicKey) {
		// Null arguments and any exception during verification, such as a bad key or a malformed
		// signature, both come back as false, the same value as a mismatch.
		if (data == null || sign == null || publicKey == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(data.getBytes(ENCODING));
			return signature.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}


    /**
     * 用公钥对数据进行加密
     *
     * @param publicKey  公钥
     * @param plainBytes 原文
     */
    public static byte[] encryptByRSA(String publicKey, byte[] plainBytes) {
        try {
            byte[] bytes = Base64.decode(publicKey, Base64.NO_WRAP);
            // Same decoding as getpublicKeyKey, done anew on every call because the key arrives as
            // a string.
            PublicKey pubKey = KeyFactory.getInstance(KEY_ALGORTHM).generatePublic(new X509EncodedKeySpec(bytes));
            // Cipher负责完成加密或解密工作，基于RSA
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // 根据公钥，对Cipher对象进行初始化
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // 加密，得到密文
            int len = plainBytes.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (len - offset > 0) {
                if (len - offset > MAX_ENCRYPT_BLOCK) { // 大于117，分别加密
                    cache = cipher.doFinal(plainBytes, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(plainBytes, offset, len - offset);
                }
                bos.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count, not accumulated; each pass
                // advances exactly MAX_ENCRYPT_BLOCK bytes.
                offset = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] cipherByte = bos.toByteArray();
            bos.close();
            //返回加密后的数据
            return cipherByte;
        } catch (Exception e) {
            // Any failure, including an undecodable key or null plainBytes, is printed and then
            // reported to the caller as a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用私钥解密数据
     *
     * @param privateKey   私钥
     * @param cipherBytes 密文
     */
    public static byte[] decryptByRSA(String privateKey, byte[] cipherBytes) {
        byte[] bytes;
        try {
            bytes = Base64.decode(privateKey, Base64.NO_WRAP);
            // 得到PKCS8EncodedKeySpec对象
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(bytes);
            // 指定加密算法
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORTHM);
            // 取私钥对象
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            // 根据私钥，对Cipher对象进行初始化
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            // Ciphertext is consumed in 128-byte blocks, matching what encryptByRSA writes. The
            // 384 bytes from that example decrypt as three blocks yielding 117, 117 and 66 bytes,
            // which rejoin to the original 300.
            int len = cipherBytes.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (len - offset > 0) {
                if (len - offset > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(cipherBytes, offset, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(cipherBytes, offset, len - offset);
                }
                bos.write(cache, 0, cache.length);
                i++;
                offset = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = bos.toByteArray();
            bos.close();
            return decryptedData;
        } catch (Exception e) {
        }
        // Failures here return null without printing anything, unlike encryptByRSA.
        return null;
    }

    public static void main(String[] args) {
        try {
            // A fresh pair is generated and printed, while the encryption and decryption below use
            // the fixed key strings rather than that pair.
            Map<String, Object> stringObjectMap = initKey();
            System.out.println("publick:" + getPublicKey(stringObjectMap));
            System.out.println("private:" + getPrivateKey(stringObjectMap));


            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRFkj3bjJYpghjjqD+TYFUJzCCBoSPEEmVVixMjIYQwoMs9GE6Tk8EKBSt/rc7MxNUnxRtFraStAFOGtbpM1ti7kp1GHAkBaIJaeGbTAMqnnW7MFDwUUeYuN9eslLDqPdWCB1oEQzpq5oBfpWwu8Q8QRc4BYkLBv3ZTH6CWLsi8QIDAQAB";
            String privateKey = "YOUR_RSA_PRIVATE_KEY";

            String wd = "\u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that ?? \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u84fc\u754c\u5f88\u597d\uff0c\u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that \u6211\u60f3\u966a\u4f60\u5230\u5929\u6daf\u597d\u89d2\u3002the only way to console us is that ";
            // The text spans many 117-byte blocks, so this exercises the chunked path. The result
            // then goes through a Base64 encode and decode before decryption, as a transmitted
            // message would.
            byte[] encryptWd = encryptByRSA(publicKey, wd.getBytes("UTF-8"));

            String encoded = Base64.encodeToString(encryptWd, Base64.NO_WRAP);
            System.out.println("encode: " + encoded);

            byte[] test = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] inputBytes = decryptByRSA(privateKey, test);

            // If decryption failed, inputBytes is null and building the String throws; the catch
            // below prints that.
            System.out.println("decode: " + new String(inputBytes, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
