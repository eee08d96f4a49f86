/*
 * Declares an empty class in the database package, with no members.
 */
package kr.co.telvovo.viewcar.db;

public class DBConfiguration 
{
}
