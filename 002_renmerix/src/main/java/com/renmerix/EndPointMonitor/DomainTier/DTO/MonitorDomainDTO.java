package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.net.URI;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A domain whose failures a web journey check reports, optionally with its sub-domains.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MonitorDomainDTO {

    private Long id;

    private String domain;

    private Boolean checkSubDomains;

    /**
     * @param hostOrUrl A host name, or a URL whose host is compared
     * @return Whether the host is this domain or (when sub-domains are checked) one of its sub-domains
     */
    public boolean match(String hostOrUrl) {
        if (hostOrUrl == null || domain == null || domain.isBlank()) {
            return false;
        }
        String host = hostOrUrl.trim();
        if (host.contains("://")) {
            try {
                String uriHost = URI.create(host).getHost();
                host = uriHost == null ? host : uriHost;
            } catch (IllegalArgumentException e) {
                host = host.substring(host.indexOf("://") + 3).split("[/:?#]", 2)[0];
            }
        }
        host = host.toLowerCase(Locale.ROOT);
        String filter = domain.trim().toLowerCase(Locale.ROOT);
        if (filter.startsWith("*.")) {
            filter = filter.substring(2);
        }
        return host.equals(filter) || (Boolean.TRUE.equals(checkSubDomains) && host.endsWith("." + filter));
    }
}
