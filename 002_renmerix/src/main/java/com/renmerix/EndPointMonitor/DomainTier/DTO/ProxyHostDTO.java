package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * An HTTP proxy that checks and sign-in services can be sent through (EPM_PROXYHOSTS).
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class ProxyHostDTO extends BaseDTO {
    private String  name;
    private String  description;
    private String  hostname;
    private Integer port;
    private String  userName;
    // Masked with the key file's proxyKey
    @ToString.Exclude
    private String  encryptedPassword;
}
