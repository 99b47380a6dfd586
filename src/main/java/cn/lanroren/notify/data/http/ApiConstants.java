/*
 * Holds the one base address used for the notification service's HTTP API.
 */
package cn.lanroren.notify.data.http;

public final class ApiConstants {
    public final static String AH_API = "https://service.example/notify/";
}
