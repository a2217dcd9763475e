package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A check made on the page at a web journey step (EPM_WEBJOURNEYPAGECHECKS). Depending on its type it holds an
 * expected page object (text, element or current URL), an expected network request or an expected console message.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PageCheckDTO {
    private Integer                     id;
    private String                      description;
    private PageCheckType               type;
    private ExpectedObjectDTO           expectedPageObject;
    private ExpectedNetworkRequestDTO   networkRequest;
    private ExpectedConsoleMessageDTO   consoleMessage;
    // A failed check raises a warning rather than a failure
    private Boolean                     warningOnly;
}
