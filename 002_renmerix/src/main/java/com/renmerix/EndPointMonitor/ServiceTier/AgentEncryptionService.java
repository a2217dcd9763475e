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

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Provides helper methods used to sign, verify, encrypt and decrypt payloads exchanged with agents.
 */
@Log4j2
@Service
public class AgentEncryptionService {

    /**
     * Verifies the payload signature using the sender's public key, then decrypts the body using the receiver's private key.
     * @param body The Base64 encoded encrypted body.
     * @param signatureString The Base64 encoded signature of the body.
     * @param receiverPrivateKey The Base64 encoded private key of the receiver.
     * @param senderPublicKey The Base64 encoded public key of the sender.
     * @return The decrypted body.
     * @throws Exception If the signature is not valid or decryption fails.
     */
    public static String decryptKey(String body, String signatureString, String receiverPrivateKey, String senderPublicKey) throws Exception {
        // The signature covers the ciphertext bytes, matching encryptKey, which signs after
        // encrypting. Verification happens before the private key is ever used.
        byte[] bodyBytes = Base64.getDecoder().decode(body);
        
        // First verify the signature using the sender's public key.
        byte[] signatureBytes = Base64.getDecoder().decode(signatureString);
        // Keys and payloads use the basic Base64 alphabet. The basic decoder rejects URL-safe
        // characters and line breaks.
        byte[] publicKeyBytes = Base64.getDecoder().decode(senderPublicKey);
        X509EncodedKeySpec publicKeyEncoded = new X509EncodedKeySpec(publicKeyBytes);
        // The sender's public key must be a DER X.509 SubjectPublicKeyInfo, and the receiver's
        // private key must be PKCS#8.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeyEncoded);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(bodyBytes);
        if(!signature.verify(signatureBytes)) throw new Exception("Agent or controller signature is not valid.");
        
        // If the signature is ok, decrypt the body.
        byte[] privateKeyBytes = Base64.getDecoder().decode(receiverPrivateKey);
        PKCS8EncodedKeySpec privateKeyEncoded = new PKCS8EncodedKeySpec(privateKeyBytes);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(privateKeyEncoded);
        
        // This transformation must match encryptKey exactly, or decryption fails.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Both directions convert text with the platform default charset, so the two sides must
        // share it.
        return new String(cipher.doFinal(bodyBytes));
    }
    
    /**
     * Encrypts the body using the receiver's public key, then signs the encrypted payload using the sender's private key.
     * @param body The plaintext body to encrypt.
     * @param receiverPublicKey The Base64 encoded public key of the receiver.
     * @param senderPrivateKey The Base64 encoded private key of the sender.
     * @return The Base64 encoded encrypted body and its signature.
     */
    public static RSAEncryptAndSignResponse encryptKey(String body, String receiverPublicKey, String senderPrivateKey) throws Exception {
        // First encrypt the payload.
        byte[] publicKeyBytes = Base64.getDecoder().decode(receiverPublicKey);
        X509EncodedKeySpec publicKeyEncoded = new X509EncodedKeySpec(publicKeyBytes);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeyEncoded);
        // With OAEP and SHA-256, the body can be at most the key size minus 66 bytes. For example,
        // a 2048-bit key allows 256 - 66 = 190 bytes, and longer bodies make doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] bodyBytes = body.getBytes();
        byte[] encryptedBytes = cipher.doFinal(bodyBytes);
        
        // Now sign the payload.
        byte[] privateKeyBytes = Base64.getDecoder().decode(senderPrivateKey);
        PKCS8EncodedKeySpec privateKeyEncoded = new PKCS8EncodedKeySpec(privateKeyBytes);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(privateKeyEncoded);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(encryptedBytes);
        byte[] signatureBytes = signature.sign();
        // Both fields are Base64 so they can be passed straight back to decryptKey as body and
        // signatureString.
        return RSAEncryptAndSignResponse.builder().encryptedString(Base64.getEncoder().encodeToString(encryptedBytes)).signature(Base64.getEncoder().encodeToString(signatureBytes)).build();
    }
}
