package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.RSAEncryptAndSignResponse;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Service class for RSA encryption and decryption functionality.
 *
 */
@Service
public class AgentEncryptionService {
	private static final Logger log = LogManager.getLogger(AgentEncryptionService.class);
	/**
	 * This method decrypts a received agent connection key using the agent's private key. It
	 * also requires the public key of the central dispatcher and will validate that the
	 * connection key body was in fact sent from the central dispatcher.
	 * 
	 * @param body The encrypted agent connection key sent by the central dispatcher.
	 * @param signatureString The signature of the agent connection key.
	 * @param receiverPrivateKey The agent's private key.
	 * @param senderPublicKey The central dispatcher's public key.
	 * @return The decrypted agent connection key.
	 * @throws Exception
	 */
	public static String decryptKey(String body, String signatureString, String receiverPrivateKey, String senderPublicKey) throws Exception{		
		byte[] bodyBytes = Base64.getDecoder().decode(body);
		byte[] signatureBytes = Base64.getDecoder().decode(signatureString);
		
		// verify signature
		byte[] publicKeyBytes = Base64.getDecoder().decode(senderPublicKey);
		X509EncodedKeySpec publicKeyEncoded = new X509EncodedKeySpec(publicKeyBytes);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeyEncoded);
		
		// The signature covers the still-encrypted body, matching encryptKey, which signs the
		// ciphertext. Verification happens before decryption, so an unverified body never reaches
		// the private key.
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(publicKey);
		signature.update(bodyBytes);
		if(!signature.verify(signatureBytes)) {
			throw new Exception("Agent or controller signature is not valid.");
		}
		
		// decrypt key
		byte[] privateKeyBytes = Base64.getDecoder().decode(receiverPrivateKey);
	    PKCS8EncodedKeySpec privateKeyEncoded = new PKCS8EncodedKeySpec(privateKeyBytes);
	    PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(privateKeyEncoded);
	    
	    // Must match the transformation in encryptKey exactly. With OAEP and SHA-256, a 2048-bit
	    // key can carry at most 256 - 2*32 - 2 = 190 bytes of plain text.
	    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding"); // instantiate cipher for RSA with OAEP padding
	    cipher.init(Cipher.DECRYPT_MODE, privateKey);
	    // Uses the platform default charset, the same as getBytes in encryptKey, so both ends must
	    // run with the same default.
	    return new String(cipher.doFinal(bodyBytes));
	}

	/**
	 * This method encrypts the agent connection key using the agent's public key. It
	 * also requires the private key of the central dispatcher and will sign the
	 * output for the agent.
	 * 
	 * @param body The agent connection key.
	 * @param receiverPublicKey The agent's public key.
	 * @param senderPrivateKey The central dispatcher's private key.
	 * @return Response object containing the encrypted and signed agent connection key.
	 * @throws Exception
	 */
	public static RSAEncryptAndSignResponse encryptKey(String body, String receiverPublicKey, String senderPrivateKey) throws Exception{
		byte[] publicKeyBytes = Base64.getDecoder().decode(receiverPublicKey);
		X509EncodedKeySpec publicKeyEncoded = new X509EncodedKeySpec(publicKeyBytes);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeyEncoded);
		
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    byte[] bodyBytes = body.getBytes();
	    byte[] encryptedBytes = cipher.doFinal(bodyBytes);
	    
		byte[] privateKeyBytes = Base64.getDecoder().decode(senderPrivateKey);
	    PKCS8EncodedKeySpec privateKeyEncoded = new PKCS8EncodedKeySpec(privateKeyBytes);
	    PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(privateKeyEncoded);
	    
	    Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(privateKey);
		// Signs the encrypted bytes, not the plain text, because decryptKey verifies the received
		// body before decrypting it.
		signature.update(encryptedBytes);
		byte[] signatureBytes = signature.sign();
		
	    return RSAEncryptAndSignResponse.builder()
	    		.encryptedString(Base64.getEncoder().encodeToString(encryptedBytes))
	    		.signature(Base64.getEncoder().encodeToString(signatureBytes))
	    		.build();
	}
	
}
