/*
 * Callbacks that TimeLimitedConnection fires for each subscription entry: on a matching message,
 * when its deadline passes, and when the connection is lost.
 */
package kr.co.telvovo.server;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface ITimeLimitedMQTTCallback {
    void messageArrived(String topic, MqttMessage message);

    void onTimeouted();

    void OnConnectionLost();
}
