/*
 * Wraps one MQTT client with a background thread that enforces deadlines for each subscription and
 * disconnects after two minutes without a publish. Callers register an entry keyed by a callback
 * object, publish, then poll waitForSubScription. The client's messageArrived marks matching
 * entries received, while the run loop marks expired ones timed out. Each connect from a
 * disconnected state restarts that thread once the previous one has ended, and re-subscribes every
 * registered topic. The entry queue is shared by caller threads, the client's callback thread and
 * the timeout thread.
 */
package kr.co.telvovo.server;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class TimeLimitedConnection implements Runnable, MqttCallback {
    protected static final String TAG = "TimeLimitedConnection";
    private MqttClient client;
    /**
     * Time of the last publish; run measures idleness from it.
     */
    Long latestRequestTime = System.currentTimeMillis();
    Thread theTimeoutThread;
    /**
     * A LinkedBlockingQueue, whose weakly consistent iterators let several threads walk and change
     * it without ConcurrentModificationException.
     */
    LinkedBlockingQueue<MQTTSubscriptionRequest> theRequestlist = new LinkedBlockingQueue<MQTTSubscriptionRequest>();
    MqttConnectOptions opts = new MqttConnectOptions();
    /**
     * Loop flag for the timeout thread; connect clears it to stop the old thread and sets it
     * before starting a new one.
     */
    volatile boolean isRunning = true;

    /**
     * A failure here is only printed, leaving client unconnected, or null if construction itself
     * failed.
     */
    public TimeLimitedConnection(String clinetID, String brokerURL) {
        try {
            client = new MqttClient(brokerURL, clinetID, new MemoryPersistence());
            connect();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    void reconnect(MqttConnectOptions opts) throws MqttSecurityException,
            MqttException {
        client.connect(opts);

    }

    /**
     * Matches by callback identity, not equals, and removes only the first such entry.
     */
    public void removeSubscription(ITimeLimitedMQTTCallback theCallBack) {
        for (MQTTSubscriptionRequest theEntity : theRequestlist) {
            if (theEntity.theCallBack == theCallBack) {
                theRequestlist.remove(theEntity);
                break;
            }
        }

        for (MQTTSubscriptionRequest theEntity : theRequestlist) {
        }
    }

    public void addSubscription(String topic, int qos, int timeout,
                                ITimeLimitedMQTTCallback theCallBack) throws MqttException {
        MQTTSubscriptionRequest theNewRequest = new MQTTSubscriptionRequest();

        theNewRequest.theCallBack = theCallBack;
        theNewRequest.topic = topic;
        // timeout is relative milliseconds; for example, 5000 at clock 1,000,000 gives a deadline
        // of 1,005,000.
        theNewRequest.systemTimeout = timeout + System.currentTimeMillis();
        theNewRequest.qos = qos;
        if (!client.isConnected()) {
            connect();
        }
        theRequestlist.add(theNewRequest);

        // If still not connected here, the re-subscribe loop in a later connect subscribes this
        // topic.
        if (client.isConnected()) {
            client.subscribe(topic, qos);
        }
    }

    /**
     * Credentials are set on every call, but the rest runs only when the client is disconnected,
     * so calls while connected change nothing else.
     */
    public void connect() throws MqttSecurityException, MqttException {
        opts.setPassword(BrokerInfo.PASSWORD.toCharArray());
        opts.setUserName(BrokerInfo.USER);

        if (!client.isConnected()) {
            // Clearing the flag makes the old timeout thread leave its loop, and the wait below
            // polls until it exits, so only one such thread runs at a time. A pass already in
            // progress may still report OnConnectionLost to each entry.
            isRunning = false;

            // wait for the previous timeout thread to finish
            if (theTimeoutThread != null) {
                while (theTimeoutThread.isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            client.setCallback(this);
            client.connect(opts);
            // The options keep MQTT's default clean session, so the broker holds no earlier
            // subscriptions and every queued topic is subscribed again.
            for (MQTTSubscriptionRequest theEntity : theRequestlist) {
                client.subscribe(theEntity.topic, theEntity.qos);
            }
            isRunning = true;
            theTimeoutThread = new Thread(this);
            theTimeoutThread.start();
        }
    }

    public void publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttPersistenceException, MqttException {
        // Only publishing refreshes the idle timer, so a connection used only for waiting still
        // drops after two minutes.
        latestRequestTime = System.currentTimeMillis();

        if (!client.isConnected()) {
            connect();
        }

        if (client != null) {
            if (client.isConnected()) {
                client.publish(topic, payload, qos, retained);
            }
        }
    }

    public void disconnect() {
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // disconnect after two minutes without a publish
        long maxUnusedTime = 120000;

        // Each pass, every 100 ms, checks the idle limit, then fires onTimeouted once for each
        // expired entry; the timeout flag prevents repeats.
        while (isRunning) {

            // After an idle disconnect, the same pass reports OnConnectionLost to every entry and
            // the loop then ends; the next connect starts a fresh thread.
            if ((System.currentTimeMillis() - latestRequestTime) > maxUnusedTime) {
                disconnect();
                isRunning = false;
            }

            for (MQTTSubscriptionRequest theEntity : theRequestlist) {

                if (!theEntity.timeout && System.currentTimeMillis() > theEntity.systemTimeout) {
                    theEntity.theCallBack.onTimeouted();
                    theEntity.timeout = true;
                }

                if (!isRunning) {
                    theEntity.theCallBack.OnConnectionLost();
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        isRunning = false;
        return;

    }

    @Override
    public void connectionLost(Throwable cause) {
        for (MQTTSubscriptionRequest theEntity : theRequestlist) {

            // Only entries still inside their deadline are told. This does not release a waiter;
            // waitForSubScription still ends only on receipt or the timeout flag.
            if (System.currentTimeMillis() <= theEntity.systemTimeout) {
                theEntity.theCallBack.OnConnectionLost();
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        for (MQTTSubscriptionRequest theEntity : theRequestlist) {

            // Exact string match; every entry on this topic gets the payload, so two waiters on
            // one topic both complete.
            if (theEntity.topic.equals(topic)) {
                theEntity.theCallBack.messageArrived(topic, message);
                theEntity.receivedByte = message.getPayload();
                // received is written after receivedByte, and its volatile write makes the payload
                // visible to a waiter that sees received as true.
                theEntity.received = true;
            }
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    public boolean isConnected() {

        return client.isConnected();

    }

    /**
     * One registered wait: its topic, absolute deadline, callback key, and the outcome set by
     * other threads.
     */
    class MQTTSubscriptionRequest {
        String topic;
        long systemTimeout;
        ITimeLimitedMQTTCallback theCallBack;
        int qos;
        byte[] receivedByte;
        /**
         * volatile because the client callback thread and the timeout thread set these while a
         * caller thread polls them.
         */
        volatile boolean received = false;
        volatile boolean timeout = false;
    }

    /**
     * Finds the entry by callback identity and polls it every 100 ms. Returns the payload, or null
     * when the timeout flag comes first or no entry matches.
     */
    public byte[] waitForSubScription(ITimeLimitedMQTTCallback theCallBack) {
        MQTTSubscriptionRequest theSelected = null;

        for (MQTTSubscriptionRequest theEntity : theRequestlist) {
            if (theEntity.theCallBack == theCallBack) {
                theSelected = theEntity;
                break;
            }
        }

        if (theSelected != null) {
            // The timeout flag comes only from run, not from a clock check here, so this wait ends
            // on a deadline only while the timeout thread is running.
            while (true) {
                if (theSelected.received == true) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (theSelected.timeout == true) {
                    // Logs only for topics containing saveOrUpdateTripRecord.
                    if (theSelected.topic.indexOf("saveOrUpdateTripRecord") > -1)
                        Log.d("jejang", theSelected.topic + " : time out");
                    break;
                }
            }

            if (theSelected != null) {
                // Checked again so that a message landing just after the timeout check still
                // returns its payload.
                if (theSelected.received == true) {

                    return theSelected.receivedByte;
                }
            }
        }

        return null;
    }

}
