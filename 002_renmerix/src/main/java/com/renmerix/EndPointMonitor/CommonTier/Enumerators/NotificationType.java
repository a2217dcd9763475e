package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    The types of alert mechanisms supported
 */
public enum NotificationType {
    /**
     * No string mapping is held, so renaming a constant changes its name() and valueOf() form.
     */
    ALERTCENTRAL_ALERT,
    DISCORD_MESSAGE,
    EMAIL_ALERT,
    GENERIC_WEBHOOK,
    PAGERDUTY_ALERT,
    OPSGENIE_ALERT,
    SLACK_MESSAGE
}
