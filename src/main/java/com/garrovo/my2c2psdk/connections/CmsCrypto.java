/*
 * Wraps and unwraps CMS enveloped data with SpongyCastle. encrypt takes a certificate from
 * My2c2pConfig (publicKeyProd when isProductionMode is set, publicKey otherwise), envelopes the
 * bytes for it with AES-128-CBC and returns the DER encoding as Base64 text. decrypt loads a
 * Base64-encoded BKS keystore from the config, takes its first key and opens the first recipient
 * of the given envelope. Both paths register the provider first and turn any exception into
 * InvalidPrivateKeyException, keeping only the original message.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;

import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.utils.Base64Utils;
import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.KeyTransRecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

public class CmsCrypto {

    /**
     * Reads the key and its password from My2c2pConfig for this context; the caller must already
     * have Base64-decoded the envelope bytes.
     */
    public static String decrypt(Context c,final byte[] encryptedData) throws InvalidPrivateKeyException{
        
    	return decryptWithKey(My2c2pConfig.getInstance(c).privateKey, My2c2pConfig.getInstance(c).privateKeyPwd, encryptedData);
    }
    
    public static String decryptWithKey(String privateKey, String privateKeyPwd, final byte[] encryptedData) throws InvalidPrivateKeyException{
    
    	try{
     
		    // Adds the provider to the JCA list so the BKS keystore type below can be found by
		    // name without passing a provider.
		    registerProvider(); 
		    
		    byte[] keyBytes = Base64Utils.decode(privateKey);
	    	ByteArrayInputStream bais = new ByteArrayInputStream(keyBytes);
	    	// The decoded key bytes must form a BKS store; any other format fails in load and
	    	// leaves as InvalidPrivateKeyException.
	    	KeyStore pkcs12KS = KeyStore.getInstance("BKS");
	    	pkcs12KS.load(bais, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray()); 
	    	// Only the first alias is used, and its key is recovered with privateKeyPwd; an empty
	    	// store makes nextElement throw NoSuchElementException, which the final catch handles.
	    	PrivateKey key = (PrivateKey) pkcs12KS.getKey(pkcs12KS.aliases().nextElement(), privateKeyPwd.toCharArray());
	    	
	    	CMSEnvelopedData cms = new CMSEnvelopedData(encryptedData); 
	    	// Expects a key-transport recipient and takes the first one listed, so an envelope
	    	// with several recipients is opened only through that entry, and any other recipient
	    	// type fails the cast.
	    	KeyTransRecipientInformation recipient = (KeyTransRecipientInformation) cms.getRecipientInfos().getRecipients().iterator().next();   
	    	byte[] byteContent = recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(new BouncyCastleProvider())); 
			// The plaintext bytes become text in the platform default charset, which is UTF-8 on
			// Android.
			return new String(byteContent);
		
    	}catch(FileNotFoundException fnfe){
    		fnfe.printStackTrace();
    		throw new InvalidPrivateKeyException(fnfe.getMessage());
    	}catch(CertificateException ce){
    		ce.printStackTrace();
    		throw new InvalidPrivateKeyException(ce.getMessage());
    	}catch(IOException ioe){
    		ioe.printStackTrace();
    		throw new InvalidPrivateKeyException(ioe.getMessage());
    	}catch(NoSuchAlgorithmException nsae){
    		nsae.printStackTrace();
    		throw new InvalidPrivateKeyException(nsae.getMessage());
    	}catch(CMSException cmse){
    		cmse.printStackTrace();
    		throw new InvalidPrivateKeyException(cmse.getMessage());
    	}catch(KeyStoreException kse){
    		kse.printStackTrace();
    		throw new InvalidPrivateKeyException(kse.getMessage());
    	}catch(UnrecoverableKeyException uke){
    		uke.printStackTrace();
    		throw new InvalidPrivateKeyException(uke.getMessage());
    	}
    	catch(Exception ipke){
    		ipke.printStackTrace();
    		throw new InvalidPrivateKeyException(ipke.getMessage());
    	}
    }

    public static String encrypt(Context c,final byte[] content) throws InvalidPrivateKeyException {
        try {
        	registerProvider();
        	
        	String publicKey;
        	if(My2c2pConfig.getInstance(c).isProductionMode){
        		publicKey = My2c2pConfig.getInstance(c).publicKeyProd;
        	}else{
        		publicKey = My2c2pConfig.getInstance(c).publicKey;
        	}
        	
	    	// The configured string must hold an X.509 certificate, PEM or DER, readable from its
	    	// default-charset bytes.
	    	InputStream is1 = new ByteArrayInputStream(publicKey.getBytes());
	    	KeyStore storeTest = KeyStore.getInstance("BKS", new BouncyCastleProvider());   
	    	
	    	Certificate certificate = CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificate(is1);
	    	// Loading with a null stream creates an empty in-memory store; without it
	    	// setCertificateEntry throws KeyStoreException.
	    	storeTest.load(null, "".toCharArray());
			storeTest.setCertificateEntry("", certificate);
			is1.close();
			// Reads the certificate back under the same alias it was stored with; the cast holds
			// because the X.509 factory produced it.
			X509Certificate cer509Tmp = (X509Certificate) storeTest.getCertificate(""); 
			
			 CMSEnvelopedDataGenerator fact = new CMSEnvelopedDataGenerator();   
	         fact.addKeyTransRecipient(cer509Tmp);

	         // Generates a random AES-128-CBC content key, wraps it with the certificate's public
	         // key and encrypts the content with it.
	         CMSEnvelopedData data = fact.generate(new CMSProcessableByteArray(content), CMSEnvelopedDataGenerator.AES128_CBC, new BouncyCastleProvider());
	         // Base64 output is pure ASCII, so decoding it as UTF-8 yields the same characters.
	         return new String(Base64.encode(data.getEncoded()),"UTF-8");
       
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();
    		throw new InvalidPrivateKeyException(e.getMessage());
        } catch (CMSException e) {
            e.printStackTrace(); 
    		throw new InvalidPrivateKeyException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();   
    		throw new InvalidPrivateKeyException(e.getMessage());
        } catch (KeyStoreException e) {
            e.printStackTrace();
    		throw new InvalidPrivateKeyException(e.getMessage());
        } catch (CertificateException e) {
            e.printStackTrace();
    		throw new InvalidPrivateKeyException(e.getMessage());
        } catch (Exception e) {
	        e.printStackTrace();
			throw new InvalidPrivateKeyException(e.getMessage());
	    }
    }

	/**
	 * Runs on every encrypt and decrypt; addProvider returns -1 and adds nothing when a provider
	 * of that name is already installed, so repeat calls change nothing.
	 */
	private static void registerProvider() {
        try {  
            Security.addProvider(new BouncyCastleProvider());
        }catch (Exception e){
            e.printStackTrace();
        }
	}

}
