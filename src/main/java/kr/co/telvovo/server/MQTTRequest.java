/*
 * Sends requests over a shared TimeLimitedConnection, either one-way on a notify topic or as a
 * blocking call that waits for a reply. Both paths call connect, then poll isConnected every 100
 * ms for about six seconds before giving up. The blocking path subscribes to the response topic
 * before publishing, waits for the payload, and then drops its subscription entry.
 */
package kr.co.telvovo.server;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class MQTTRequest {
    private static final String TAG = "MQTTRequest";
    TimeLimitedConnection theconnection;

    public MQTTRequest(TimeLimitedConnection theconnection) {
        this.theconnection = theconnection;
    }

    public boolean postMessage(String methodName, String token, byte[] payload)
            throws MqttPersistenceException, MqttException {

        NotifiedTopicInfo theInfo = new NotifiedTopicInfo(methodName, token);

        // progress counts slept milliseconds; the test is "> 6000", so the loop ends after at most
        // 61 sleeps (progress 6100).
        int progress = 0;
        final int connection_timout = 6000;
        theconnection.connect();
        while (!theconnection.isConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the connected check below then
                // decides the result.
                Thread.currentThread().interrupt();
                break;
            }

            progress += 100;
            if (progress > connection_timout) {
                break;
            }
        }

        if (!theconnection.isConnected()) {
            return false;
        }

        Log.d(TAG, "requestNResponse connected ");

        if (theconnection.isConnected()) {
            theconnection.publish(theInfo.sendTopic, payload, 0, false);
        }

        // true only means publish was called; QoS 0 gives no delivery confirmation.
        return true;
        // 무조건 보내고 끝임...
    }

    public byte[] requestNResponse(String methodName, String token, byte[] payload,
                                   int time_out) throws MqttPersistenceException, MqttException {

        BlockedTopicInfo theInfo = new BlockedTopicInfo(methodName, token);

        theconnection.connect();

        // An empty callback whose object identity is the key that waitForSubScription and
        // removeSubscription use to find this call's entry.
        ITimeLimitedMQTTCallback theCallBack = new ITimeLimitedMQTTCallback() {

            @Override
            public void messageArrived(String topic, MqttMessage message) {
            }

            @Override
            public void onTimeouted() {
            }

            @Override
            public void OnConnectionLost() {

            }
        };

        Log.d(TAG, "requestNResponse start ");

        int progress = 0;
        final int connection_timout = 6000;

        while (!theconnection.isConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }

            progress += 100;
            if (progress > connection_timout) {
                break;
            }
        }

        if (!theconnection.isConnected()) {
            return null;
        }

        Log.d(TAG, "requestNResponse connected ");


        if (theconnection.isConnected()) {
            // Subscribing before publishing keeps a fast reply on the response topic from being
            // missed.
            theconnection.addSubscription(theInfo.receiveTopic, 0, time_out, theCallBack);
            theconnection.publish(theInfo.sendTopic, payload, 0, false);
        }

        // Blocks until the reply arrives or time_out milliseconds pass; null on timeout.
        byte[] bReuten = theconnection.waitForSubScription(theCallBack);

        // Removing the entry stops later messages and timeout checks from reaching this finished
        // call.
        theconnection.removeSubscription(theCallBack);

        return bReuten;

    }

}
