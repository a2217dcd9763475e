package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidScreenRotation;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidStepInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An action taken on the screen at an Android journey step, in sequence order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AndroidStepInteractionDTO {
    private Integer                 id;
    private String                  description;
    private Integer                 sequence;
    // A failed interaction fails the step; otherwise it is logged and skipped
    private Boolean                 alwaysRequired;
    private AndroidStepInteraction  action;
    // The component acted on (click, input, swipe, spinner)
    private ExpectedObjectDTO       interactionObject;
    private String                  inputText;
    // Masked with the check secret key
    private String                  inputPassword;
    private Long                    waitTime;
    private AndroidScreenRotation   screenRotation;
    private SwipeDirection          swipeDirection;
    private Integer                 swipeLength;
    // "x,y" screen coordinates, used when no component is given
    private String                  swipeStartLocation;
    private Integer                 spinnerOptionIndex;
    private String                  spinnerOptionText;
}
