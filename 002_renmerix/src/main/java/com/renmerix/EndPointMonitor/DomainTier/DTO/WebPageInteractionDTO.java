package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An action taken on the page at a web journey step, in sequence order (EPM_WEBPAGEINTERACTIONS).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WebPageInteractionDTO {
    private Integer             id;
    private String              description;
    // The element acted on (click, input, select)
    private ExpectedObjectDTO   interactionObject;
    private WebPageInteraction  action;
    private Integer             sequence;
    private String              inputText;
    // Masked with the check secret key
    private String              inputPassword;
    // A failed interaction fails the step; otherwise it is logged and skipped
    private Boolean             alwaysRequired;
    private Integer             windowId;
    private String              windowTitle;
    private String              url;
    private Long                waitTime;
    private Integer             iframeId;
    private String              iframeXpath;
    private Integer             selectOptionIndex;
    private String              selectOptionName;
    private String              selectOptionValue;
    private String              javascript;
}
