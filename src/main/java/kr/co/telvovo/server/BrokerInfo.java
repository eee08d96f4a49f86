/*
 * Holds the broker location and the user name and password that TimeLimitedConnection.connect sets
 * on its connect options.
 */
package kr.co.telvovo.server;

public class BrokerInfo {
    public static final String BROKER_URL = "tcp://203.0.113.10:1883";
    public static final String USER = "viewcar";
    public static final String PASSWORD = "YOUR_MQTT_PASSWORD";
}
