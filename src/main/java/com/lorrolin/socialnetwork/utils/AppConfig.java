package com.lorrolin.socialnetwork.utils;

/**
 * Server addresses. The notification count is served on this machine by the stand-in server in
 * stubs/notification-server (see README).
 */
public class AppConfig {
    public static final String URL_USER_NOTIFICATION_INFO = "http://localhost:18089/notification";
}
