package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A step of a web journey check (EPM_WEBJOURNEYSTEPS), or a common step from the step library
 * (EPM_WEBJOURNEYCOMMONSTEPS). A check's step that uses a common step holds it in commonStep and
 * takes its settings, checks and interactions from it.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class WebJourneyStepDTO extends BaseDTO {
    // Step number within the check
    private Integer                         step;
    private String                          name;
    private String                          description;
    // Milliseconds allowed for the page to load and settle
    private Integer                         waitTime;
    private Long                            alertPageLoadTime;
    private Long                            warningPageLoadTime;
    private WebJourneyStepDTO               commonStep;
    @Builder.Default
    private List<WebPageInteractionDTO>     webPageInteractions = new ArrayList<>();
    @Builder.Default
    private List<PageCheckDTO>              pageChecks = new ArrayList<>();
    @Builder.Default
    private List<PageCheckSuppressionDTO>   suppressions = new ArrayList<>();

    /**
     * @return true when this step uses a common step from the step library
     */
    public boolean isCommonStep() {
        return Objects.nonNull(commonStep);
    }

    /**
     * @param type The page check type
     * @return A new (modifiable) list of this step's page checks of the given type
     */
    public List<PageCheckDTO> getPageChecksByType(PageCheckType type) {
        return pageChecks.stream()
                .filter(pageCheck -> type.equals(pageCheck.getType()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * A copy of this step with the same id and settings. Its interactions, page checks and suppressions are
     * new lists of unsaved copies (no ids), so the copy can be changed or saved as a new step without touching
     * this one.
     */
    @Override
    public WebJourneyStepDTO clone() {
        WebJourneyStepDTO copy = WebJourneyStepDTO.builder()
                .step(step)
                .name(name)
                .description(description)
                .waitTime(waitTime)
                .alertPageLoadTime(alertPageLoadTime)
                .warningPageLoadTime(warningPageLoadTime)
                .commonStep(commonStep)
                .build();
        copy.setId(getId());
        copy.setLastUpdateUserId(getLastUpdateUserId());
        copy.setLastUpdateUserName(getLastUpdateUserName());
        copy.setLastUpdateTime(getLastUpdateTime());

        webPageInteractions.forEach(interaction -> copy.getWebPageInteractions().add(WebPageInteractionDTO.builder()
                .description(interaction.getDescription())
                .interactionObject(ExpectedObjectDTO.copyOf(interaction.getInteractionObject()))
                .action(interaction.getAction())
                .sequence(interaction.getSequence())
                .inputText(interaction.getInputText())
                .inputPassword(interaction.getInputPassword())
                .alwaysRequired(interaction.getAlwaysRequired())
                .windowId(interaction.getWindowId())
                .windowTitle(interaction.getWindowTitle())
                .url(interaction.getUrl())
                .waitTime(interaction.getWaitTime())
                .iframeId(interaction.getIframeId())
                .iframeXpath(interaction.getIframeXpath())
                .selectOptionIndex(interaction.getSelectOptionIndex())
                .selectOptionName(interaction.getSelectOptionName())
                .selectOptionValue(interaction.getSelectOptionValue())
                .javascript(interaction.getJavascript())
                .build()));
        pageChecks.forEach(pageCheck -> copy.getPageChecks().add(PageCheckDTO.builder()
                .description(pageCheck.getDescription())
                .type(pageCheck.getType())
                .expectedPageObject(ExpectedObjectDTO.copyOf(pageCheck.getExpectedPageObject()))
                .networkRequest(copyOf(pageCheck.getNetworkRequest()))
                .consoleMessage(copyOf(pageCheck.getConsoleMessage()))
                .warningOnly(pageCheck.getWarningOnly())
                .build()));
        suppressions.forEach(suppression -> copy.getSuppressions().add(PageCheckSuppressionDTO.builder()
                .description(suppression.getDescription())
                .type(suppression.getType())
                .networkRequest(copyOf(suppression.getNetworkRequest()))
                .consoleMessage(copyOf(suppression.getConsoleMessage()))
                .build()));
        return copy;
    }

    private static ExpectedNetworkRequestDTO copyOf(ExpectedNetworkRequestDTO request) {
        if (Objects.isNull(request)) {
            return null;
        }
        return ExpectedNetworkRequestDTO.builder()
                .url(request.getUrl())
                .comparator(request.getComparator())
                .warningResponseTime(request.getWarningResponseTime())
                .alertResponseTime(request.getAlertResponseTime())
                .expectedResponseCode(request.getExpectedResponseCode())
                .anyClientError(request.getAnyClientError())
                .anyServerError(request.getAnyServerError())
                .anyInfoResponse(request.getAnyInfoResponse())
                .anySuccessResponse(request.getAnySuccessResponse())
                .anyRedirectResponse(request.getAnyRedirectResponse())
                .build();
    }

    private static ExpectedConsoleMessageDTO copyOf(ExpectedConsoleMessageDTO message) {
        if (Objects.isNull(message)) {
            return null;
        }
        return ExpectedConsoleMessageDTO.builder()
                .message(message.getMessage())
                .comparator(message.getComparator())
                .logLevel(message.getLogLevel())
                .build();
    }
}
