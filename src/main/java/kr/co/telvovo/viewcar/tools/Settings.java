/*
 * Empty class with no fields or methods; it holds nothing.
 */
package kr.co.telvovo.viewcar.tools;

public class Settings {

}
