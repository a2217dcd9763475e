package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A failed check result pushed to the console over the WebSocket topic (EPM_PUSHNOTIFICATIONS).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PushNotificationDTO {
    private Date            timestamp;
    private CheckDTO        check;
    private CheckResultDTO  checkResult;
}
