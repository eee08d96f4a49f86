/*
 * Builds the notify topic for a one-way post; receiveTopic keeps its default because no reply is
 * awaited.
 */
package kr.co.telvovo.server;

public class NotifiedTopicInfo {
    public String sendTopic = "viewcar10001";
    public String receiveTopic = "viewcar10001";

    public NotifiedTopicInfo(String methodName, String token) {
        sendTopic = "kr/co/telvovo/viewcar/notify/" + methodName + "/" + token;
    }
}
