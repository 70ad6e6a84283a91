/*
 * Reads the signing public keys of installed packages and checks whether the entries of an apk
 * file are signed with a given key. A package's key comes from the first signature in its
 * PackageInfo, parsed as an X.509 certificate, and its string form is that key's encoded bytes in
 * Base64. The apk checks open the file as a JarFile, read each entry that is not a directory and
 * not under META-INF to its end so its certificates become available, then compare or verify those
 * certificates against the key. verifyAssetsSignature first copies an asset into the app's private
 * files directory and then checks that copy.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.lenovo.leos.appstore.su.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class SignatureUtil {
    private SignatureUtil() {}

    static final String TAG = "Signature";
    /**
     * Copies the named asset into the app's files directory under the same name, created
     * world-readable, returning true only when the whole copy finished; an IOException gives false
     * and can leave a partial file behind.
     */
    public static boolean extraAssetFile(Context context, String assetFile) {
        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = context.getResources().getAssets().open(assetFile);
            fos = context.openFileOutput(assetFile, Context.MODE_WORLD_READABLE);
            
            byte[] buffer = new byte[4096];
            int readBytes = -1;
            while (true) {
            	readBytes = is.read(buffer, 0, buffer.length);
            	if (readBytes == -1) break;   
            	
            	fos.write(buffer, 0, readBytes);
            }
            
            // Closing here on success lets success become true only after the data was fully
            // written out; Tools.close in finally covers the failure path.
            fos.close();
            is.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Tools.close(fos);
            Tools.close(is);
        }
        return success;
    }
    
    /**
     * Returns null for an empty name, an unknown package, a package without a versionName, or any
     * failure while reading its certificate.
     */
    public static PublicKey getPublicKey(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
        	// get package info and its signatures
        	PackageManager pm = context.getPackageManager();
        	PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        	if (pi == null || pi.versionName == null) {
        	    return null;
        	}
        	
        	return getPublicKey(pi);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Only the first signature is used, so the keys of any further signers are ignored.
     */
    private static PublicKey getPublicKey(PackageInfo pi) {
        try {
        	if (pi.signatures == null || pi.signatures.length == 0) {
        	    return null;
        	}

        	Signature sig = pi.signatures[0];
            byte[] certData = sig.toByteArray();
    		CertificateFactory cf = CertificateFactory.getInstance("X.509"); 
    		InputStream in = new ByteArrayInputStream(certData);
    		X509Certificate x509 = (X509Certificate)cf.generateCertificate(in);
    		in.close();
    		return x509.getPublicKey();
        } catch (Exception e) {
        }
    	
    	return null;
    }
    
    public static String getPublicKeyString(Context context, String packageName) {
        return getPublicKeyString(getPublicKey(context, packageName));
    }
    public static String getPublicKeyString(PackageInfo pi) {
        PublicKey publicKey = getPublicKey(pi);

        return getPublicKeyString(publicKey);
    }

	/**
	 * A null key yields "" rather than null. Base64.DEFAULT inserts line breaks into long output,
	 * so a typical encoded key spans several lines.
	 */
	private static String getPublicKeyString(PublicKey publicKey) {
	    if (publicKey == null) {
	        return "";
	    }
	    byte[] encodedKey = publicKey.getEncoded();
	    return Base64.encodeToString(encodedKey, Base64.DEFAULT);
	}
          
    /**
     * Returns an empty array for a null entry or any read failure; the data is read and discarded
     * because an entry's certificates are known only after the entry has been read to its end.
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        try {
            if (je == null) {
                return new Certificate[0];
            }
            final InputStream is = jarFile.getInputStream(je);
            do {
                // We must read the stream for the JarEntry to retrieve
                // its certificates.
            } while (is.read(readBuffer, 0, readBuffer.length) != -1);
            is.close();
            // This is null for an unsigned entry, which is why callers check for null as well as
            // for an empty array.
            Certificate[] ret = je.getCertificates();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return new Certificate[0];
        }
    }
    
    /**
     * verify apk's signature.
     * 
     * @param assertApk - apk name in assert directory.
     * @param key - signature check
     * @return true when assertApk valid, false otherwise.
     */
    public static boolean verifyAssetsSignature(Context context, String assertApk, PublicKey key) {
        // False when the asset cannot be copied or the copy is missing; otherwise the result comes
        // from the key-based verifySignature.
        if (extraAssetFile(context, assertApk)) {
            File apkFile = context.getFileStreamPath(assertApk);
            if (apkFile.exists()) {
                return verifySignature(apkFile.getAbsolutePath(), key);
            }
        }
        return false;
    }
    
    /**
     * veriry apk signature with the same signature with current program.
     * 
     * @param apk apk absolute file path to check.
     * @return true when signature match.
     */
    public static boolean verifySignature(Context context, String apk) {
        // Uses the key that signs this app itself as the reference.
        return verifySignature(context, apk, context.getPackageName());
    }
    
    /**
     * verify apk signature with the signature of assertPkg package. 
     * @param apk file absolute path.
     * @param assertPkg assert sign the apk.
     * @return true when signature match.
     */
    public static boolean verifySignature(Context context, String apk, String assertPkg) {
        try {
            PublicKey instKey = SignatureUtil.getPublicKey(context, assertPkg);
            if (instKey == null) {
                // no reference key to compare with: the apk cannot be verified
                return false;
            }
            LogHelper.i(TAG, "instKey:" + instKey);
            JarFile jf = new JarFile(apk);
            // classes.dex is checked first, then every other entry outside META-INF. An apk without
            // classes.dex fails, because loadCertificates gets a null entry and returns no certificates.
            JarEntry classesDex = jf.getJarEntry("classes.dex");
            byte[] readBuffer = new byte[8192];
            Certificate[] certs = loadCertificates(jf, classesDex, readBuffer);
            // The check passes only when every certificate on classes.dex and on every other
            // checked entry has a public key equal to instKey, so a second signer with a different
            // key makes it fail.
            boolean verifyResult = true;
            if (certs == null || certs.length <= 0) {
                verifyResult = false;
            } else {
                for (int i = 0; i < certs.length; i++) {
                    if (!certs[i].getPublicKey().equals(instKey)) {
                        verifyResult = false;
                        break;
                    }
                }
            }
            Enumeration<JarEntry> entries = jf.entries();
            // The loop ends as soon as verifyResult is false, so entries after the first failure
            // are not read.
            while (verifyResult && entries.hasMoreElements()) {
                JarEntry je = entries.nextElement();
                if (je.isDirectory() || je.getName().startsWith("META-INF/")
                        || je.getName().equals("classes.dex")) {
                    continue;
                }
                Certificate[] entryCerts = loadCertificates(jf, je, readBuffer);
                if (entryCerts == null || entryCerts.length <= 0) {
                    verifyResult = false;
                    break;
                }
                for (Certificate cert : entryCerts) {
                    if (!cert.getPublicKey().equals(instKey)) {
                        verifyResult = false;
                        break;
                    }
                }
            }
            jf.close();
            return verifyResult;
        } catch (Exception e) {
            LogHelper.e(TAG, "verifySignature", e);
        }
        
        return false;
    }
    
    /**
     * Verifies apk signature with the given public key
     */
    public static boolean verifySignature(String apk, PublicKey key) {
        try {
            JarFile jf = new JarFile(apk);
            Enumeration<JarEntry> entries = jf.entries();
            byte[] readBuffer = new byte[8192];
            
            boolean result = true;
            while (entries.hasMoreElements()) {
            	JarEntry je = entries.nextElement();
            	
            	// skip directory entry and signature info entries.
            	if (je.isDirectory()) {
            		continue;
            	}
            	final String name = je.getName();
            	if (name.startsWith("META-INF/")) {
            		continue;
            	}
            
            	Certificate[] certs = loadCertificates(jf, je, readBuffer);
            	if(null == certs || certs.length <= 0){
            		result = false;
            		break;
            	}
            	
            	for (Certificate cert : certs) {
            		// Any failure in verify marks the apk as failing; the inner break leaves only
            		// the certificate loop, so the check after it ends the entry loop.
            		try {
            			cert.verify(key);
            		} catch (Exception e) {
            			result = false;
            			break;
            		}
            	}
            	
            	if(!result){
            		break;
            	}
            }
            
            jf.close();
            return result;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
