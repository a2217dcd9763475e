package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A network request or console message that a web journey step does not raise an alert for
 * (EPM_WEBJOURNEYSUPPRESSIONS).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PageCheckSuppressionDTO {
    private Integer                     id;
    private String                      description;
    private PageCheckType               type;
    private ExpectedNetworkRequestDTO   networkRequest;
    private ExpectedConsoleMessageDTO   consoleMessage;
}
