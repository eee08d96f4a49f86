/*
 * Checked exception with no message or fields, declared by serializeForStream.
 */
package kr.co.telvovo.streamers;

public class SerializationException extends Exception {
}
