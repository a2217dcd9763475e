package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value encrypted with the receiver's RSA public key and the signature of it made with the sender's private key,
 * both Base64 encoded (sent as the bodyKey and signature headers between agent and controller).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RSAEncryptAndSignResponse {
    private String encryptedString;
    private String signature;
}
