/*
 * One sudden-event record: a mark byte and three float readings.
 */
package viewcar.notification;

public class SuddenValueModel{
	public byte sudden_mark;
	public float fCurSpeed;
	public float fPreSpeed;
	public float fAccelValue;
}
