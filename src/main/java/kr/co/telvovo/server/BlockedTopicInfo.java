/*
 * Builds the MQTT topic names for one call: either a push topic to listen on, or a request and
 * response topic pair unique to a method name and token.
 */
package kr.co.telvovo.server;

public class BlockedTopicInfo {
    public String sendTopic = "viewcar10001";
    public String receiveTopic = "viewcar10001";

    public BlockedTopicInfo(String methodName) {
        receiveTopic = "kr/co/telvovo/viewcar/push/" + methodName;
    }

    public BlockedTopicInfo(String methodName, String token) {
        sendTopic = "kr/co/telvovo/viewcar/request/" + methodName + "/" + token;
        receiveTopic = "kr/co/telvovo/viewcar/response/" + methodName + "/" + token;
    }
}
